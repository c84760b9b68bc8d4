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
public class RS extends Tags {

    /**
     * Each field backs one tag name, so a value set through a setter is the one pesquisarTag later
     * returns for that name.
     */
    private String homoRS;
    private String prodRS;
    private String chaveConHomoRS;
    private String chaveConProdRS;

    /**
     * The empty defaults mean a lookup before any insert returns a zero-length array instead of
     * failing on null.
     */
    public RS(){
        homoRS = "";
        prodRS = "";
        chaveConHomoRS = "";
        chaveConProdRS = "";
    }

    public String getChaveConHomoRS() {
        return chaveConHomoRS;
    }

    public String getChaveConProdRS() {
        return chaveConProdRS;
    }

    public String getHomoRS() {
        return homoRS;
    }

    public String getProdRS() {
        return prodRS;
    }

    /**
     * Any other name, including one that differs only in letter case, throws TelleviaException
     * naming <RS> and leaves every field unchanged; a null tag fails on equals before any branch
     * runs.
     */
    @Override
    public void inserirTag(String tag, String content) {
        if (tag.equals("Homologacao")){
            setHomoRS(content);
        } else if (tag.equals("Producao")) {
            setProdRS(content);
        } else if (tag.equals("ChaveConsultaHomologacao")) {
            setChaveConHomoRS(content);
        } else if (tag.equals("ChaveConsultaProducao")){
            setChaveConProdRS(content);
        } else {
            throw new TelleviaException("Tag nao encontrada em <RS>");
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
            retorno = getHomoRS();
        } else if (tag.equals("Producao")) {
            retorno = getProdRS();
        } else if (tag.equals("ChaveConsultaHomologacao")) {
            retorno = getChaveConHomoRS();
        } else if (tag.equals("ChaveConsultaProducao")){
            retorno = getChaveConProdRS();
        } else {
            throw new TelleviaException("Tag nao encontrada em <RS>");
        }
        // toCharArray hands back a new array, so a caller changing it does not alter the stored
        // string.
        return retorno.toCharArray();
    }

    public void setChaveConHomoRS(String chaveConHomoRS) {
        this.chaveConHomoRS = chaveConHomoRS;
    }

    public void setChaveConProdRS(String chaveConProdRS) {
        this.chaveConProdRS = chaveConProdRS;
    }

    public void setHomoRS(String homoRS) {
        this.homoRS = homoRS;
    }

    public void setProdRS(String prodRS) {
        this.prodRS = prodRS;
    }
}
