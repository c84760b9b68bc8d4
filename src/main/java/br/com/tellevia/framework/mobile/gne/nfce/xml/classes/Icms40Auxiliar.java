/*
 * Keeps the four values of <ICMS40> as strings and lets a caller reach them by tag name.
 * inserirTag routes a name to its setter, and pesquisarTag routes the same names to the getters
 * and returns the value as a char array. Both paths share the same fields, so whatever inserirTag
 * or a setter stored last is what pesquisarTag returns, whatever the call order.
 */
package br.com.tellevia.framework.mobile.gne.nfce.xml.classes;

import br.com.tellevia.framework.mobile.exception.TelleviaException;
import br.com.tellevia.framework.mobile.gne.Tags;

/**
 * Settings values of the group <ICMS40>, keyed by orig, CST, vICMSDeson and motDesICMS. Error messages name the group <ICMS40>.
 */
public class Icms40Auxiliar extends Tags{

    String orig;
    String CST;
    String vICMSDeson;
    String motDesICMS;

    /**
     * Each field starts as "" so an unset tag reads back as a zero-length array.
     */
    public Icms40Auxiliar(){
        orig = "";
        CST = "";
        vICMSDeson = "";
        motDesICMS = "";
    }

    public String getorig() {
        return orig;
    }

    public String getCST() {
        return CST;
    }

    public String getvICMSDeson() {
        return vICMSDeson;
    }

    public String getmotDesICMS() {
        return motDesICMS;
    }

    @Override
    public void inserirTag(String tag, String content) {
        // Matching is exact and case-sensitive, so "cst" throws. A repeated tag overwrites the
        // earlier value, and a null tag throws NullPointerException from equals.
        if (tag.equals("orig")) {
            setorig(content);
        } else if (tag.equals("CST")) {
            setCST(content);
        } else if (tag.equals("vICMSDeson")) {
            setvICMSDeson(content);
        } else if (tag.equals("motDesICMS")) {
            setmotDesICMS(content);
        } else {
            throw new TelleviaException("Tag nao encontrada em <ICMS40>");
        }
    }

    @Override
    public char[] pesquisarTag(String tag) {
        String retorno;
        if (tag.equals("orig")) {
            retorno = this.getorig();
        } else if (tag.equals("CST")) {
            retorno = this.getCST();
        } else if (tag.equals("vICMSDeson")) {
            retorno = this.getvICMSDeson();
        } else if (tag.equals("motDesICMS")) {
            retorno = this.getmotDesICMS();
        } else {
            throw new TelleviaException("Tag nao encontrada em <ICMS40>");
        }
        // toCharArray builds a new array, so changing it leaves the field intact; vICMSDeson set
        // to "12.50" comes back as five chars.
        return retorno.toCharArray();
    }

    public void setorig(String orig) {
        this.orig = orig;
    }

    public void setCST(String CST) {
        this.CST = CST;
    }

    public void setvICMSDeson(String vICMSDeson) {
        this.vICMSDeson = vICMSDeson;
    }

    public void setmotDesICMS(String motDesICMS) {
        this.motDesICMS = motDesICMS;
    }
}
