/*
 * Stores three strings under the tag names "qBCProd", "vAliqProd" and "vCIDE". inserirTag writes
 * them by name and pesquisarTag returns them as char arrays. Names are matched exactly and
 * case-sensitively. Any other name throws TelleviaException whose message names <CIDE>.
 */
package br.com.tellevia.framework.mobile.gne.nfce.xml.classes;

import br.com.tellevia.framework.mobile.exception.TelleviaException;
import br.com.tellevia.framework.mobile.gne.Tags;

public class CideAuxiliar extends Tags{

    /**
     * These fields have package access, so code in this package can change them without going
     * through inserirTag.
     */
    String qBCProd;
    String vAliqProd;
    String vCIDE;

    /**
     * Each value starts empty, so reading an unset tag yields a zero-length array.
     */
    public CideAuxiliar(){
        qBCProd = "";
        vAliqProd = "";
        vCIDE = "";
    }

    public String getqBCProd() {
        return qBCProd;
    }

    public String getvAliqProd() {
        return vAliqProd;
    }

    public String getvCIDE() {
        return vCIDE;
    }

    @Override
    public void inserirTag(String tag, String content) {
        if (tag.equals("qBCProd")){
            setqBCProd(content);
        } else if (tag.equals("vAliqProd")) {
            setvAliqProd(content);
        } else if (tag.equals("vCIDE")) {
            setvCIDE(content);
        } else {
            throw new TelleviaException("Tag nao encontrada em <CIDE>");
        }
    }

    @Override
    public char[] pesquisarTag(String tag) {
        String retorno;
        if (tag.equals("qBCProd")){
            retorno = this.getqBCProd();
        } else if (tag.equals("vAliqProd")) {
            retorno = this.getvAliqProd();
        } else if (tag.equals("vCIDE")) {
            retorno = this.getvCIDE();
        } else {
            throw new TelleviaException("Tag nao encontrada em <CIDE>");
        }
        return retorno.toCharArray();
    }

    public void setqBCProd(String qBCProd) {
        this.qBCProd = qBCProd;
    }

    public void setvAliqProd(String vAliqProd) {
        this.vAliqProd = vAliqProd;
    }

    public void setvCIDE(String vCIDE) {
        this.vCIDE = vCIDE;
    }
}
