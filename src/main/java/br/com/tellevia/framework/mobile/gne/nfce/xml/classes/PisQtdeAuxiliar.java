/*
 * Routes the tag names "CST", "qBCProd", "vAliqProd" and "vPIS" to four fields through inserirTag
 * and pesquisarTag; pesquisarTag returns the text as a char array. Unlike PisAliqAuxiliar, it has
 * no "vBC" or "pPIS", so those names throw TelleviaException naming <PISQTDE> here.
 */
package br.com.tellevia.framework.mobile.gne.nfce.xml.classes;

import br.com.tellevia.framework.mobile.exception.TelleviaException;
import br.com.tellevia.framework.mobile.gne.Tags;

/**
 * Settings values of the group <PISQTDE>, keyed by CST, qBCProd, vAliqProd and vPIS. Error messages name the group <PISQTDE>.
 */
public class PisQtdeAuxiliar extends Tags{

    /**
     * Package-private, so same-package code can assign it directly.
     */
    String CST;
    String qBCProd;
    String vAliqProd;
    String vPIS;

    /**
     * Each field starts as "" so an unset tag reads back as a zero-length array.
     */
    public PisQtdeAuxiliar(){
        CST = "";
        qBCProd = "";
        vAliqProd = "";
        vPIS = "";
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

    public String getvPIS() {
        return vPIS;
    }

    @Override
    public void inserirTag(String tag, String content) {
        // The comparison is exact and case sensitive, and a null tag throws NullPointerException
        // from equals. Writing the same tag twice keeps the second content.
        if (tag.equals("CST")) {
            setCST(content);
        } else if (tag.equals("qBCProd")) {
            setqBCProd(content);
        } else if (tag.equals("vAliqProd")) {
            setvAliqProd(content);
        } else if (tag.equals("vPIS")) {
            setvPIS(content);
        } else {
            throw new TelleviaException("Tag nao encontrada em <PISQTDE>");
        }
    }

    @Override
    public char[] pesquisarTag(String tag) {
        String retorno;
        if (tag.equals("CST")) {
            retorno = this.getCST();
        } else if (tag.equals("qBCProd")) {
            retorno = this.getqBCProd();
        } else if (tag.equals("vAliqProd")) {
            retorno = this.getvAliqProd();
        } else if (tag.equals("vPIS")) {
            retorno = this.getvPIS();
        } else {
            // Keeps the read side to the same four names that inserirTag accepts.
            throw new TelleviaException("Tag nao encontrada em <PISQTDE>");
        }
        // Returns a new array per call. Null content stored earlier throws NullPointerException
        // here.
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

    public void setvPIS(String vPIS) {
        this.vPIS = vPIS;
    }
}
