/*
 * Holds four string values addressed by the tag names "Homologacao", "Producao",
 * "ChaveConsultaHomologacao" and "ChaveConsultaProducao". inserirTag sets one of them by name and
 * pesquisarTag returns one as a char array. The two methods share one fixed set of exact,
 * case-sensitive names. Other names raise TelleviaException mentioning <AM>.
 */
package br.com.tellevia.framework.mobile.gne.nfce.xml.classes;

import br.com.tellevia.framework.mobile.exception.TelleviaException;
import br.com.tellevia.framework.mobile.gne.Tags;

public class AM extends Tags{

    private String homoAM;
    private String prodAM;
    private String chaveConHomoAM;
    private String chaveConProdAM;

    /**
     * Empty-string defaults mean that unset tags read back as zero-length arrays.
     */
    public AM() {
        homoAM = "";
        prodAM = "";
        chaveConHomoAM = "";
        chaveConProdAM = "";
    }

    public String getChaveConHomoAM() {
        return chaveConHomoAM;
    }

    public String getChaveConProdAM() {
        return chaveConProdAM;
    }

    public String getHomoAM() {
        return homoAM;
    }

    public String getProdAM() {
        return prodAM;
    }

    @Override
    public void inserirTag(String tag, String content) {
        if (tag.equals("Homologacao")){
            setHomoAM(content);
        } else if (tag.equals("Producao")) {
            setProdAM(content);
        } else if (tag.equals("ChaveConsultaHomologacao")) {
            setChaveConHomoAM(content);
        } else if (tag.equals("ChaveConsultaProducao")){
            setChaveConProdAM(content);
        } else {
            throw new TelleviaException("Tag nao encontrada em <AM>");
        }
    }

    @Override
    public char[] pesquisarTag(String tag) {
        String retorno;
        if (tag.equals("Homologacao")){
            retorno = getHomoAM();
        } else if (tag.equals("Producao")) {
            retorno = getProdAM();
        } else if (tag.equals("ChaveConsultaHomologacao")) {
            retorno = getChaveConHomoAM();
        } else if (tag.equals("ChaveConsultaProducao")){
            retorno = getChaveConProdAM();
        } else {
            throw new TelleviaException("Tag nao encontrada em <AM>");
        }
        return retorno.toCharArray();
    }

    public void setChaveConHomoAM(String chaveConHomoAM) {
        this.chaveConHomoAM = chaveConHomoAM;
    }

    public void setChaveConProdAM(String chaveConProdAM) {
        this.chaveConProdAM = chaveConProdAM;
    }

    public void setHomoAM(String homoAM) {
        this.homoAM = homoAM;
    }

    public void setProdAM(String prodAM) {
        this.prodAM = prodAM;
    }
}
