/*
 * Stores the thirteen values of <ICMS51> as strings and gives two ways in by name. inserirTag
 * sends a tag name to the matching setter, and pesquisarTag sends the same name to the matching
 * getter and returns a char array. The typed getters and setters and the two dispatchers all read
 * and write the same fields, so a value set one way is seen the other way. Unset values stay the
 * empty strings from the constructor, and no call order is required.
 */
package br.com.tellevia.framework.mobile.gne.nfce.xml.classes;

import br.com.tellevia.framework.mobile.exception.TelleviaException;
import br.com.tellevia.framework.mobile.gne.Tags;

/**
 * Settings values of the group <ICMS51>, keyed by orig, CST, modBC, pRedBC, vBC, pICMS, vICMSOp, pDif, vICMSDif, vICMS, vBCFCP, pFCP and vFCP. Error messages name the group <ICMS51>.
 */
public class Icms51Auxiliar extends Tags{

    /**
     * The fields have package access, so code in this package can read or overwrite them directly,
     * skipping both the setters and the tag-name check.
     */
    String orig;
    String CST;
    String modBC;
    String pRedBC;
    String vBC;
    String pICMS;
    String vICMSOp;
    String pDif;
    String vICMSDif;
    String vICMS;
    String vBCFCP;
    String pFCP;
    String vFCP;

    /**
     * Each field starts as "" so an unset tag reads back as a zero-length array.
     */
    public Icms51Auxiliar(){
        orig = "";
        CST = "";
        modBC = "";
        pRedBC = "";
        vBC = "";
        pICMS = "";
        vICMSOp = "";
        pDif = "";
        vICMSDif = "";
        vICMS = "";
        vBCFCP = "";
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

    public String getpRedBC() {
        return pRedBC;
    }

    public String getvBC() {
        return vBC;
    }

    public String getpICMS() {
        return pICMS;
    }

    public String getvICMSOp() {
        return vICMSOp;
    }

    public String getpDif() {
        return pDif;
    }

    public String getvICMSDif() {
        return vICMSDif;
    }

    public String getvICMS() {
        return vICMS;
    }

    public String getvBCFCP() {
        return vBCFCP;
    }

    public String getpFCP() {
        return pFCP;
    }

    public String getvFCP() {
        return vFCP;
    }

    @Override
    public void inserirTag(String tag, String content) {
        // Each name is compared in turn with String.equals, so "vFCP", the last branch, costs
        // thirteen comparisons. Names must match exactly, a repeated tag keeps only its latest
        // content, and a null tag throws NullPointerException.
        if (tag.equals("orig")) {
            setorig(content);
        } else if (tag.equals("CST")) {
            setCST(content);
        } else if (tag.equals("modBC")) {
            setmodBC(content);
        } else if (tag.equals("pRedBC")) {
            setpRedBC(content);
        } else if (tag.equals("vBC")) {
            setvBC(content);
        } else if (tag.equals("pICMS")) {
            setpICMS(content);
        } else if (tag.equals("vICMSOp")) {
            setvICMSOp(content);
        } else if (tag.equals("pDif")) {
            setpDif(content);
        } else if (tag.equals("vICMSDif")) {
            setvICMSDif(content);
        } else if (tag.equals("vICMS")) {
            setvICMS(content);
        } else if (tag.equals("vBCFCP")) {
            setvBCFCP(content);
        } else if (tag.equals("pFCP")) {
            setpFCP(content);
        } else if (tag.equals("vFCP")) {
            setvFCP(content);
        } else {
            // Reached only when none of the thirteen names match, for example "vBCST", which this
            // group does not hold; no field changes before the throw.
            throw new TelleviaException("Tag nao encontrada em <ICMS51>");
        }
    }

    @Override
    public char[] pesquisarTag(String tag) {
        String retorno;
        // Uses the same names in the same order as inserirTag, so any name inserirTag accepts can
        // be read back here and any other name throws.
        if (tag.equals("orig")) {
            retorno = this.getorig();
        } else if (tag.equals("CST")) {
            retorno = this.getCST();
        } else if (tag.equals("modBC")) {
            retorno = this.getmodBC();
        } else if (tag.equals("pRedBC")) {
            retorno = this.getpRedBC();
        } else if (tag.equals("vBC")) {
            retorno = this.getvBC();
        } else if (tag.equals("pICMS")) {
            retorno = this.getpICMS();
        } else if (tag.equals("vICMSOp")) {
            retorno = this.getvICMSOp();
        } else if (tag.equals("pDif")) {
            retorno = this.getpDif();
        } else if (tag.equals("vICMSDif")) {
            retorno = this.getvICMSDif();
        } else if (tag.equals("vICMS")) {
            retorno = this.getvICMS();
        } else if (tag.equals("vBCFCP")) {
            retorno = this.getvBCFCP();
        } else if (tag.equals("pFCP")) {
            retorno = this.getpFCP();
        } else if (tag.equals("vFCP")) {
            retorno = this.getvFCP();
        } else {
            throw new TelleviaException("Tag nao encontrada em <ICMS51>");
        }
        // A fresh array comes back on each call, so editing it never alters the stored string;
        // after inserirTag("pDif", "") this returns a zero-length array again.
        return retorno.toCharArray();
    }

    /**
     * Setters store the reference unchecked. A null here makes pesquisarTag throw
     * NullPointerException for that tag, while the getter just returns null.
     */
    public void setorig(String orig) {
        this.orig = orig;
    }

    public void setCST(String CST) {
        this.CST = CST;
    }

    public void setmodBC(String modBC) {
        this.modBC = modBC;
    }

    public void setpRedBC(String pRedBC) {
        this.pRedBC = pRedBC;
    }

    public void setvBC(String vBC) {
        this.vBC = vBC;
    }

    public void setpICMS(String pICMS) {
        this.pICMS = pICMS;
    }

    public void setvICMSOp(String vICMSOp) {
        this.vICMSOp = vICMSOp;
    }

    public void setpDif(String pDif) {
        this.pDif = pDif;
    }

    public void setvICMSDif(String vICMSDif) {
        this.vICMSDif = vICMSDif;
    }

    public void setvICMS(String vICMS) {
        this.vICMS = vICMS;
    }

    public void setvBCFCP(String vBCFCP) {
        this.vBCFCP = vBCFCP;
    }

    public void setpFCP(String pFCP) {
        this.pFCP = pFCP;
    }

    public void setvFCP(String vFCP) {
        this.vFCP = vFCP;
    }
}
