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
public class SC extends Tags {

    /**
     * Each field backs one tag name, so a value set through a setter is the one pesquisarTag later
     * returns for that name.
     */
    private String homoSC;
    private String prodSC;
    private String chaveConHomoSC;
    private String chaveConProdSC;

    /**
     * The empty defaults mean a lookup before any insert returns a zero-length array instead of
     * failing on null.
     */
    public SC(){
        homoSC = "";
        prodSC = "";
        chaveConHomoSC = "";
        chaveConProdSC = "";
    }

    public String getChaveConHomoSC() {
        return chaveConHomoSC;
    }

    public String getChaveConProdSC() {
        return chaveConProdSC;
    }

    public String getHomoSC() {
        return homoSC;
    }

    public String getProdSC() {
        return prodSC;
    }

    /**
     * Any other name, including one that differs only in letter case, throws TelleviaException
     * naming <SC> and leaves every field unchanged; a null tag fails on equals before any branch
     * runs.
     */
    @Override
    public void inserirTag(String tag, String content) {
        if (tag.equals("Homologacao")){
            setHomoSC(content);
        } else if (tag.equals("Producao")) {
            setProdSC(content);
        } else if (tag.equals("ChaveConsultaHomologacao")) {
            setChaveConHomoSC(content);
        } else if (tag.equals("ChaveConsultaProducao")){
            setChaveConProdSC(content);
        } else {
            throw new TelleviaException("Tag nao encontrada em <SC>");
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
            retorno = getHomoSC();
        } else if (tag.equals("Producao")) {
            retorno = getProdSC();
        } else if (tag.equals("ChaveConsultaHomologacao")) {
            retorno = getChaveConHomoSC();
        } else if (tag.equals("ChaveConsultaProducao")){
            retorno = getChaveConProdSC();
        } else {
            throw new TelleviaException("Tag nao encontrada em <SC>");
        }
        // toCharArray hands back a new array, so a caller changing it does not alter the stored
        // string.
        return retorno.toCharArray();
    }

    public void setChaveConHomoSC(String chaveConHomoSC) {
        this.chaveConHomoSC = chaveConHomoSC;
    }

    public void setChaveConProdSC(String chaveConProdSC) {
        this.chaveConProdSC = chaveConProdSC;
    }

    public void setHomoSC(String homoSC) {
        this.homoSC = homoSC;
    }

    public void setProdSC(String prodSC) {
        this.prodSC = prodSC;
    }
}
