/*
 * Holds four strings addressed by the tag names "Homologacao", "Producao",
 * "ChaveConsultaHomologacao" and "ChaveConsultaProducao". inserirTag and pesquisarTag share one
 * if-else order and delegate to the setters and getters, which also work on their own. Reads
 * return a char array copy, and any other name throws TelleviaException naming <PR>.
 */
package br.com.tellevia.framework.mobile.gne.nfce.xml.classes;

import br.com.tellevia.framework.mobile.exception.TelleviaException;
import br.com.tellevia.framework.mobile.gne.Tags;

/**
 * Holds four text values reached by tag name through inserirTag and pesquisarTag. All four start
 * as empty strings.
 */
public class PR extends Tags {

    /**
     * Written under "Homologacao". Repeated inserts keep only the latest content.
     */
    private String homoPR;
    private String prodPR;
    private String chaveConHomoPR;
    private String chaveConProdPR;

    /**
     * The empty defaults mean a lookup before any insert returns a zero-length array instead of
     * failing on null.
     */
    public PR(){
        homoPR = "";
        prodPR = "";
        chaveConHomoPR = "";
        chaveConProdPR = "";
    }

    public String getChaveConHomoPR() {
        return chaveConHomoPR;
    }

    public String getChaveConProdPR() {
        return chaveConProdPR;
    }

    public String getHomoPR() {
        return homoPR;
    }

    public String getProdPR() {
        return prodPR;
    }

    @Override
    public void inserirTag(String tag, String content) {
        // Names must match exactly, including case. With a null tag, equals throws
        // NullPointerException before any field changes.
        if (tag.equals("Homologacao")){
            setHomoPR(content);
        } else if (tag.equals("Producao")) {
            setProdPR(content);
        } else if (tag.equals("ChaveConsultaHomologacao")) {
            setChaveConHomoPR(content);
        } else if (tag.equals("ChaveConsultaProducao")){
            setChaveConProdPR(content);
        } else {
            throw new TelleviaException("Tag nao encontrada em <PR>");
        }
    }

    @Override
    public char[] pesquisarTag(String tag) {
        String retorno;
        if (tag.equals("Homologacao")){
            retorno = getHomoPR();
        } else if (tag.equals("Producao")) {
            retorno = getProdPR();
        } else if (tag.equals("ChaveConsultaHomologacao")) {
            retorno = getChaveConHomoPR();
        } else if (tag.equals("ChaveConsultaProducao")){
            retorno = getChaveConProdPR();
        } else {
            // Any name not in the four branches above ends here, so both methods accept the same
            // four names.
            throw new TelleviaException("Tag nao encontrada em <PR>");
        }
        // Each call returns a fresh array, so editing it does not alter the field. Null content
        // stored earlier throws NullPointerException here.
        return retorno.toCharArray();
    }

    public void setChaveConHomoPR(String chaveConHomoPR) {
        this.chaveConHomoPR = chaveConHomoPR;
    }

    public void setChaveConProdPR(String chaveConProdPR) {
        this.chaveConProdPR = chaveConProdPR;
    }

    public void setHomoPR(String homoPR) {
        this.homoPR = homoPR;
    }

    public void setProdPR(String prodPR) {
        this.prodPR = prodPR;
    }
}
