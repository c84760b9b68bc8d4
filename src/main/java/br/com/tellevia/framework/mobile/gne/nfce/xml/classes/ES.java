/*
 * Stores the strings for the tags Homologacao, Producao, ChaveConsultaHomologacao and
 * ChaveConsultaProducao, the four names each URLS row of ElementosXmlAuxiliar.GRUPOS lists.
 * inserirTag sends a name to its setter, and pesquisarTag sends it to its getter and copies the
 * string into a new char array. Any other name throws TelleviaException naming <ES> and leaves the
 * stored values unchanged.
 */
package br.com.tellevia.framework.mobile.gne.nfce.xml.classes;

import br.com.tellevia.framework.mobile.exception.TelleviaException;
import br.com.tellevia.framework.mobile.gne.Tags;

/**
 * Holds four text values reached by tag name through inserirTag and pesquisarTag. All four start
 * as empty strings.
 */
public class ES extends Tags {

    private String homoES;
    private String prodES;
    private String chaveConHomoES;
    private String chaveConProdES;

    /**
     * The empty defaults mean a lookup before any insert returns a zero-length array instead of
     * failing on null.
     */
    public ES(){
        homoES = "";
        prodES = "";
        chaveConHomoES = "";
        chaveConProdES = "";
    }

    public String getChaveConHomoES() {
        return chaveConHomoES;
    }

    public String getChaveConProdES() {
        return chaveConProdES;
    }

    public String getHomoES() {
        return homoES;
    }

    public String getProdES() {
        return prodES;
    }

    @Override
    public void inserirTag(String tag, String content) {
        // Names match exactly and case-sensitively, and a null tag throws NullPointerException
        // here. Storing the same tag twice keeps only the last content.
        if (tag.equals("Homologacao")){
            setHomoES(content);
        } else if (tag.equals("Producao")) {
            setProdES(content);
        } else if (tag.equals("ChaveConsultaHomologacao")) {
            setChaveConHomoES(content);
        } else if (tag.equals("ChaveConsultaProducao")){
            setChaveConProdES(content);
        } else {
            throw new TelleviaException("Tag nao encontrada em <ES>");
        }
    }

    @Override
    public char[] pesquisarTag(String tag) {
        String retorno;
        if (tag.equals("Homologacao")){
            retorno = getHomoES();
        } else if (tag.equals("Producao")) {
            retorno = getProdES();
        } else if (tag.equals("ChaveConsultaHomologacao")) {
            retorno = getChaveConHomoES();
        } else if (tag.equals("ChaveConsultaProducao")){
            retorno = getChaveConProdES();
        } else {
            throw new TelleviaException("Tag nao encontrada em <ES>");
        }
        // The array is new on each call, so changing it leaves the stored value intact. A null
        // stored through a setter makes this line throw NullPointerException. Example: after
        // inserirTag("Homologacao", "y") this returns {'y'}.
        return retorno.toCharArray();
    }

    public void setChaveConHomoES(String chaveConHomoES) {
        this.chaveConHomoES = chaveConHomoES;
    }

    public void setChaveConProdES(String chaveConProdES) {
        this.chaveConProdES = chaveConProdES;
    }

    public void setHomoES(String homoES) {
        this.homoES = homoES;
    }

    public void setProdES(String prodES) {
        this.prodES = prodES;
    }
}
