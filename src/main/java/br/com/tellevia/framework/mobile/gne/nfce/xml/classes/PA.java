/*
 * Keeps four strings under the exact tag names "Homologacao", "Producao",
 * "ChaveConsultaHomologacao" and "ChaveConsultaProducao", one field per name. inserirTag writes a
 * field and pesquisarTag reads it, and both walk the same if-else chain on the name. The getters
 * and setters reach those same fields directly, without a name. No call order is required.
 */
package br.com.tellevia.framework.mobile.gne.nfce.xml.classes;

import br.com.tellevia.framework.mobile.exception.TelleviaException;
import br.com.tellevia.framework.mobile.gne.Tags;

/**
 * Holds four text values reached by tag name through inserirTag and pesquisarTag. All four start
 * as empty strings.
 */
public class PA extends Tags {

    /**
     * Written by inserirTag("Homologacao", ...) or by setHomoPA. A second write for the same tag
     * replaces the first.
     */
    private String homoPA;
    private String prodPA;
    private String chaveConHomoPA;
    private String chaveConProdPA;

    /**
     * The empty defaults mean a lookup before any insert returns a zero-length array instead of
     * failing on null.
     */
    public PA(){
        homoPA = "";
        prodPA = "";
        chaveConHomoPA = "";
        chaveConProdPA = "";
    }

    public String getChaveConHomoPA() {
        return chaveConHomoPA;
    }

    public String getChaveConProdPA() {
        return chaveConProdPA;
    }

    public String getHomoPA() {
        return homoPA;
    }

    public String getProdPA() {
        return prodPA;
    }

    @Override
    public void inserirTag(String tag, String content) {
        // The comparison is exact and case sensitive, so "producao" falls through to the exception
        // below. A null tag throws NullPointerException on this call.
        if (tag.equals("Homologacao")){
            setHomoPA(content);
        } else if (tag.equals("Producao")) {
            setProdPA(content);
        } else if (tag.equals("ChaveConsultaHomologacao")) {
            setChaveConHomoPA(content);
        } else if (tag.equals("ChaveConsultaProducao")){
            setChaveConProdPA(content);
        } else {
            throw new TelleviaException("Tag nao encontrada em <PA>");
        }
    }

    @Override
    public char[] pesquisarTag(String tag) {
        String retorno;
        if (tag.equals("Homologacao")){
            retorno = getHomoPA();
        } else if (tag.equals("Producao")) {
            retorno = getProdPA();
        } else if (tag.equals("ChaveConsultaHomologacao")) {
            retorno = getChaveConHomoPA();
        } else if (tag.equals("ChaveConsultaProducao")){
            retorno = getChaveConProdPA();
        } else {
            throw new TelleviaException("Tag nao encontrada em <PA>");
        }
        // toCharArray returns a new array, so changing it leaves the stored string as it was. If a
        // setter or inserirTag stored null in the field, this line throws NullPointerException.
        return retorno.toCharArray();
    }

    public void setChaveConHomoPA(String chaveConHomoPA) {
        this.chaveConHomoPA = chaveConHomoPA;
    }

    public void setChaveConProdPA(String chaveConProdPA) {
        this.chaveConProdPA = chaveConProdPA;
    }

    public void setHomoPA(String homoPA) {
        this.homoPA = homoPA;
    }

    public void setProdPA(String prodPA) {
        this.prodPA = prodPA;
    }
}
