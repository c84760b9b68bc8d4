/*
 * Holds four private strings, each reached through a fixed tag name. inserirTag writes through the
 * matching setter, and pesquisarTag reads through the matching getter and returns the value as a
 * new char array. The accepted names are Homologacao, Producao, ChaveConsultaHomologacao and
 * ChaveConsultaProducao, the same as in MA, MS and MT. The field names themselves, such as homoMG,
 * are rejected with TelleviaException.
 */
package br.com.tellevia.framework.mobile.gne.nfce.xml.classes;

import br.com.tellevia.framework.mobile.exception.TelleviaException;
import br.com.tellevia.framework.mobile.gne.Tags;

/**
 * Holds four text values reached by tag name through inserirTag and pesquisarTag. All four start
 * as empty strings.
 */
public class MG extends Tags {

    private String homoMG;
    private String prodMG;
    private String chaveConHomoMG;
    private String chaveConProdMG;

    /**
     * The empty defaults mean a lookup before any insert returns a zero-length array instead of
     * failing on null.
     */
    public MG(){
        homoMG = "";
        prodMG = "";
        chaveConHomoMG = "";
        chaveConProdMG = "";
    }

    public String getChaveConHomoMG() {
        return chaveConHomoMG;
    }

    public String getChaveConProdMG() {
        return chaveConProdMG;
    }

    public String getHomoMG() {
        return homoMG;
    }

    public String getProdMG() {
        return prodMG;
    }

    @Override
    public void inserirTag(String tag, String content) {
        // Matching is exact and case-sensitive, so "producao" is rejected. A later insert with the
        // same tag replaces the earlier content, and the content is not checked.
        if (tag.equals("Homologacao")){
            setHomoMG(content);
        } else if (tag.equals("Producao")) {
            setProdMG(content);
        } else if (tag.equals("ChaveConsultaHomologacao")) {
            setChaveConHomoMG(content);
        } else if (tag.equals("ChaveConsultaProducao")){
            setChaveConProdMG(content);
        } else {
            throw new TelleviaException("Tag nao encontrada em <MG>");
        }
    }

    @Override
    public char[] pesquisarTag(String tag) {
        String retorno;
        if (tag.equals("Homologacao")){
            retorno = getHomoMG();
        } else if (tag.equals("Producao")) {
            retorno = getProdMG();
        } else if (tag.equals("ChaveConsultaHomologacao")) {
            retorno = getChaveConHomoMG();
        } else if (tag.equals("ChaveConsultaProducao")){
            retorno = getChaveConProdMG();
        } else {
            throw new TelleviaException("Tag nao encontrada em <MG>");
        }
        // A value that was never set converts to an empty array of length 0. A null stored through
        // a setter throws NullPointerException at toCharArray.
        return retorno.toCharArray();
    }

    public void setChaveConHomoMG(String chaveConHomoMG) {
        this.chaveConHomoMG = chaveConHomoMG;
    }

    public void setChaveConProdMG(String chaveConProdMG) {
        this.chaveConProdMG = chaveConProdMG;
    }

    /**
     * The direct setters bypass the tag names and accept null, which pesquisarTag then cannot
     * convert.
     */
    public void setHomoMG(String homoMG) {
        this.homoMG = homoMG;
    }

    public void setProdMG(String prodMG) {
        this.prodMG = prodMG;
    }
}
