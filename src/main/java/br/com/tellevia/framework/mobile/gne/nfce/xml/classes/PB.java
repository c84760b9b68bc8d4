/*
 * Ties four private strings to the tag names "Homologacao", "Producao", "ChaveConsultaHomologacao"
 * and "ChaveConsultaProducao". Writes go through inserirTag or the setters, and reads go through
 * pesquisarTag or the getters. Both name-based methods test the names in the same order and throw
 * TelleviaException naming <PB> for any other name. Calls may come in any order.
 */
package br.com.tellevia.framework.mobile.gne.nfce.xml.classes;

import br.com.tellevia.framework.mobile.exception.TelleviaException;
import br.com.tellevia.framework.mobile.gne.Tags;

/**
 * Holds four text values reached by tag name through inserirTag and pesquisarTag. All four start
 * as empty strings.
 */
public class PB extends Tags {

    /**
     * Holds the last content given for "Homologacao". Repeated inserts overwrite it without
     * complaint.
     */
    private String homoPB;
    private String prodPB;
    private String chaveConHomoPB;
    private String chaveConProdPB;

    /**
     * The empty defaults mean a lookup before any insert returns a zero-length array instead of
     * failing on null.
     */
    public PB(){
        homoPB = "";
        prodPB = "";
        chaveConHomoPB = "";
        chaveConProdPB = "";
    }

    public String getChaveConHomoPB() {
        return chaveConHomoPB;
    }

    public String getChaveConProdPB() {
        return chaveConProdPB;
    }

    public String getHomoPB() {
        return homoPB;
    }

    public String getProdPB() {
        return prodPB;
    }

    @Override
    public void inserirTag(String tag, String content) {
        // Only an exact, case-sensitive match counts. Calling with a null tag throws
        // NullPointerException from equals before the exception branch is reached.
        if (tag.equals("Homologacao")){
            setHomoPB(content);
        } else if (tag.equals("Producao")) {
            setProdPB(content);
        } else if (tag.equals("ChaveConsultaHomologacao")) {
            setChaveConHomoPB(content);
        } else if (tag.equals("ChaveConsultaProducao")){
            setChaveConProdPB(content);
        } else {
            throw new TelleviaException("Tag nao encontrada em <PB>");
        }
    }

    @Override
    public char[] pesquisarTag(String tag) {
        String retorno;
        if (tag.equals("Homologacao")){
            retorno = getHomoPB();
        } else if (tag.equals("Producao")) {
            retorno = getProdPB();
        } else if (tag.equals("ChaveConsultaHomologacao")) {
            retorno = getChaveConHomoPB();
        } else if (tag.equals("ChaveConsultaProducao")){
            retorno = getChaveConProdPB();
        } else {
            // A tag added to inserirTag must also be added here, or reading it back lands on this
            // throw.
            throw new TelleviaException("Tag nao encontrada em <PB>");
        }
        // Each call allocates a fresh array. Null content stored earlier makes toCharArray throw
        // NullPointerException.
        return retorno.toCharArray();
    }

    public void setChaveConHomoPB(String chaveConHomoPB) {
        this.chaveConHomoPB = chaveConHomoPB;
    }

    public void setChaveConProdPB(String chaveConProdPB) {
        this.chaveConProdPB = chaveConProdPB;
    }

    public void setHomoPB(String homoPB) {
        this.homoPB = homoPB;
    }

    public void setProdPB(String prodPB) {
        this.prodPB = prodPB;
    }
}
