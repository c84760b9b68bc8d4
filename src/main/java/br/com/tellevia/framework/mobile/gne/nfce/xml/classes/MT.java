/*
 * Stores four private strings that callers reach by tag name. inserirTag hands content to the
 * matching setter, and pesquisarTag fetches through the matching getter and returns a char array.
 * The four accepted names are the same as in MA, MG and MS, and they differ from the field names,
 * so inserirTag("chaveConProdMT", x) throws TelleviaException naming the MT group.
 */
package br.com.tellevia.framework.mobile.gne.nfce.xml.classes;

import br.com.tellevia.framework.mobile.exception.TelleviaException;
import br.com.tellevia.framework.mobile.gne.Tags;

/**
 * Holds four text values reached by tag name through inserirTag and pesquisarTag. All four start
 * as empty strings.
 */
public class MT extends Tags {

    private String homoMT;
    private String prodMT;
    private String chaveConHomoMT;
    private String chaveConProdMT;

    /**
     * The empty defaults mean a lookup before any insert returns a zero-length array instead of
     * failing on null.
     */
    public MT(){
        homoMT = "";
        prodMT = "";
        chaveConHomoMT = "";
        chaveConProdMT = "";
    }

    public String getChaveConHomoMT() {
        return chaveConHomoMT;
    }

    public String getChaveConProdMT() {
        return chaveConProdMT;
    }

    public String getHomoMT() {
        return homoMT;
    }

    public String getProdMT() {
        return prodMT;
    }

    @Override
    public void inserirTag(String tag, String content) {
        // Each comparison is exact and case-sensitive. A repeated tag overwrites the earlier
        // content, nothing is validated, and a null tag throws NullPointerException.
        if (tag.equals("Homologacao")){
            setHomoMT(content);
        } else if (tag.equals("Producao")) {
            setProdMT(content);
        } else if (tag.equals("ChaveConsultaHomologacao")) {
            setChaveConHomoMT(content);
        } else if (tag.equals("ChaveConsultaProducao")){
            setChaveConProdMT(content);
        } else {
            throw new TelleviaException("Tag nao encontrada em <MT>");
        }
    }

    @Override
    public char[] pesquisarTag(String tag) {
        String retorno;
        if (tag.equals("Homologacao")){
            retorno = getHomoMT();
        } else if (tag.equals("Producao")) {
            retorno = getProdMT();
        } else if (tag.equals("ChaveConsultaHomologacao")) {
            retorno = getChaveConHomoMT();
        } else if (tag.equals("ChaveConsultaProducao")){
            retorno = getChaveConProdMT();
        } else {
            throw new TelleviaException("Tag nao encontrada em <MT>");
        }
        // Each call builds a new array. It has length 0 for a value never set, and this line
        // throws NullPointerException for a value set to null through a setter.
        return retorno.toCharArray();
    }

    public void setChaveConHomoMT(String chaveConHomoMT) {
        this.chaveConHomoMT = chaveConHomoMT;
    }

    public void setChaveConProdMT(String chaveConProdMT) {
        this.chaveConProdMT = chaveConProdMT;
    }

    /**
     * The setters store whatever they receive, null included, without checking a tag name.
     */
    public void setHomoMT(String homoMT) {
        this.homoMT = homoMT;
    }

    public void setProdMT(String prodMT) {
        this.prodMT = prodMT;
    }
}
