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
public class RO extends Tags {

    /**
     * Each field backs one tag name, so a value set through a setter is the one pesquisarTag later
     * returns for that name.
     */
    private String homoRO;
    private String prodRO;
    private String chaveConHomoRO;
    private String chaveConProdRO;

    /**
     * The empty defaults mean a lookup before any insert returns a zero-length array instead of
     * failing on null.
     */
    public RO(){
        homoRO = "";
        prodRO = "";
        chaveConHomoRO = "";
        chaveConProdRO = "";
    }

    public String getChaveConHomoRO() {
        return chaveConHomoRO;
    }

    public String getChaveConProdRO() {
        return chaveConProdRO;
    }

    public String getHomoRO() {
        return homoRO;
    }

    public String getProdRO() {
        return prodRO;
    }

    /**
     * Any other name, including one that differs only in letter case, throws TelleviaException
     * naming <RO> and leaves every field unchanged; a null tag fails on equals before any branch
     * runs.
     */
    @Override
    public void inserirTag(String tag, String content) {
        if (tag.equals("Homologacao")){
            setHomoRO(content);
        } else if (tag.equals("Producao")) {
            setProdRO(content);
        } else if (tag.equals("ChaveConsultaHomologacao")) {
            setChaveConHomoRO(content);
        } else if (tag.equals("ChaveConsultaProducao")){
            setChaveConProdRO(content);
        } else {
            throw new TelleviaException("Tag nao encontrada em <RO>");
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
            retorno = getHomoRO();
        } else if (tag.equals("Producao")) {
            retorno = getProdRO();
        } else if (tag.equals("ChaveConsultaHomologacao")) {
            retorno = getChaveConHomoRO();
        } else if (tag.equals("ChaveConsultaProducao")){
            retorno = getChaveConProdRO();
        } else {
            throw new TelleviaException("Tag nao encontrada em <RO>");
        }
        // toCharArray hands back a new array, so a caller changing it does not alter the stored
        // string.
        return retorno.toCharArray();
    }

    public void setChaveConHomoRO(String chaveConHomoRO) {
        this.chaveConHomoRO = chaveConHomoRO;
    }

    public void setChaveConProdRO(String chaveConProdRO) {
        this.chaveConProdRO = chaveConProdRO;
    }

    public void setHomoRO(String homoRO) {
        this.homoRO = homoRO;
    }

    public void setProdRO(String prodRO) {
        this.prodRO = prodRO;
    }
}
