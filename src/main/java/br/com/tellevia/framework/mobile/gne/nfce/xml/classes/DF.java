/*
 * Stores the strings for the tags Homologacao, Producao, ChaveConsultaHomologacao and
 * ChaveConsultaProducao, the four names each URLS row of ElementosXmlAuxiliar.GRUPOS lists.
 * inserirTag sends a name to its setter, and pesquisarTag sends it to its getter and copies the
 * string into a new char array. Any other name throws TelleviaException naming <DF> and leaves the
 * stored values unchanged.
 */
package br.com.tellevia.framework.mobile.gne.nfce.xml.classes;

import br.com.tellevia.framework.mobile.exception.TelleviaException;
import br.com.tellevia.framework.mobile.gne.Tags;

/**
 * Holds four text values reached by tag name through inserirTag and pesquisarTag. All four start
 * as empty strings.
 */
public class DF extends Tags {

    private String homoDF;
    private String prodDF;
    private String chaveConHomoDF;
    private String chaveConProdDF;

    /**
     * The empty defaults mean a lookup before any insert returns a zero-length array instead of
     * failing on null.
     */
    public DF(){
        homoDF = "";
        prodDF = "";
        chaveConHomoDF = "";
        chaveConProdDF = "";
    }

    public String getChaveConHomoDF() {
        return chaveConHomoDF;
    }

    public String getChaveConProdDF() {
        return chaveConProdDF;
    }

    public String getHomoDF() {
        return homoDF;
    }

    public String getProdDF() {
        return prodDF;
    }

    @Override
    public void inserirTag(String tag, String content) {
        // Names match exactly and case-sensitively, and a null tag throws NullPointerException
        // here. Storing the same tag twice keeps only the last content.
        if (tag.equals("Homologacao")){
            setHomoDF(content);
        } else if (tag.equals("Producao")) {
            setProdDF(content);
        } else if (tag.equals("ChaveConsultaHomologacao")) {
            setChaveConHomoDF(content);
        } else if (tag.equals("ChaveConsultaProducao")){
            setChaveConProdDF(content);
        } else {
            throw new TelleviaException("Tag nao encontrada em <DF>");
        }
    }

    @Override
    public char[] pesquisarTag(String tag) {
        String retorno;
        if (tag.equals("Homologacao")){
            retorno = getHomoDF();
        } else if (tag.equals("Producao")) {
            retorno = getProdDF();
        } else if (tag.equals("ChaveConsultaHomologacao")) {
            retorno = getChaveConHomoDF();
        } else if (tag.equals("ChaveConsultaProducao")){
            retorno = getChaveConProdDF();
        } else {
            throw new TelleviaException("Tag nao encontrada em <DF>");
        }
        // The array is new on each call, so changing it leaves the stored value intact. A null
        // stored through a setter makes this line throw NullPointerException. Example: after
        // inserirTag("Producao", "x") this returns {'x'}.
        return retorno.toCharArray();
    }

    public void setChaveConHomoDF(String chaveConHomoDF) {
        this.chaveConHomoDF = chaveConHomoDF;
    }

    public void setChaveConProdDF(String chaveConProdDF) {
        this.chaveConProdDF = chaveConProdDF;
    }

    public void setHomoDF(String homoDF) {
        this.homoDF = homoDF;
    }

    public void setProdDF(String prodDF) {
        this.prodDF = prodDF;
    }
}
