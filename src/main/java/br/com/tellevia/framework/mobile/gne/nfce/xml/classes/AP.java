/*
 * Keeps four strings reachable by the tag names "Homologacao", "Producao",
 * "ChaveConsultaHomologacao" and "ChaveConsultaProducao". Values go in through inserirTag and come
 * out as char arrays through pesquisarTag, which both branch on the same exact names. Any name
 * outside those four makes either method throw TelleviaException naming <AP>.
 */
package br.com.tellevia.framework.mobile.gne.nfce.xml.classes;

import br.com.tellevia.framework.mobile.exception.TelleviaException;
import br.com.tellevia.framework.mobile.gne.Tags;

public class AP extends Tags{

    private String homoAP;
    private String prodAP;
    private String chaveConHomoAP;
    private String chaveConProdAP;

    /**
     * Fields start empty rather than null, so reading before writing returns an empty array.
     */
    public AP(){
        homoAP = "";
        prodAP = "";
        chaveConHomoAP = "";
        chaveConProdAP = "";
    }

    public String getChaveConHomoAP() {
        return chaveConHomoAP;
    }

    public String getChaveConProdAP() {
        return chaveConProdAP;
    }

    public String getHomoAP() {
        return homoAP;
    }

    public String getProdAP() {
        return prodAP;
    }

    @Override
    public void inserirTag(String tag, String content) {
        if (tag.equals("Homologacao")){
            setHomoAP(content);
        } else if (tag.equals("Producao")) {
            setProdAP(content);
        } else if (tag.equals("ChaveConsultaHomologacao")) {
            setChaveConHomoAP(content);
        } else if (tag.equals("ChaveConsultaProducao")){
            setChaveConProdAP(content);
        } else {
            throw new TelleviaException("Tag nao encontrada em <AP>");
        }
    }

    @Override
    public char[] pesquisarTag(String tag) {
        String retorno;
        if (tag.equals("Homologacao")){
            retorno = this.getHomoAP();
        } else if (tag.equals("Producao")) {
            retorno = this.getProdAP();
        } else if (tag.equals("ChaveConsultaHomologacao")) {
            retorno = this.getChaveConHomoAP();
        } else if (tag.equals("ChaveConsultaProducao")){
            retorno = this.getChaveConProdAP();
        } else {
            throw new TelleviaException("Tag nao encontrada em <AP>");
        }
        return retorno.toCharArray();
    }

    public void setChaveConHomoAP(String chaveConHomoAP) {
        this.chaveConHomoAP = chaveConHomoAP;
    }

    public void setChaveConProdAP(String chaveConProdAP) {
        this.chaveConProdAP = chaveConProdAP;
    }

    public void setHomoAP(String homoAP) {
        this.homoAP = homoAP;
    }

    public void setProdAP(String prodAP) {
        this.prodAP = prodAP;
    }
}
