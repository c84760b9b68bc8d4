/*
 * Keeps the fifteen text values of one <ICMSST> group and lets callers store and read them by tag
 * name. inserirTag runs a chain of String.equals checks and passes the content to the matching
 * setter; pesquisarTag runs the same chain and returns the matching getter's value as a char
 * array. Its second tag is CST, not CSOSN, so passing "CSOSN" here throws TelleviaException, as
 * does any other name outside the fifteen. Values are stored as given, with no parsing or checks.
 */
package br.com.tellevia.framework.mobile.gne.nfce.xml.classes;

import br.com.tellevia.framework.mobile.exception.TelleviaException;
import br.com.tellevia.framework.mobile.gne.Tags;

/**
 * Settings values of the group <ICMSST>, keyed by orig, CST, vBCSTRet, pST, vICMSSubstituto, vICMSSTRet, vBCFCPSTRet, pFCPSTRet, vFCPSTRet, pRedBCEfet, vBCEfet, pICMSEfet, vICMSEfet, vBCSTDest and vICMSSTDest. Error messages name the group <ICMSST>.
 */
public class IcmsStAuxiliar extends Tags{

    /**
     * Package-private, so same-package code can reach these fields without the tag methods.
     */
    String orig;
    /**
     * Unlike the ICMSSN classes, which hold CSOSN at this position, this group stores CST under
     * the tag "CST".
     */
    String CST;
    String vBCSTRet;
    String pST;
    String vICMSSubstituto;
    String vICMSSTRet;
    String vBCFCPSTRet;
    String pFCPSTRet;
    String vFCPSTRet;
    String pRedBCEfet;
    String vBCEfet;
    String pICMSEfet;
    String vICMSEfet;
    /**
     * Apart from CST, vBCSTDest and vICMSSTDest are the two names this group has beyond those of
     * <ICMSSN500>; they come last in both tag chains.
     */
    String vBCSTDest;
    String vICMSSTDest;

    /**
     * Each field starts as "" so an unset tag reads back as a zero-length array.
     */
    public IcmsStAuxiliar(){
        orig = "";
        CST = "";
        vBCSTRet = "";
        pST = "";
        vICMSSubstituto = "";
        vICMSSTRet = "";
        vBCFCPSTRet = "";
        pFCPSTRet = "";
        vFCPSTRet = "";
        pRedBCEfet = "";
        vBCEfet = "";
        pICMSEfet = "";
        vICMSEfet = "";
        vBCSTDest = "";
        vICMSSTDest = "";
    }

    /**
     * Getters return the stored String itself; pesquisarTag returns a char array copy instead.
     */
    public String getorig() {
        return orig;
    }

    public String getCST() {
        return CST;
    }

    public String getvBCSTRet() {
        return vBCSTRet;
    }

    public String getpST() {
        return pST;
    }

    public String getvICMSSubstituto() {
        return vICMSSubstituto;
    }

    public String getvICMSSTRet() {
        return vICMSSTRet;
    }

    public String getvBCFCPSTRet() {
        return vBCFCPSTRet;
    }

    public String getpFCPSTRet() {
        return pFCPSTRet;
    }

    public String getvFCPSTRet() {
        return vFCPSTRet;
    }

    public String getpRedBCEfet() {
        return pRedBCEfet;
    }

    public String getvBCEfet() {
        return vBCEfet;
    }

    public String getpICMSEfet() {
        return pICMSEfet;
    }

    public String getvICMSEfet() {
        return vICMSEfet;
    }

    public String getvBCSTDest() {
        return vBCSTDest;
    }

    public String getvICMSSTDest() {
        return vICMSSTDest;
    }

    @Override
    public void inserirTag(String tag, String content) {
        // Matching is exact and case-sensitive: "vICMSSTDest" reaches the fifteenth branch after
        // fourteen failed comparisons, while "vicmsstdest" fails all fifteen and throws. A null
        // tag throws NullPointerException on this first test.
        if (tag.equals("orig")) {
            setorig(content);
        } else if (tag.equals("CST")) {
            setCST(content);
        } else if (tag.equals("vBCSTRet")) {
            setvBCSTRet(content);
        } else if (tag.equals("pST")) {
            setpST(content);
        } else if (tag.equals("vICMSSubstituto")) {
            setvICMSSubstituto(content);
        } else if (tag.equals("vICMSSTRet")) {
            setvICMSSTRet(content);
        } else if (tag.equals("vBCFCPSTRet")) {
            setvBCFCPSTRet(content);
        } else if (tag.equals("pFCPSTRet")) {
            setpFCPSTRet(content);
        } else if (tag.equals("vFCPSTRet")) {
            setvFCPSTRet(content);
        } else if (tag.equals("pRedBCEfet")) {
            setpRedBCEfet(content);
        } else if (tag.equals("vBCEfet")) {
            setvBCEfet(content);
        } else if (tag.equals("pICMSEfet")) {
            setpICMSEfet(content);
        } else if (tag.equals("vICMSEfet")) {
            setvICMSEfet(content);
        } else if (tag.equals("vBCSTDest")) {
            setvBCSTDest(content);
        } else if (tag.equals("vICMSSTDest")) {
            setvICMSSTDest(content);
        } else {
            // Reached only when no name matched, so no field has been changed.
            throw new TelleviaException("Tag nao encontrada em <ICMSST>");
        }
    }

