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
public class TO extends Tags {

    /**
     * Each field backs one tag name, so a value set through a setter is the one pesquisarTag later
     * returns for that name.
     */
    private String homoTO;
    private String prodTO;
    private String chaveConHomoTO;
    private String chaveConProdTO;

    /**
     * The empty defaults mean a lookup before any insert returns a zero-length array instead of
     * failing on null.
     */
    public TO(){
        homoTO = "";
        prodTO = "";
        chaveConHomoTO = "";
        chaveConProdTO = "";
    }

    public String getChaveConHomoTO() {
        return chaveConHomoTO;
    }

    public String getChaveConProdTO() {
        return chaveConProdTO;
    }

    public String getHomoTO() {
        return homoTO;
    }

    public String getProdTO() {
        return prodTO;
    }

    /**
     * Any other name, including one that differs only in letter case, throws TelleviaException
     * naming <TO> and leaves every field unchanged; a null tag fails on equals before any branch
     * runs.
     */
    @Override
    public void inserirTag(String tag, String content) {
        if (tag.equals("Homologacao")){
            setHomoTO(content);
        } else if (tag.equals("Producao")) {
            setProdTO(content);
        } else if (tag.equals("ChaveConsultaHomologacao")) {
            setChaveConHomoTO(content);
        } else if (tag.equals("ChaveConsultaProducao")){
            setChaveConProdTO(content);
        } else {
            throw new TelleviaException("Tag nao encontrada em <TO>");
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
            retorno = getHomoTO();
        } else if (tag.equals("Producao")) {
            retorno = getProdTO();
        } else if (tag.equals("ChaveConsultaHomologacao")) {
            retorno = getChaveConHomoTO();
        } else if (tag.equals("ChaveConsultaProducao")){
            retorno = getChaveConProdTO();
        } else {
            throw new TelleviaException("Tag nao encontrada em <TO>");
        }
        // toCharArray hands back a new array, so a caller changing it does not alter the stored
        // string.
        return retorno.toCharArray();
    }

    public void setChaveConHomoTO(String chaveConHomoTO) {
        this.chaveConHomoTO = chaveConHomoTO;
    }

    public void setChaveConProdTO(String chaveConProdTO) {
        this.chaveConProdTO = chaveConProdTO;
    }

    public void setHomoTO(String homoTO) {
        this.homoTO = homoTO;
    }

    public void setProdTO(String prodTO) {
        this.prodTO = prodTO;
    }
}
