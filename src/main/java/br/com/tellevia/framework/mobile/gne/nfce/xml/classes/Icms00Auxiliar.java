/*
 * Holds the eight text values of the <ICMS00> group and lets callers reach them either through
 * typed getters and setters or by tag name through the inserirTag and pesquisarTag overrides of
 * Tags. Both overrides compare against the same eight literal names, matched exactly and
 * case-sensitively, and delegate to the matching accessor, so the two paths always see the same
 * field. Accessor names keep the field's leading lowercase letter, as in getorig and setvBC, and
 * callers must use those spellings. Values are stored and returned as given, with no parsing or
 * range check.
 */
package br.com.tellevia.framework.mobile.gne.nfce.xml.classes;

import br.com.tellevia.framework.mobile.exception.TelleviaException;
import br.com.tellevia.framework.mobile.gne.Tags;

/**
 * Settings values of the group <ICMS00>, keyed by orig, CST, modBC, vBC, pICMS, vICMS, pFCP and vFCP. Error messages name the group <ICMS00>.
 */
public class Icms00Auxiliar extends Tags{

    /**
     * These fields are package-private, so same-package code may bypass the setters and assign
     * them directly.
     */
    String orig;
    String CST;
    String modBC;
    String vBC;
    String pICMS;
    String vICMS;
    String pFCP;
    String vFCP;

    /**
     * Each field starts as "" so an unset tag reads back as a zero-length array.
     */
    public Icms00Auxiliar(){
        orig = "";
        CST = "";
        modBC = "";
        vBC = "";
        pICMS = "";
        vICMS = "";
        pFCP = "";
        vFCP = "";
    }

    public String getorig() {
        return orig;
    }

    public String getCST() {
        return CST;
    }

    public String getmodBC() {
        return modBC;
    }

    public String getvBC() {
        return vBC;
    }

    public String getpICMS() {
        return pICMS;
    }

    public String getvICMS() {
        return vICMS;
    }

    public String getpFCP() {
        return pFCP;
    }

    public String getvFCP() {
        return vFCP;
    }

    /**
     * Only one branch runs per call. A tag written twice keeps its last content, and a null
     * content is stored as is.
     */
    @Override
    public void inserirTag(String tag, String content) {
        if (tag.equals("orig")) {
            setorig(content);
        } else if (tag.equals("CST")) {
            setCST(content);
        } else if (tag.equals("modBC")) {
            setmodBC(content);
        } else if (tag.equals("vBC")) {
            setvBC(content);
        } else if (tag.equals("pICMS")) {
            setpICMS(content);
        } else if (tag.equals("vICMS")) {
            setvICMS(content);
        } else if (tag.equals("pFCP")) {
            setpFCP(content);
        } else if (tag.equals("vFCP")) {
            setvFCP(content);
        } else {
            throw new TelleviaException("Tag nao encontrada em <ICMS00>");
        }
    }

    /**
     * Unknown names throw before toCharArray is reached. A field holding null throws
     * NullPointerException there instead. Otherwise the caller gets a new array it may change
     * without affecting the stored value.
     */
    @Override
    public char[] pesquisarTag(String tag) {
        String retorno;
        if (tag.equals("orig")) {
            retorno = this.getorig();
        } else if (tag.equals("CST")) {
            retorno = this.getCST();
        } else if (tag.equals("modBC")) {
            retorno = this.getmodBC();
        } else if (tag.equals("vBC")) {
            retorno = this.getvBC();
        } else if (tag.equals("pICMS")) {
            retorno = this.getpICMS();
        } else if (tag.equals("vICMS")) {
            retorno = this.getvICMS();
        } else if (tag.equals("pFCP")) {
            retorno = this.getpFCP();
        } else if (tag.equals("vFCP")) {
            retorno = this.getvFCP();
        } else {
            throw new TelleviaException("Tag nao encontrada em <ICMS00>");
        }
        return retorno.toCharArray();
    }

    public void setorig(String orig) {
        this.orig = orig;
    }

    public void setCST(String CST) {
        this.CST = CST;
    }

    public void setmodBC(String modBC) {
        this.modBC = modBC;
    }

    public void setvBC(String vBC) {
        this.vBC = vBC;
    }

    public void setpICMS(String pICMS) {
        this.pICMS = pICMS;
    }

    public void setvICMS(String vICMS) {
        this.vICMS = vICMS;
    }

    public void setpFCP(String pFCP) {
        this.pFCP = pFCP;
    }

    public void setvFCP(String vFCP) {
        this.vFCP = vFCP;
    }
}
