/*
 * Stores four strings in one object and lets generic code set and read them by tag name, so a
 * caller holding only a Tags reference can fill it with inserirTag and query it with pesquisarTag.
 * Both methods accept the same four exact, case-sensitive names: Homologacao, Producao,
 * ChaveConsultaHomologacao and ChaveConsultaProducao. Each name goes to the matching setter or
 * getter, and the typed accessors reach the same fields directly.
 */
package br.com.tellevia.framework.mobile.gne.nfce.xml.classes;

import br.com.tellevia.framework.mobile.exception.TelleviaException;
import br.com.tellevia.framework.mobile.gne.Tags;

/**
 * Holds four text values reached by tag name through inserirTag and pesquisarTag. All four start
 * as empty strings.
 */
public class SP extends Tags {

    /**
     * Each field backs one tag name, so a value set through a setter is the one pesquisarTag later
     * returns for that name.
     */
    private String homoSP;
    private String prodSP;
    private String chaveConHomoSP;
    private String chaveConProdSP;

    /**
     * The empty defaults mean a lookup before any insert returns a zero-length array instead of
     * failing on null.
     */
    public SP(){
        homoSP = "";
        prodSP = "";
        chaveConHomoSP = "";
        chaveConProdSP = "";
    }

    public String getChaveConHomoSP() {
        return chaveConHomoSP;
    }

    public String getChaveConProdSP() {
        return chaveConProdSP;
    }

    public String getHomoSP() {
        return homoSP;
    }

    public String getProdSP() {
        return prodSP;
    }

    /**
     * Any other name, including one that differs only in letter case, throws TelleviaException
     * naming <SP> and leaves every field unchanged; a null tag fails on equals before any branch
     * runs.
     */
    @Override
    public void inserirTag(String tag, String content) {
        if (tag.equals("Homologacao")){
            setHomoSP(content);
        } else if (tag.equals("Producao")) {
            setProdSP(content);
        } else if (tag.equals("ChaveConsultaHomologacao")) {
            setChaveConHomoSP(content);
        } else if (tag.equals("ChaveConsultaProducao")){
            setChaveConProdSP(content);
        } else {
            throw new TelleviaException("Tag nao encontrada em <SP>");
        }
    }

    /**
     * Must list the same names as inserirTag, or a stored value could be written by tag but not
     * read back by tag.
     */
    @Override
    public char[] pesquisarTag(String tag) {
        String retorno;
        if (tag.equals("Homologacao")){
            retorno = getHomoSP();
        } else if (tag.equals("Producao")) {
            retorno = getProdSP();
        } else if (tag.equals("ChaveConsultaHomologacao")) {
            retorno = getChaveConHomoSP();
        } else if (tag.equals("ChaveConsultaProducao")){
            retorno = getChaveConProdSP();
        } else {
            throw new TelleviaException("Tag nao encontrada em <SP>");
        }
        // toCharArray hands back a new array, so a caller changing it does not alter the stored
        // string.
        return retorno.toCharArray();
    }

    public void setChaveConHomoSP(String chaveConHomoSP) {
        this.chaveConHomoSP = chaveConHomoSP;
    }

    public void setChaveConProdSP(String chaveConProdSP) {
        this.chaveConProdSP = chaveConProdSP;
    }

    public void setHomoSP(String homoSP) {
        this.homoSP = homoSP;
    }

    public void setProdSP(String prodSP) {
        this.prodSP = prodSP;
    }
}
