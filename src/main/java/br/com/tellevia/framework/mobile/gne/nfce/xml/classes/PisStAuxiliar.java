/*
 * Routes five tag names, "vBC", "pPIS", "qBCProd", "vAliqProd" and "vPIS", to fields through
 * inserirTag and pesquisarTag. It has no "CST" entry, so inserting or reading "CST" throws
 * TelleviaException naming <PISST>. PisOutrAuxiliar otherwise accepts the same names. Reads
 * convert the stored text to a char array.
 */
package br.com.tellevia.framework.mobile.gne.nfce.xml.classes;

import br.com.tellevia.framework.mobile.exception.TelleviaException;
import br.com.tellevia.framework.mobile.gne.Tags;

/**
 * Settings values of the group <PISST>, keyed by vBC, pPIS, qBCProd, vAliqProd and vPIS. Error messages name the group <PISST>.
 */
public class PisStAuxiliar extends Tags{

    /**
     * Package-private, so these can be set from this package without the tag-name check.
     */
    String vBC;
    String pPIS;
    String qBCProd;
    String vAliqProd;
    String vPIS;

    /**
     * Each field starts as "" so an unset tag reads back as a zero-length array.
     */
    public PisStAuxiliar(){
        vBC = "";
        pPIS = "";
        qBCProd = "";
        vAliqProd = "";
        vPIS = "";
    }

    public String getvBC() {
        return vBC;
    }

    public String getpPIS() {
        return pPIS;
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
        // Names are checked in order, so "vPIS" costs four failed comparisons first. Case matters,
        // and a null tag throws NullPointerException.
        if (tag.equals("vBC")) {
            setvBC(content);
        } else if (tag.equals("pPIS")) {
            setpPIS(content);
        } else if (tag.equals("qBCProd")) {
            setqBCProd(content);
        } else if (tag.equals("vAliqProd")) {
            setvAliqProd(content);
        } else if (tag.equals("vPIS")) {
            setvPIS(content);
        } else {
            throw new TelleviaException("Tag nao encontrada em <PISST>");
        }
    }

    @Override
    public char[] pesquisarTag(String tag) {
        String retorno;
        if (tag.equals("vBC")) {
            retorno = this.getvBC();
        } else if (tag.equals("pPIS")) {
            retorno = this.getpPIS();
        } else if (tag.equals("qBCProd")) {
            retorno = this.getqBCProd();
        } else if (tag.equals("vAliqProd")) {
            retorno = this.getvAliqProd();
        } else if (tag.equals("vPIS")) {
            retorno = this.getvPIS();
        } else {
            // "CST" also ends here, since this class has no field for it.
            throw new TelleviaException("Tag nao encontrada em <PISST>");
        }
        // Returns a new array per call. A null field makes toCharArray throw NullPointerException.
        return retorno.toCharArray();
    }

    /**
     * Stores the value as given, with no name check and no null check.
     */
    public void setvBC(String vBC) {
        this.vBC = vBC;
    }

    public void setpPIS(String pPIS) {
        this.pPIS = pPIS;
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
