/*
 * Stores four strings keyed by the tag names "Homologacao", "Producao", "ChaveConsultaHomologacao"
 * and "ChaveConsultaProducao". inserirTag sends a name to its setter, and pesquisarTag sends the
 * same name to its getter and returns a char array. Unknown names throw TelleviaException
 * mentioning <PE>. The getters and setters can also be called directly, in any order.
 */
package br.com.tellevia.framework.mobile.gne.nfce.xml.classes;

import br.com.tellevia.framework.mobile.exception.TelleviaException;
import br.com.tellevia.framework.mobile.gne.Tags;

/**
 * Holds four text values reached by tag name through inserirTag and pesquisarTag. All four start
 * as empty strings.
 */
public class PE extends Tags {

    /**
     * Reached by the tag "Homologacao". The last write wins: inserting "a" then "b" leaves "b".
     */
    private String homoPE;
    private String prodPE;
    private String chaveConHomoPE;
    private String chaveConProdPE;

    /**
     * The empty defaults mean a lookup before any insert returns a zero-length array instead of
     * failing on null.
     */
    public PE(){
        homoPE = "";
        prodPE = "";
        chaveConHomoPE = "";
        chaveConProdPE = "";
    }

    public String getChaveConHomoPE() {
        return chaveConHomoPE;
    }

    public String getChaveConProdPE() {
        return chaveConProdPE;
    }

    public String getHomoPE() {
        return homoPE;
    }

    public String getProdPE() {
        return prodPE;
    }

    @Override
    public void inserirTag(String tag, String content) {
        // Names are compared with equals, so case and spacing must match exactly. A null tag
        // throws NullPointerException here.
        if (tag.equals("Homologacao")){
            setHomoPE(content);
        } else if (tag.equals("Producao")) {
            setProdPE(content);
        } else if (tag.equals("ChaveConsultaHomologacao")) {
            setChaveConHomoPE(content);
        } else if (tag.equals("ChaveConsultaProducao")){
            setChaveConProdPE(content);
        } else {
            throw new TelleviaException("Tag nao encontrada em <PE>");
        }
    }

    @Override
    public char[] pesquisarTag(String tag) {
        String retorno;
        if (tag.equals("Homologacao")){
            retorno = getHomoPE();
        } else if (tag.equals("Producao")) {
            retorno = getProdPE();
        } else if (tag.equals("ChaveConsultaHomologacao")) {
            retorno = getChaveConHomoPE();
        } else if (tag.equals("ChaveConsultaProducao")){
            retorno = getChaveConProdPE();
        } else {
            throw new TelleviaException("Tag nao encontrada em <PE>");
        }
        // Returns a new copy each time, so callers may change it freely. A null stored by a setter
        // makes this throw NullPointerException.
        return retorno.toCharArray();
    }

    public void setChaveConHomoPE(String chaveConHomoPE) {
        this.chaveConHomoPE = chaveConHomoPE;
    }

    public void setChaveConProdPE(String chaveConProdPE) {
        this.chaveConProdPE = chaveConProdPE;
    }

    public void setHomoPE(String homoPE) {
        this.homoPE = homoPE;
    }

    public void setProdPE(String prodPE) {
        this.prodPE = prodPE;
    }
}
