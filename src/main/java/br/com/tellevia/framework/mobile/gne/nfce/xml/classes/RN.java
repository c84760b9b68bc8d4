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
public class RN extends Tags {

    /**
     * Each field backs one tag name, so a value set through a setter is the one pesquisarTag later
     * returns for that name.
     */
    private String homoRN;
    private String prodRN;
    private String chaveConHomoRN;
    private String chaveConProdRN;

    /**
     * The empty defaults mean a lookup before any insert returns a zero-length array instead of
     * failing on null.
     */
    public RN(){
        homoRN = "";
        prodRN = "";
        chaveConHomoRN = "";
        chaveConProdRN = "";
    }

    public String getChaveConHomoRN() {
        return chaveConHomoRN;
    }

    public String getChaveConProdRN() {
        return chaveConProdRN;
    }

    public String getHomoRN() {
        return homoRN;
    }

    public String getProdRN() {
        return prodRN;
    }

    /**
     * Any other name, including one that differs only in letter case, throws TelleviaException
     * naming <RN> and leaves every field unchanged; a null tag fails on equals before any branch
     * runs.
     */
    @Override
    public void inserirTag(String tag, String content) {
        if (tag.equals("Homologacao")){
            setHomoRN(content);
        } else if (tag.equals("Producao")) {
            setProdRN(content);
        } else if (tag.equals("ChaveConsultaHomologacao")) {
            setChaveConHomoRN(content);
        } else if (tag.equals("ChaveConsultaProducao")){
            setChaveConProdRN(content);
        } else {
            throw new TelleviaException("Tag nao encontrada em <RN>");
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
            retorno = getHomoRN();
        } else if (tag.equals("Producao")) {
            retorno = getProdRN();
        } else if (tag.equals("ChaveConsultaHomologacao")) {
            retorno = getChaveConHomoRN();
        } else if (tag.equals("ChaveConsultaProducao")){
            retorno = getChaveConProdRN();
        } else {
            throw new TelleviaException("Tag nao encontrada em <RN>");
        }
        // toCharArray hands back a new array, so a caller changing it does not alter the stored
        // string.
        return retorno.toCharArray();
    }

    public void setChaveConHomoRN(String chaveConHomoRN) {
        this.chaveConHomoRN = chaveConHomoRN;
    }

    public void setChaveConProdRN(String chaveConProdRN) {
        this.chaveConProdRN = chaveConProdRN;
    }

    public void setHomoRN(String homoRN) {
        this.homoRN = homoRN;
    }

    public void setProdRN(String prodRN) {
        this.prodRN = prodRN;
    }
}
