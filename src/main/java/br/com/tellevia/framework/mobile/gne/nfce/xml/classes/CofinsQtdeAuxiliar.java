/*
 * Holds four strings for the tag names "CST", "vCOFINS", "qBCProd" and "vAliqProd". They are set
 * through inserirTag and returned as char arrays through pesquisarTag. Both methods match names
 * exactly. Unlike the rate-based set, "vBC" and "pCOFINS" are not accepted here and raise
 * TelleviaException naming <COFINSQTDE>.
 */
package br.com.tellevia.framework.mobile.gne.nfce.xml.classes;

import br.com.tellevia.framework.mobile.exception.TelleviaException;
import br.com.tellevia.framework.mobile.gne.Tags;

public class CofinsQtdeAuxiliar extends Tags {

    /**
     * Package-private fields, reachable directly from same-package code.
     */
    String CST;
    String qBCProd;
    String vAliqProd;
    String vCOFINS;

    /**
     * Empty defaults let a lookup of an unset tag return a zero-length array.
     */
    public CofinsQtdeAuxiliar(){
        CST = "";
        qBCProd = "";
        vAliqProd = "";
        vCOFINS = "";
    }

    public String getCST() {
        return CST;
    }

    public String getqBCProd() {
        return qBCProd;
    }

    public String getvAliqProd() {
        return vAliqProd;
    }

    public String getvCOFINS() {
        return vCOFINS;
    }

    @Override
    public void inserirTag(String tag, String content) {
        if (tag.equals("CST")) {
            setCST(content);
        } else if (tag.equals("vCOFINS")) {
            setvCOFINS(content);
        } else if (tag.equals("qBCProd")) {
            setqBCProd(content);
        } else if (tag.equals("vAliqProd")) {
            setvAliqProd(content);
        } else {
            throw new TelleviaException("Tag nao encontrada em <COFINSQTDE>");
        }
    }

    @Override
    public char[] pesquisarTag(String tag) {
        String retorno;
        if (tag.equals("CST")) {
            retorno = this.getCST();
        } else if (tag.equals("vCOFINS")) {
            retorno = this.getvCOFINS();
        } else if (tag.equals("qBCProd")) {
            retorno = this.getqBCProd();
        } else if (tag.equals("vAliqProd")) {
            retorno = this.getvAliqProd();
        } else {
            throw new TelleviaException("Tag nao encontrada em <COFINSQTDE>");
        }
        return retorno.toCharArray();
    }

    public void setCST(String CST) {
        this.CST = CST;
    }

    public void setqBCProd(String qBCProd) {
        this.qBCProd = qBCProd;
    }

    public void setvAliqProd(String vAliqProd) {
        this.vAliqProd = vAliqProd;
    }

    public void setvCOFINS(String vCOFINS) {
        this.vCOFINS = vCOFINS;
    }
}
