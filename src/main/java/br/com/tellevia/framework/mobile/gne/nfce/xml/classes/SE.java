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
public class SE extends Tags {

    /**
     * Each field backs one tag name, so a value set through a setter is the one pesquisarTag later
     * returns for that name.
     */
    private String homoSE;
    private String prodSE;
    private String chaveConHomoSE;
    private String chaveConProdSE;

    /**
     * The empty defaults mean a lookup before any insert returns a zero-length array instead of
     * failing on null.
     */
    public SE(){
        homoSE = "";
        prodSE = "";
        chaveConHomoSE = "";
        chaveConProdSE = "";
    }

    public String getChaveConHomoSE() {
        return chaveConHomoSE;
    }

    public String getChaveConProdSE() {
        return chaveConProdSE;
    }

    public String getHomoSE() {
        return homoSE;
    }

    public String getProdSE() {
        return prodSE;
    }

    /**
     * Any other name, including one that differs only in letter case, throws TelleviaException
     * naming <SE> and leaves every field unchanged; a null tag fails on equals before any branch
     * runs.
     */
    @Override
    public void inserirTag(String tag, String content) {
        if (tag.equals("Homologacao")){
            setHomoSE(content);
        } else if (tag.equals("Producao")) {
            setProdSE(content);
        } else if (tag.equals("ChaveConsultaHomologacao")) {
            setChaveConHomoSE(content);
        } else if (tag.equals("ChaveConsultaProducao")){
            setChaveConProdSE(content);
        } else {
            throw new TelleviaException("Tag nao encontrada em <SE>");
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
            retorno = getHomoSE();
        } else if (tag.equals("Producao")) {
            retorno = getProdSE();
        } else if (tag.equals("ChaveConsultaHomologacao")) {
            retorno = getChaveConHomoSE();
        } else if (tag.equals("ChaveConsultaProducao")){
            retorno = getChaveConProdSE();
        } else {
            throw new TelleviaException("Tag nao encontrada em <SE>");
        }
        // toCharArray hands back a new array, so a caller changing it does not alter the stored
        // string.
        return retorno.toCharArray();
    }

    public void setChaveConHomoSE(String chaveConHomoSE) {
        this.chaveConHomoSE = chaveConHomoSE;
    }

    public void setChaveConProdSE(String chaveConProdSE) {
        this.chaveConProdSE = chaveConProdSE;
    }

    public void setHomoSE(String homoSE) {
        this.homoSE = homoSE;
    }

    public void setProdSE(String prodSE) {
        this.prodSE = prodSE;
    }
}
