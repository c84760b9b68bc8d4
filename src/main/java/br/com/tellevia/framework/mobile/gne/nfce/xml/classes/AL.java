/*
 * Keeps four strings for the tag names "Homologacao", "Producao", "ChaveConsultaHomologacao" and
 * "ChaveConsultaProducao". The strings are written by name through inserirTag and read back as
 * char arrays through pesquisarTag. Both methods dispatch on the same exact, case-sensitive names.
 * An unknown name raises TelleviaException naming <AL>.
 */
package br.com.tellevia.framework.mobile.gne.nfce.xml.classes;

import br.com.tellevia.framework.mobile.exception.TelleviaException;
import br.com.tellevia.framework.mobile.gne.Tags;

public class AL extends Tags{

    private String homoAL;
    private String prodAL;
    private String chaveConHomoAL;
    private String chaveConProdAL;

    /**
     * All four values begin as empty strings, so a lookup before any insert yields an empty array.
     */
    public AL(){
        homoAL = "";
        prodAL = "";
        chaveConHomoAL = "";
        chaveConProdAL = "";
    }

    public String getChaveConHomoAL() {
        return chaveConHomoAL;
    }

    public String getChaveConProdAL() {
        return chaveConProdAL;
    }

    public String getHomoAL() {
        return homoAL;
    }

    public String getProdAL() {
        return prodAL;
    }

    @Override
    public void inserirTag(String tag, String content) {
        if (tag.equals("Homologacao")){
            setHomoAL(content);
        } else if (tag.equals("Producao")) {
            setProdAL(content);
        } else if (tag.equals("ChaveConsultaHomologacao")) {
            setChaveConHomoAL(content);
        } else if (tag.equals("ChaveConsultaProducao")){
            setChaveConProdAL(content);
        } else {
            throw new TelleviaException("Tag nao encontrada em <AL>");
        }

    }

    @Override
    public char[] pesquisarTag(String tag) {
        String retorno;
        if (tag.equals("Homologacao")){
            retorno = this.getHomoAL();
        } else if (tag.equals("Producao")) {
            retorno = this.getProdAL();
        } else if (tag.equals("ChaveConsultaHomologacao")) {
            retorno = this.getChaveConHomoAL();
        } else if (tag.equals("ChaveConsultaProducao")){
            retorno = this.getChaveConProdAL();
        } else {
            throw new TelleviaException("Tag nao encontrada em <AL>");
        }
        return retorno.toCharArray();
    }

    public void setChaveConHomoAL(String chaveConHomoAL) {
        this.chaveConHomoAL = chaveConHomoAL;
    }

    public void setChaveConProdAL(String chaveConProdAL) {
        this.chaveConProdAL = chaveConProdAL;
    }

    public void setHomoAL(String homoAL) {
        this.homoAL = homoAL;
    }

    public void setProdAL(String prodAL) {
        this.prodAL = prodAL;
    }
}
