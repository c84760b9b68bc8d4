/*
 * Dispatches the tag names "NProc", "IndProc" and "tpAto" to their getters and setters. Text
 * stored by inserirTag comes back from pesquisarTag as a char array.
 */
package br.com.tellevia.framework.mobile.gne.nfce.xml.classes;

import br.com.tellevia.framework.mobile.exception.TelleviaException;
import br.com.tellevia.framework.mobile.gne.Tags;

/**
 * Settings values of the group <PROCREF>, keyed by NProc, IndProc and tpAto. Error messages name the group <PROCREF>.
 */
public class PROCREF extends Tags{

    /**
     * These fields are package-private, so code in this package can assign them directly,
     * bypassing inserirTag, including to null.
     */
    String NProc;
    String IndProc;
    String tpAto;

    /**
     * Each field starts as "" so an unset tag reads back as a zero-length array.
     */
    public PROCREF(){
        NProc = "";
        IndProc = "";
        tpAto = "";
    }

    public String getNProc() {
        return NProc;
    }

    public String getIndProc() {
        return IndProc;
    }

    public String gettpAto() {
        return tpAto;
    }

    @Override
    public void inserirTag(String tag, String content) {
        // Names must match exactly in case, so "nproc" or "TPATO" throw. A null tag throws
        // NullPointerException from equals.
        if (tag.equals("NProc")) {
            setNProc(content);
        } else if (tag.equals("IndProc")) {
            setIndProc(content);
        } else if (tag.equals("tpAto")) {
            settpAto(content);
        } else {
            // An unknown name changes nothing before this throw.
            throw new TelleviaException("Tag nao encontrada em <PROCREF>");
        }
    }

    @Override
    public char[] pesquisarTag(String tag) {
        String retorno;
        if (tag.equals("NProc")) {
            retorno = this.getNProc();
        } else if (tag.equals("IndProc")) {
            retorno = this.getIndProc();
        } else if (tag.equals("tpAto")) {
            retorno = this.gettpAto();
        } else {
            throw new TelleviaException("Tag nao encontrada em <PROCREF>");
        }
        // Builds a new array per call. A null field makes toCharArray throw NullPointerException.
        return retorno.toCharArray();
    }

    public void setNProc(String NProc) {
        this.NProc = NProc;
    }

    public void setIndProc(String IndProc) {
        this.IndProc = IndProc;
    }

    public void settpAto(String tpAto) {
        this.tpAto = tpAto;
    }
}
