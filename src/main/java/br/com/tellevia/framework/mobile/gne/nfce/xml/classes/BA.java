/*
 * Stores four strings under the tag names "Homologacao", "Producao", "ChaveConsultaHomologacao"
 * and "ChaveConsultaProducao". inserirTag writes one by name and pesquisarTag reads one by name as
 * a char array. Both use the same exact, case-sensitive comparisons. An unrecognised name throws
 * TelleviaException naming <BA>.
 */
package br.com.tellevia.framework.mobile.gne.nfce.xml.classes;

import br.com.tellevia.framework.mobile.exception.TelleviaException;
import br.com.tellevia.framework.mobile.gne.Tags;

public class BA extends Tags{

    private String homoBA;
    private String prodBA;
    private String chaveConHomoBA;
    private String chaveConProdBA;

    /**
     * All values default to the empty string, so a lookup on an unset tag returns a zero-length
     * array.
     */
    public BA(){
        homoBA = "";
        prodBA = "";
        chaveConHomoBA = "";
        chaveConProdBA = "";
    }

    public String getChaveConHomoBA() {
        return chaveConHomoBA;
    }

    public String getChaveConProdBA() {
        return chaveConProdBA;
    }

    public String getHomoBA() {
        return homoBA;
    }

    public String getProdBA() {
        return prodBA;
    }

    @Override
    public void inserirTag(String tag, String content) {
        if (tag.equals("Homologacao")){
            setHomoBA(content);
        } else if (tag.equals("Producao")) {
            setProdBA(content);
        } else if (tag.equals("ChaveConsultaHomologacao")) {
            setChaveConHomoBA(content);
        } else if (tag.equals("ChaveConsultaProducao")){
            setChaveConProdBA(content);
        } else {
            throw new TelleviaException("Tag nao encontrada em <BA>");
        }
    }

    @Override
    public char[] pesquisarTag(String tag) {
        String retorno;
        if (tag.equals("Homologacao")){
            retorno = this.getHomoBA();
        } else if (tag.equals("Producao")) {
            retorno = this.getProdBA();
        } else if (tag.equals("ChaveConsultaHomologacao")) {
            retorno = this.getChaveConHomoBA();
        } else if (tag.equals("ChaveConsultaProducao")){
            retorno = this.getChaveConProdBA();
        } else {
            throw new TelleviaException("Tag nao encontrada em <BA>");
        }
        return retorno.toCharArray();
    }

    public void setChaveConHomoBA(String chaveConHomoBA) {
        this.chaveConHomoBA = chaveConHomoBA;
    }

    public void setChaveConProdBA(String chaveConProdBA) {
        this.chaveConProdBA = chaveConProdBA;
    }

    public void setHomoBA(String homoBA) {
        this.homoBA = homoBA;
    }

    public void setProdBA(String prodBA) {
        this.prodBA = prodBA;
    }
}
