/*
 * Holds the four text values of one <ICMSSN101> group so that callers can write and read them by
 * tag name. inserirTag routes a name to its setter and pesquisarTag routes it to its getter, so
 * both accept the same four names and share the fields. Any other name throws TelleviaException
 * and changes nothing.
 */
package br.com.tellevia.framework.mobile.gne.nfce.xml.classes;

import br.com.tellevia.framework.mobile.exception.TelleviaException;
import br.com.tellevia.framework.mobile.gne.Tags;

/**
 * Settings values of the group <ICMSSN101>, keyed by orig, CSOSN, pCredSN and vCredICMSSN. Error messages name the group <ICMSSN101>.
 */
public class IcmsSn101Auxiliar extends Tags{

    /**
     * Package-private, so same-package code can skip the tag dispatch.
     */
    String orig;
    String CSOSN;
    String pCredSN;
    String vCredICMSSN;

    /**
     * Each field starts as "" so an unset tag reads back as a zero-length array.
     */
    public IcmsSn101Auxiliar(){
        orig = "";
        CSOSN = "";
        pCredSN = "";
        vCredICMSSN = "";
    }

    public String getorig() {
        return orig;
    }

    public String getCSOSN() {
        return CSOSN;
    }

    public String getpCredSN() {
        return pCredSN;
    }

    public String getvCredICMSSN() {
        return vCredICMSSN;
    }

    @Override
    public void inserirTag(String tag, String content) {
        // Names match exactly and case-sensitively, so "Orig" is rejected. A later call with the
        // same name overwrites the value without any check.
        if (tag.equals("orig")) {
            setorig(content);
        } else if (tag.equals("CSOSN")) {
            setCSOSN(content);
        } else if (tag.equals("pCredSN")) {
            setpCredSN(content);
        } else if (tag.equals("vCredICMSSN")) {
            setvCredICMSSN(content);
        } else {
            throw new TelleviaException("Tag nao encontrada em <ICMSSN101>");
        }
    }

    @Override
    public char[] pesquisarTag(String tag) {
        String retorno;
        if (tag.equals("orig")) {
            retorno = this.getorig();
        } else if (tag.equals("CSOSN")) {
            retorno = this.getCSOSN();
        } else if (tag.equals("pCredSN")) {
            retorno = this.getpCredSN();
        } else if (tag.equals("vCredICMSSN")) {
            retorno = this.getvCredICMSSN();
        } else {
            throw new TelleviaException("Tag nao encontrada em <ICMSSN101>");
        }
        // toCharArray gives a fresh copy, so editing the result leaves the field intact. A field
        // set to null throws NullPointerException here.
        return retorno.toCharArray();
    }

    public void setorig(String orig) {
        this.orig = orig;
    }

    public void setCSOSN(String CSOSN) {
        this.CSOSN = CSOSN;
    }

    public void setpCredSN(String pCredSN) {
        this.pCredSN = pCredSN;
    }

    public void setvCredICMSSN(String vCredICMSSN) {
        this.vCredICMSSN = vCredICMSSN;
    }
}
