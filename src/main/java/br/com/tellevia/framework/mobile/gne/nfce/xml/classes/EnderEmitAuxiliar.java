/*
 * Holds the seven text values of the <ENDEREMIT> group and exposes them two ways: typed getters
 * and setters, and the string-keyed inserirTag and pesquisarTag overrides of Tags that dispatch to
 * them. The two overrides share one list of seven tag names in the same order. A new field
 * therefore needs a branch in both methods and a default in the constructor, or lookups of it will
 * throw TelleviaException.
 */
package br.com.tellevia.framework.mobile.gne.nfce.xml.classes;

import br.com.tellevia.framework.mobile.exception.TelleviaException;
import br.com.tellevia.framework.mobile.gne.Tags;

/**
 * Settings values of the group <ENDEREMIT>, keyed by xLgr, Nro, xBairro, cMun, xMun, UF and CEP. Error messages name the group <ENDEREMIT>.
 */
public class EnderEmitAuxiliar extends Tags{

    /**
     * These fields are package-private, so same-package code can change a value without going
     * through inserirTag.
     */
    String xLgr;
    String Nro;
    String xBairro;
    String cMun;
    String xMun;
    String UF;
    String CEP;

    /**
     * Each field starts as "" so an unset tag reads back as a zero-length array.
     */
    public EnderEmitAuxiliar(){
        xLgr = "";
        Nro = "";
        xBairro = "";
        cMun = "";
        xMun = "";
        UF = "";
        CEP = "";
    }

    public String getxLgr() {
        return xLgr;
    }

    public String getNro() {
        return Nro;
    }

    public String getxBairro() {
        return xBairro;
    }

    public String getcMun() {
        return cMun;
    }

    public String getxMun() {
        return xMun;
    }

    public String getUF() {
        return UF;
    }

    public String getCEP() {
        return CEP;
    }

    /**
     * Example: inserirTag("UF", x) fails five comparisons and then calls setUF(x).
     * inserirTag("uf", x) matches none and throws.
     */
    @Override
    public void inserirTag(String tag, String content) {
        if (tag.equals("xLgr")) {
            setxLgr(content);
        } else if (tag.equals("Nro")) {
            setNro(content);
        } else if (tag.equals("xBairro")) {
            setxBairro(content);
        } else if (tag.equals("cMun")) {
            setcMun(content);
        } else if (tag.equals("xMun")) {
            setxMun(content);
        } else if (tag.equals("UF")) {
            setUF(content);
        } else if (tag.equals("CEP")) {
            setCEP(content);
        } else {
            throw new TelleviaException("Tag nao encontrada em <ENDEREMIT>");
        }
    }

    /**
     * Each call allocates a fresh char array from the stored String. If the field was set to null,
     * the call throws NullPointerException at toCharArray instead of TelleviaException.
     */
    @Override
    public char[] pesquisarTag(String tag) {
        String retorno;
        if (tag.equals("xLgr")) {
            retorno = this.getxLgr();
        } else if (tag.equals("Nro")) {
            retorno = this.getNro();
        } else if (tag.equals("xBairro")) {
            retorno = this.getxBairro();
        } else if (tag.equals("cMun")) {
            retorno = this.getcMun();
        } else if (tag.equals("xMun")) {
            retorno = this.getxMun();
        } else if (tag.equals("UF")) {
            retorno = this.getUF();
        } else if (tag.equals("CEP")) {
            retorno = this.getCEP();
        } else {
            throw new TelleviaException("Tag nao encontrada em <ENDEREMIT>");
        }
        return retorno.toCharArray();
    }

    public void setxLgr(String xLgr) {
        this.xLgr = xLgr;
    }

    public void setNro(String Nro) {
        this.Nro = Nro;
    }

    public void setxBairro(String xBairro) {
        this.xBairro = xBairro;
    }

    public void setcMun(String cMun) {
        this.cMun = cMun;
    }

    public void setxMun(String xMun) {
        this.xMun = xMun;
    }

    public void setUF(String UF) {
        this.UF = UF;
    }

    public void setCEP(String CEP) {
        this.CEP = CEP;
    }
}
