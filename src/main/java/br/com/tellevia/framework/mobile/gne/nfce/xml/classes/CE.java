/*
 * Keeps four strings for the tag names "Homologacao", "Producao", "ChaveConsultaHomologacao" and
 * "ChaveConsultaProducao". The strings are set through inserirTag and fetched as char arrays
 * through pesquisarTag. Both methods accept only those exact, case-sensitive names. Anything else
 * raises TelleviaException with a message naming <CE>.
 */
package br.com.tellevia.framework.mobile.gne.nfce.xml.classes;

import br.com.tellevia.framework.mobile.exception.TelleviaException;
import br.com.tellevia.framework.mobile.gne.Tags;

public class CE extends Tags{

    private String homoCE;
    private String prodCE;
    private String chaveConHomoCE;
    private String chaveConProdCE;

    /**
     * Empty-string starting values make a read of an unset tag return an empty array, not throw.
     */
    public CE(){
        homoCE = "";
        prodCE = "";
        chaveConHomoCE = "";
        chaveConProdCE = "";
    }
    public String getChaveConHomoCE() {
        return chaveConHomoCE;
    }

    public String getChaveConProdCE() {
        return chaveConProdCE;
    }

    public String getHomoCE() {
        return homoCE;
    }

    public String getProdCE() {
        return prodCE;
    }

    @Override
    public void inserirTag(String tag, String content) {
        if (tag.equals("Homologacao")){
            setHomoCE(content);
        } else if (tag.equals("Producao")) {
            setProdCE(content);
        } else if (tag.equals("ChaveConsultaHomologacao")) {
            setChaveConHomoCE(content);
        } else if (tag.equals("ChaveConsultaProducao")){
            setChaveConProdCE(content);
        } else {
            throw new TelleviaException("Tag nao encontrada em <CE>");
        }
    }

    @Override
    public char[] pesquisarTag(String tag) {
        String retorno;
        if (tag.equals("Homologacao")){
            retorno = this.getHomoCE();
        } else if (tag.equals("Producao")) {
            retorno = this.getProdCE();
        } else if (tag.equals("ChaveConsultaHomologacao")) {
            retorno = this.getChaveConHomoCE();
        } else if (tag.equals("ChaveConsultaProducao")){
            retorno = this.getChaveConProdCE();
        } else {
            throw new TelleviaException("Tag nao encontrada em <CE>");
        }
        return retorno.toCharArray();
    }

    public void setChaveConHomoCE(String chaveConHomoCE) {
        this.chaveConHomoCE = chaveConHomoCE;
    }

    public void setChaveConProdCE(String chaveConProdCE) {
        this.chaveConProdCE = chaveConProdCE;
    }

    public void setHomoCE(String homoCE) {
        this.homoCE = homoCE;
    }

    public void setProdCE(String prodCE) {
        this.prodCE = prodCE;
    }
}
