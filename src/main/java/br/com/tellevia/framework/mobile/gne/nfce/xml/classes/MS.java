/*
 * Keeps four private text values and reads or writes them through four fixed tag names. inserirTag
 * calls the matching setter, and pesquisarTag calls the matching getter and turns the value into a
 * char array. The names match those in MA, MG and MT: Homologacao, Producao,
 * ChaveConsultaHomologacao and ChaveConsultaProducao. Any other name, including a field name such
 * as prodMS, throws TelleviaException naming the MS group.
 */
package br.com.tellevia.framework.mobile.gne.nfce.xml.classes;

import br.com.tellevia.framework.mobile.exception.TelleviaException;
import br.com.tellevia.framework.mobile.gne.Tags;

/**
 * Holds four text values reached by tag name through inserirTag and pesquisarTag. All four start
 * as empty strings.
 */
public class MS extends Tags {

    private String homoMS;
    private String prodMS;
    private String chaveConHomoMS;
    private String chaveConProdMS;

    /**
     * The empty defaults mean a lookup before any insert returns a zero-length array instead of
     * failing on null.
     */
    public MS(){
        homoMS = "";
        prodMS = "";
        chaveConHomoMS = "";
        chaveConProdMS = "";
    }

    public String getChaveConHomoMS() {
        return chaveConHomoMS;
    }

    public String getChaveConProdMS() {
        return chaveConProdMS;
    }

    public String getHomoMS() {
        return homoMS;
    }

    public String getProdMS() {
        return prodMS;
    }

    @Override
    public void inserirTag(String tag, String content) {
        // String.equals makes the check exact and case-sensitive. Inserting the same tag twice
        // keeps only the second content, and a null tag throws NullPointerException.
        if (tag.equals("Homologacao")){
            setHomoMS(content);
        } else if (tag.equals("Producao")) {
            setProdMS(content);
        } else if (tag.equals("ChaveConsultaHomologacao")) {
            setChaveConHomoMS(content);
        } else if (tag.equals("ChaveConsultaProducao")){
            setChaveConProdMS(content);
        } else {
            throw new TelleviaException("Tag nao encontrada em <MS>");
        }
    }

    @Override
    public char[] pesquisarTag(String tag) {
        String retorno;
        if (tag.equals("Homologacao")){
            retorno = getHomoMS();
        } else if (tag.equals("Producao")) {
            retorno = getProdMS();
        } else if (tag.equals("ChaveConsultaHomologacao")) {
            retorno = getChaveConHomoMS();
        } else if (tag.equals("ChaveConsultaProducao")){
            retorno = getChaveConProdMS();
        } else {
            throw new TelleviaException("Tag nao encontrada em <MS>");
        }
        // toCharArray gives a new array each time, so the caller cannot change the stored value
        // through it. An unset value gives length 0, and a null value throws NullPointerException.
        return retorno.toCharArray();
    }

    public void setChaveConHomoMS(String chaveConHomoMS) {
        this.chaveConHomoMS = chaveConHomoMS;
    }

    public void setChaveConProdMS(String chaveConProdMS) {
        this.chaveConProdMS = chaveConProdMS;
    }

    /**
     * The setters skip the tag names and accept any value, null included.
     */
    public void setHomoMS(String homoMS) {
        this.homoMS = homoMS;
    }

    public void setProdMS(String prodMS) {
        this.prodMS = prodMS;
    }
}