    @Override
    public char[] pesquisarTag(String tag) {
        // Every branch below assigns it or throws, so it is never read unset.
        String retorno;
        // Mirrors inserirTag name for name and in order, so a tag accepted there can always be
        // read here.
        if (tag.equals("orig")) {
            retorno = this.getorig();
        } else if (tag.equals("CST")) {
            retorno = this.getCST();
        } else if (tag.equals("vBCSTRet")) {
            retorno = this.getvBCSTRet();
        } else if (tag.equals("pST")) {
            retorno = this.getpST();
        } else if (tag.equals("vICMSSubstituto")) {
            retorno = this.getvICMSSubstituto();
        } else if (tag.equals("vICMSSTRet")) {
            retorno = this.getvICMSSTRet();
        } else if (tag.equals("vBCFCPSTRet")) {
            retorno = this.getvBCFCPSTRet();
        } else if (tag.equals("pFCPSTRet")) {
            retorno = this.getpFCPSTRet();
        } else if (tag.equals("vFCPSTRet")) {
            retorno = this.getvFCPSTRet();
        } else if (tag.equals("pRedBCEfet")) {
            retorno = this.getpRedBCEfet();
        } else if (tag.equals("vBCEfet")) {
            retorno = this.getvBCEfet();
        } else if (tag.equals("pICMSEfet")) {
            retorno = this.getpICMSEfet();
        } else if (tag.equals("vICMSEfet")) {
            retorno = this.getvICMSEfet();
        } else if (tag.equals("vBCSTDest")) {
            retorno = this.getvBCSTDest();
        } else if (tag.equals("vICMSSTDest")) {
            retorno = this.getvICMSSTDest();
        } else {
            throw new TelleviaException("Tag nao encontrada em <ICMSST>");
        }
        // Returns a new array each time, so changing it leaves the field as is. An untouched field
        // gives a zero-length array, and a field set to null throws NullPointerException here.
        return retorno.toCharArray();
    }

    /**
     * Setters overwrite the field with the given reference and check nothing, so a repeated tag
     * keeps only its last value.
     */
    public void setorig(String orig) {
        this.orig = orig;
    }

    public void setCST(String CST) {
        this.CST = CST;
    }

    public void setvBCSTRet(String vBCSTRet) {
        this.vBCSTRet = vBCSTRet;
    }

    public void setpST(String pST) {
        this.pST = pST;
    }

    public void setvICMSSubstituto(String vICMSSubstituto) {
        this.vICMSSubstituto = vICMSSubstituto;
    }

    public void setvICMSSTRet(String vICMSSTRet) {
        this.vICMSSTRet = vICMSSTRet;
    }

    public void setvBCFCPSTRet(String vBCFCPSTRet) {
        this.vBCFCPSTRet = vBCFCPSTRet;
    }

    public void setpFCPSTRet(String pFCPSTRet) {
        this.pFCPSTRet = pFCPSTRet;
    }

    public void setvFCPSTRet(String vFCPSTRet) {
        this.vFCPSTRet = vFCPSTRet;
    }

    public void setpRedBCEfet(String pRedBCEfet) {
        this.pRedBCEfet = pRedBCEfet;
    }

    public void setvBCEfet(String vBCEfet) {
        this.vBCEfet = vBCEfet;
    }

    public void setpICMSEfet(String pICMSEfet) {
        this.pICMSEfet = pICMSEfet;
    }

    public void setvICMSEfet(String vICMSEfet) {
        this.vICMSEfet = vICMSEfet;
    }

    public void setvBCSTDest(String vBCSTDest) {
        this.vBCSTDest = vBCSTDest;
    }

    public void setvICMSSTDest(String vICMSSTDest) {
        this.vICMSSTDest = vICMSSTDest;
    }
}
