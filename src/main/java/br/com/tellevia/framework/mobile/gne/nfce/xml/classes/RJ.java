/*
 * Keeps four strings under the tag names "Homologacao", "Producao", "ChaveConsultaHomologacao" and
 * "ChaveConsultaProducao". inserirTag sends the content to the matching setter. pesquisarTag sends
 * the name to the matching getter and returns a char array. Both test the names in the same order
 * and throw TelleviaException naming <RJ> for any other name. Calls can come in any order.
 */
package br.com.tellevia.framework.mobile.gne.nfce.xml.classes;

import br.com.tellevia.framework.mobile.exception.TelleviaException;
import br.com.tellevia.framework.mobile.gne.Tags;

/**
 * Holds four text values reached by tag name through inserirTag and pesquisarTag. All four start
 * as empty strings.
 */
public class RJ extends Tags {

    /**
     * Written under "Homologacao". A second insert replaces the first.
     */
    private String homoRJ;
    private String prodRJ;
    private String chaveConHomoRJ;
    private String chaveConProdRJ;

    /**
     * The empty defaults mean a lookup before any insert returns a zero-length array instead of
     * failing on null.
     */
    public RJ(){
        homoRJ = "";
        prodRJ = "";
        chaveConHomoRJ = "";
        chaveConProdRJ = "";
    }

    public String getChaveConHomoRJ() {
        return chaveConHomoRJ;
    }

    public String getChaveConProdRJ() {
        return chaveConProdRJ;
    }

    public String getHomoRJ() {
        return homoRJ;
    }

    public String getProdRJ() {
        return prodRJ;
    }

    @Override
    public void inserirTag(String tag, String content) {
        // equals is exact and case sensitive, so "producao" throws. A null tag throws
        // NullPointerException here.
        if (tag.equals("Homologacao")){
            setHomoRJ(content);
        } else if (tag.equals("Producao")) {
            setProdRJ(content);
        } else if (tag.equals("ChaveConsultaHomologacao")) {
            setChaveConHomoRJ(content);
        } else if (tag.equals("ChaveConsultaProducao")){
            setChaveConProdRJ(content);
        } else {
            throw new TelleviaException("Tag nao encontrada em <RJ>");
        }
    }

    @Override
    public char[] pesquisarTag(String tag) {
        String retorno;
        if (tag.equals("Homologacao")){
            retorno = getHomoRJ();
        } else if (tag.equals("Producao")) {
            retorno = getProdRJ();
        } else if (tag.equals("ChaveConsultaHomologacao")) {
            retorno = getChaveConHomoRJ();
        } else if (tag.equals("ChaveConsultaProducao")){
            retorno = getChaveConProdRJ();
        } else {
            // Keeps reads to the same four names that inserirTag accepts.
            throw new TelleviaException("Tag nao encontrada em <RJ>");
        }
        // Returns a fresh copy per call. Null stored through a setter makes this throw
        // NullPointerException.
        return retorno.toCharArray();
    }

    public void setChaveConHomoRJ(String chaveConHomoRJ) {
        this.chaveConHomoRJ = chaveConHomoRJ;
    }

    public void setChaveConProdRJ(String chaveConProdRJ) {
        this.chaveConProdRJ = chaveConProdRJ;
    }

    /**
     * There is no null check, so a null stored here surfaces later in pesquisarTag.
     */
    public void setHomoRJ(String homoRJ) {
        this.homoRJ = homoRJ;
    }

    public void setProdRJ(String prodRJ) {
        this.prodRJ = prodRJ;
    }
}
