/*
 * Routes the tag names "CST", "vBC", "pPIS" and "vPIS" to four fields. inserirTag writes them, and
 * pesquisarTag reads them back as a char array. Both methods test the names in the same order, and
 * the getters and setters reach the same fields without a name.
 */
package br.com.tellevia.framework.mobile.gne.nfce.xml.classes;

import br.com.tellevia.framework.mobile.exception.TelleviaException;
import br.com.tellevia.framework.mobile.gne.Tags;

/**
 * Settings values of the group <PISALIQ>, keyed by CST, vBC, pPIS and vPIS. Error messages name the group <PISALIQ>.
 */
public class PisAliqAuxiliar extends Tags{

    /**
     * Package-private, so same-package code can set it without going through inserirTag.
     */
    String CST;
    String vBC;
    String pPIS;
    String vPIS;

    /**
     * Each field starts as "" so an unset tag reads back as a zero-length array.
     */
    public PisAliqAuxiliar(){
        CST = "";
        vBC = "";
        pPIS = "";
        vPIS = "";
    }

    public String getCST() {
        return CST;
    }

    public String getvBC() {
        return vBC;
    }

    public String getpPIS() {
        return pPIS;
    }

    public String getvPIS() {
        return vPIS;
    }

    @Override
    public void inserirTag(String tag, String content) {
        // Matching is exact and case sensitive, so "vbc" throws. A null tag throws
        // NullPointerException.
        if (tag.equals("CST")) {
            setCST(content);
        } else if (tag.equals("vBC")) {
            setvBC(content);
        } else if (tag.equals("pPIS")) {
            setpPIS(content);
        } else if (tag.equals("vPIS")) {
            setvPIS(content);
        } else {
            // Unknown names leave every field unchanged.
            throw new TelleviaException("Tag nao encontrada em <PISALIQ>");
        }
    }

    @Override
    public char[] pesquisarTag(String tag) {
        String retorno;
        if (tag.equals("CST")) {
            retorno = this.getCST();
        } else if (tag.equals("vBC")) {
            retorno = this.getvBC();
        } else if (tag.equals("pPIS")) {
            retorno = this.getpPIS();
        } else if (tag.equals("vPIS")) {
            retorno = this.getvPIS();
        } else {
            throw new TelleviaException("Tag nao encontrada em <PISALIQ>");
        }
        // Returns a new array per call. A null stored through a setter makes this throw
        // NullPointerException.
        return retorno.toCharArray();
    }

    public void setCST(String CST) {
        this.CST = CST;
    }

    public void setvBC(String vBC) {
        this.vBC = vBC;
    }

    public void setpPIS(String pPIS) {
        this.pPIS = pPIS;
    }

    public void setvPIS(String vPIS) {
        this.vPIS = vPIS;
    }
}
