/*
 * Keeps four strings reachable by the tag names "Homologacao", "Producao",
 * "ChaveConsultaHomologacao" and "ChaveConsultaProducao", one field each. inserirTag routes
 * content to the setter for the name. pesquisarTag routes the name to its getter and converts the
 * result to a char array. Both check names in the same order and reject any other name with
 * TelleviaException naming <PI>.
 */
package br.com.tellevia.framework.mobile.gne.nfce.xml.classes;

import br.com.tellevia.framework.mobile.exception.TelleviaException;
import br.com.tellevia.framework.mobile.gne.Tags;

/**
 * Holds four text values reached by tag name through inserirTag and pesquisarTag. All four start
 * as empty strings.
 */
public class PI extends Tags {

    /**
     * Set by the "Homologacao" tag or by setHomoPI. Each write replaces the previous value.
     */
    private String homoPI;
    private String prodPI;
    private String chaveConHomoPI;
    private String chaveConProdPI;

    /**
     * The empty defaults mean a lookup before any insert returns a zero-length array instead of
     * failing on null.
     */
    public PI(){
        homoPI = "";
        prodPI = "";
        chaveConHomoPI = "";
        chaveConProdPI = "";
    }

    public String getChaveConHomoPI() {
        return chaveConHomoPI;
    }

    public String getChaveConProdPI() {
        return chaveConProdPI;
    }

    public String getHomoPI() {
        return homoPI;
    }

    public String getProdPI() {
        return prodPI;
    }

    @Override
    public void inserirTag(String tag, String content) {
        // The comparison is exact and case sensitive, so "HOMOLOGACAO" fails every branch and
        // throws. A null tag throws NullPointerException from equals.
        if (tag.equals("Homologacao")){
            setHomoPI(content);
        } else if (tag.equals("Producao")) {
            setProdPI(content);
        } else if (tag.equals("ChaveConsultaHomologacao")) {
            setChaveConHomoPI(content);
        } else if (tag.equals("ChaveConsultaProducao")){
            setChaveConProdPI(content);
        } else {
            throw new TelleviaException("Tag nao encontrada em <PI>");
        }
    }

    @Override
    public char[] pesquisarTag(String tag) {
        String retorno;
        if (tag.equals("Homologacao")){
            retorno = getHomoPI();
        } else if (tag.equals("Producao")) {
            retorno = getProdPI();
        } else if (tag.equals("ChaveConsultaHomologacao")) {
            retorno = getChaveConHomoPI();
        } else if (tag.equals("ChaveConsultaProducao")){
            retorno = getChaveConProdPI();
        } else {
            throw new TelleviaException("Tag nao encontrada em <PI>");
        }
        // toCharArray returns a newly allocated array. If null was stored, this throws
        // NullPointerException instead.
        return retorno.toCharArray();
    }

    public void setChaveConHomoPI(String chaveConHomoPI) {
        this.chaveConHomoPI = chaveConHomoPI;
    }

    public void setChaveConProdPI(String chaveConProdPI) {
        this.chaveConProdPI = chaveConProdPI;
    }

    /**
     * Stores content as given, with no tag-name check and no null check.
     */
    public void setHomoPI(String homoPI) {
        this.homoPI = homoPI;
    }

    public void setProdPI(String prodPI) {
        this.prodPI = prodPI;
    }
}
