/*
 * Maps four fixed tag names onto four private string fields. inserirTag sends content to the
 * matching setter, and pesquisarTag reads the matching getter and converts the value with
 * toCharArray. The tag names differ from the field names, so callers must use the tag names:
 * inserirTag("homoMA", x) throws TelleviaException. MG, MS and MT accept the same four tag names
 * and differ only in their field names and the group named in the error.
 */
package br.com.tellevia.framework.mobile.gne.nfce.xml.classes;

import br.com.tellevia.framework.mobile.exception.TelleviaException;
import br.com.tellevia.framework.mobile.gne.Tags;

/**
 * Holds four text values reached by tag name through inserirTag and pesquisarTag. All four start
 * as empty strings.
 */
public class MA extends Tags {

    private String homoMA;
    private String prodMA;
    private String chaveConHomoMA;
    private String chaveConProdMA;

    /**
     * The empty defaults mean a lookup before any insert returns a zero-length array instead of
     * failing on null.
     */
    public MA(){
        homoMA = "";
        prodMA = "";
        chaveConHomoMA = "";
        chaveConProdMA = "";
    }

    public String getChaveConHomoMA() {
        return chaveConHomoMA;
    }

    public String getChaveConProdMA() {
        return chaveConProdMA;
    }

    public String getHomoMA() {
        return homoMA;
    }

    public String getProdMA() {
        return prodMA;
    }

    @Override
    public void inserirTag(String tag, String content) {
        // Names are compared with String.equals, so they must match exactly, including case.
        // Repeating a tag overwrites the earlier value, and a null tag throws
        // NullPointerException.
        if (tag.equals("Homologacao")){
            setHomoMA(content);
        } else if (tag.equals("Producao")) {
            setProdMA(content);
        } else if (tag.equals("ChaveConsultaHomologacao")) {
            setChaveConHomoMA(content);
        } else if (tag.equals("ChaveConsultaProducao")){
            setChaveConProdMA(content);
        } else {
            throw new TelleviaException("Tag nao encontrada em <MA>");
        }
    }

    @Override
    public char[] pesquisarTag(String tag) {
        String retorno;
        if (tag.equals("Homologacao")){
            retorno = getHomoMA();
        } else if (tag.equals("Producao")) {
            retorno = getProdMA();
        } else if (tag.equals("ChaveConsultaHomologacao")) {
            retorno = getChaveConHomoMA();
        } else if (tag.equals("ChaveConsultaProducao")){
            retorno = getChaveConProdMA();
        } else {
            throw new TelleviaException("Tag nao encontrada em <MA>");
        }
        // Each call returns a new array. It has length 0 while the value is still the
        // constructor's empty string, and this line throws NullPointerException if a setter stored
        // null.
        return retorno.toCharArray();
    }

    public void setChaveConHomoMA(String chaveConHomoMA) {
        this.chaveConHomoMA = chaveConHomoMA;
    }

    public void setChaveConProdMA(String chaveConProdMA) {
        this.chaveConProdMA = chaveConProdMA;
    }

    /**
     * The setters store any value, null included, without checking a tag name.
     */
    public void setHomoMA(String homoMA) {
        this.homoMA = homoMA;
    }

    public void setProdMA(String prodMA) {
        this.prodMA = prodMA;
    }
}
