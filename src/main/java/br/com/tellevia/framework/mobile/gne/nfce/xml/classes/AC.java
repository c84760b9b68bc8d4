/*
 * Stores four strings under the tag names "Homologacao", "Producao", "ChaveConsultaHomologacao"
 * and "ChaveConsultaProducao". inserirTag writes a value by tag name and pesquisarTag reads it
 * back by name as a char array. Both methods match on the same four exact, case-sensitive names.
 * Any other name raises TelleviaException with a message naming <AC>.
 */
package br.com.tellevia.framework.mobile.gne.nfce.xml.classes;

import br.com.tellevia.framework.mobile.exception.TelleviaException;
import br.com.tellevia.framework.mobile.gne.Tags;

public class AC extends Tags {

    private String homoAC;
    private String prodAC;
    private String chaveConHomoAC;
    private String chaveConProdAC;

    /**
     * Every field starts as the empty string, so looking up a tag before it is inserted returns a
     * zero-length array instead of failing.
     */
    public AC(){
        homoAC = "";
        prodAC = "";
        chaveConHomoAC = "";
        chaveConProdAC = "";
    }

    public String getChaveConHomoAC() {
        return chaveConHomoAC;
    }

    public String getChaveConProdAC() {
        return chaveConProdAC;
    }

    public String getHomoAC() {
        return homoAC;
    }

    public String getProdAC() {
        return prodAC;
    }

    @Override
    public void inserirTag(String tag, String content) {
        if (tag.equals("Homologacao")){
            setHomoAC(content);
        } else if (tag.equals("Producao")) {
            setProdAC(content);
        } else if (tag.equals("ChaveConsultaHomologacao")) {
            setChaveConHomoAC(content);
        } else if (tag.equals("ChaveConsultaProducao")){
            setChaveConProdAC(content);
        } else {
            throw new TelleviaException("Tag nao encontrada em <AC>");
        }
    }

    @Override
    public char[] pesquisarTag(String tag) {
        String retorno;
        if (tag.equals("Homologacao")){
            retorno = getHomoAC();
        } else if (tag.equals("Producao")) {
            retorno = getProdAC();
        } else if (tag.equals("ChaveConsultaHomologacao")) {
            retorno = getChaveConHomoAC();
        } else if (tag.equals("ChaveConsultaProducao")){
            retorno = getChaveConProdAC();
        } else {
            throw new TelleviaException("Tag nao encontrada em <AC>");
        }
        return retorno.toCharArray();
    }

    public void setChaveConHomoAC(String chaveConHomoAC) {
        this.chaveConHomoAC = chaveConHomoAC;
    }

    public void setChaveConProdAC(String chaveConProdAC) {
        this.chaveConProdAC = chaveConProdAC;
    }

    public void setHomoAC(String homoAC) {
        this.homoAC = homoAC;
    }

    public void setProdAC(String prodAC) {
        this.prodAC = prodAC;
    }
}
