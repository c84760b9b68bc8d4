/*
 * Stores four text values under tag names that differ from the field names: "Homologacao" maps to
 * homoGO, "Producao" to prodGO, "ChaveConsultaHomologacao" to chaveConHomoGO and
 * "ChaveConsultaProducao" to chaveConProdGO. inserirTag writes through the setters and
 * pesquisarTag reads through the getters using the same four names. A value is reachable by tag
 * only under those names, never under the field names. Any other name throws TelleviaException
 * naming <GO>.
 */
package br.com.tellevia.framework.mobile.gne.nfce.xml.classes;

import br.com.tellevia.framework.mobile.exception.TelleviaException;
import br.com.tellevia.framework.mobile.gne.Tags;

/**
 * Holds four text values reached by tag name through inserirTag and pesquisarTag. All four start
 * as empty strings.
 */
public class GO extends Tags {

    /**
     * These fields are private, unlike the package-access fields of the other holders here, so
     * outside code reaches them only through the accessors or the tag methods.
     */
    private String homoGO;
    private String prodGO;
    private String chaveConHomoGO;
    private String chaveConProdGO;

    /**
     * The empty defaults mean a lookup before any insert returns a zero-length array instead of
     * failing on null.
     */
    public GO(){
        homoGO = "";
        prodGO = "";
        chaveConHomoGO = "";
        chaveConProdGO = "";
    }

    public String getChaveConHomoGO() {
        return chaveConHomoGO;
    }

    public String getChaveConProdGO() {
        return chaveConProdGO;
    }

    public String getHomoGO() {
        return homoGO;
    }

    public String getProdGO() {
        return prodGO;
    }

    /**
     * A null tag fails with NullPointerException on the first equals. A repeated tag replaces the
     * earlier value.
     */
    @Override
    public void inserirTag(String tag, String content) {
        if (tag.equals("Homologacao")){
            setHomoGO(content);
        } else if (tag.equals("Producao")) {
            setProdGO(content);
        } else if (tag.equals("ChaveConsultaHomologacao")) {
            setChaveConHomoGO(content);
        } else if (tag.equals("ChaveConsultaProducao")){
            setChaveConProdGO(content);
        } else {
            throw new TelleviaException("Tag nao encontrada em <GO>");
        }
    }

    /**
     * Example: after inserirTag("Producao", "abc"), pesquisarTag("Producao") returns a new array
     * {'a','b','c'}, while pesquisarTag("prodGO") throws.
     */
    @Override
    public char[] pesquisarTag(String tag) {
        String retorno;
        if (tag.equals("Homologacao")){
            retorno = getHomoGO();
        } else if (tag.equals("Producao")) {
            retorno = getProdGO();
        } else if (tag.equals("ChaveConsultaHomologacao")) {
            retorno = getChaveConHomoGO();
        } else if (tag.equals("ChaveConsultaProducao")){
            retorno = getChaveConProdGO();
        } else {
            throw new TelleviaException("Tag nao encontrada em <GO>");
        }
        return retorno.toCharArray();
    }

    public void setChaveConHomoGO(String chaveConHomoGO) {
        this.chaveConHomoGO = chaveConHomoGO;
    }

    public void setChaveConProdGO(String chaveConProdGO) {
        this.chaveConProdGO = chaveConProdGO;
    }

    public void setHomoGO(String homoGO) {
        this.homoGO = homoGO;
    }

    public void setProdGO(String prodGO) {
        this.prodGO = prodGO;
    }
}
