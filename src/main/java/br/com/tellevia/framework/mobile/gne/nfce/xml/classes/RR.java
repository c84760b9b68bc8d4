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
public class RR extends Tags {

    /**
     * Each field backs one tag name, so a value set through a setter is the one pesquisarTag later
     * returns for that name.
     */
    private String homoRR;
    private String prodRR;
    private String chaveConHomoRR;
    private String chaveConProdRR;

    /**
     * The empty defaults mean a lookup before any insert returns a zero-length array instead of
     * failing on null.
     */
    public RR(){
        homoRR = "";
        prodRR = "";
        chaveConHomoRR = "";
        chaveConProdRR = "";
    }

    public String getChaveConHomoRR() {
        return chaveConHomoRR;
    }

    public String getChaveConProdRR() {
        return chaveConProdRR;
    }

    public String getHomoRR() {
        return homoRR;
    }

    public String getProdRR() {
        return prodRR;
    }

    /**
     * Any other name, including one that differs only in letter case, throws TelleviaException
     * naming <RR> and leaves every field unchanged; a null tag fails on equals before any branch
     * runs.
     */
    @Override
    public void inserirTag(String tag, String content) {
        if (tag.equals("Homologacao")){
            setHomoRR(content);
        } else if (tag.equals("Producao")) {
            setProdRR(content);
        } else if (tag.equals("ChaveConsultaHomologacao")) {
            setChaveConHomoRR(content);
        } else if (tag.equals("ChaveConsultaProducao")){
            setChaveConProdRR(content);
        } else {
            throw new TelleviaException("Tag nao encontrada em <RR>");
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
            retorno = getHomoRR();
        } else if (tag.equals("Producao")) {
            retorno = getProdRR();
        } else if (tag.equals("ChaveConsultaHomologacao")) {
            retorno = getChaveConHomoRR();
        } else if (tag.equals("ChaveConsultaProducao")){
            retorno = getChaveConProdRR();
        } else {
            throw new TelleviaException("Tag nao encontrada em <RR>");
        }
        // toCharArray hands back a new array, so a caller changing it does not alter the stored
        // string.
        return retorno.toCharArray();
    }

    public void setChaveConHomoRR(String chaveConHomoRR) {
        this.chaveConHomoRR = chaveConHomoRR;
    }

    public void setChaveConProdRR(String chaveConProdRR) {
        this.chaveConProdRR = chaveConProdRR;
    }

    public void setHomoRR(String homoRR) {
        this.homoRR = homoRR;
    }

    public void setProdRR(String prodRR) {
        this.prodRR = prodRR;
    }
}
