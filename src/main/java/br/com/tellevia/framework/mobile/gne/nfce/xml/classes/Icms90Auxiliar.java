/*
 * Holds the twenty-one values of <ICMS90> as strings, reachable both through typed accessors and
 * by tag name. inserirTag looks up a name and calls the setter it belongs to; pesquisarTag looks
 * up the same name, calls the getter and returns the text as a char array. Because every route
 * shares one set of fields, the last value written is the one read, and calls may come in any
 * order. The accepted names and their order match Icms70Auxiliar exactly, and only the group named
 * in the exception text differs.
 */
package br.com.tellevia.framework.mobile.gne.nfce.xml.classes;

import br.com.tellevia.framework.mobile.exception.TelleviaException;
import br.com.tellevia.framework.mobile.gne.Tags;

/**
 * Settings values of the group <ICMS90>, keyed by orig, CST, modBC, pRedBC, vBC, pICMS, vICMS, vBCFCP, pFCP, vFCP, modBCST, pMVAST, pRedBCST, vBCST, pICMSST, vICMSST, vBCFCPST, pFCPST, vFCPST, vICMSDeson and motDesICMS. Error messages name the group <ICMS90>.
 */
public class Icms90Auxiliar extends Tags{

    /**
     * Fields are package-private, so same-package code can change them directly, skipping the
     * setters and the name dispatch.
     */
    String orig;
    String CST;
    String modBC;
    String pRedBC;
    String vBC;
    String pICMS;
    String vICMS;
    String vBCFCP;
    String pFCP;
    String vFCP;
    /**
     * modBCST through vFCPST form a second run of values next to modBC through vFCP. None is
     * computed from another; each is only stored and read back.
     */
    String modBCST;
    String pMVAST;
    String pRedBCST;
    String vBCST;
    String pICMSST;
    String vICMSST;
    String vBCFCPST;
    String pFCPST;
    String vFCPST;
    /**
     * Unlike <ICMS51> and <ICMSPart>, this group also holds vICMSDeson and motDesICMS.
     */
    String vICMSDeson;
    String motDesICMS;

    /**
     * Each field starts as "" so an unset tag reads back as a zero-length array.
     */
    public Icms90Auxiliar(){
        orig = "";
        CST = "";
        modBC = "";
        pRedBC = "";
        vBC = "";
        pICMS = "";
        vICMS = "";
        vBCFCP = "";
        pFCP = "";
        vFCP = "";
        modBCST = "";
        pMVAST = "";
        pRedBCST = "";
        vBCST = "";
        pICMSST = "";
        vICMSST = "";
        vBCFCPST = "";
        pFCPST = "";
        vFCPST = "";
        vICMSDeson = "";
        motDesICMS = "";
    }

    /**
     * Each getter hands back the stored reference unchanged: "" before any write, or null if null
     * was stored.
     */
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

    public String getmodBCST() {
        return modBCST;
    }

    public String getpMVAST() {
        return pMVAST;
    }

    public String getpRedBCST() {
        return pRedBCST;
    }

    public String getvBCST() {
        return vBCST;
    }

    public String getpICMSST() {
        return pICMSST;
    }

    public String getvICMSST() {
        return vICMSST;
    }

    public String getvBCFCPST() {
        return vBCFCPST;
    }

    public String getpFCPST() {
        return pFCPST;
    }

    public String getvFCPST() {
        return vFCPST;
    }

    public String getvICMSDeson() {
        return vICMSDeson;
    }

    public String getmotDesICMS() {
        return motDesICMS;
    }

    @Override
    public void inserirTag(String tag, String content) {
        // Names are tested in sequence with exact, case-sensitive equals, so "VBC" is rejected.
        // "vBC" matches at the fifth test, while an unknown name fails all twenty-one before the
        // throw. A null tag throws NullPointerException immediately, and writing the same tag
        // again replaces the previous content.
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
        } else if (tag.equals("vICMS")) {
            setvICMS(content);
        } else if (tag.equals("vBCFCP")) {
            setvBCFCP(content);
        } else if (tag.equals("pFCP")) {
            setpFCP(content);
        } else if (tag.equals("vFCP")) {
            setvFCP(content);
        } else if (tag.equals("modBCST")) {
            setmodBCST(content);
        } else if (tag.equals("pMVAST")) {
            setpMVAST(content);
        } else if (tag.equals("pRedBCST")) {
            setpRedBCST(content);
        } else if (tag.equals("vBCST")) {
            setvBCST(content);
        } else if (tag.equals("pICMSST")) {
            setpICMSST(content);
        } else if (tag.equals("vICMSST")) {
            setvICMSST(content);
        } else if (tag.equals("vBCFCPST")) {
            setvBCFCPST(content);
        } else if (tag.equals("pFCPST")) {
            setpFCPST(content);
        } else if (tag.equals("vFCPST")) {
            setvFCPST(content);
        } else if (tag.equals("vICMSDeson")) {
            setvICMSDeson(content);
        } else if (tag.equals("motDesICMS")) {
            setmotDesICMS(content);
        } else {
            // No field is touched on this path, so a rejected call leaves all stored values as
            // they were.
            throw new TelleviaException("Tag nao encontrada em <ICMS90>");
        }
    }

    @Override
    public char[] pesquisarTag(String tag) {
        // retorno is assigned on every branch that does not throw, so it is never read unset.
        String retorno;
        // The lookup repeats inserirTag's names in the same order, so the two chains must change
        // together; a tag present in only one would be writable but not readable, or the reverse.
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
        } else if (tag.equals("vICMS")) {
            retorno = this.getvICMS();
        } else if (tag.equals("vBCFCP")) {
            retorno = this.getvBCFCP();
        } else if (tag.equals("pFCP")) {
            retorno = this.getpFCP();
        } else if (tag.equals("vFCP")) {
            retorno = this.getvFCP();
        } else if (tag.equals("modBCST")) {
            retorno = this.getmodBCST();
        } else if (tag.equals("pMVAST")) {
            retorno = this.getpMVAST();
        } else if (tag.equals("pRedBCST")) {
            retorno = this.getpRedBCST();
        } else if (tag.equals("vBCST")) {
            retorno = this.getvBCST();
        } else if (tag.equals("pICMSST")) {
            retorno = this.getpICMSST();
        } else if (tag.equals("vICMSST")) {
            retorno = this.getvICMSST();
        } else if (tag.equals("vBCFCPST")) {
            retorno = this.getvBCFCPST();
        } else if (tag.equals("pFCPST")) {
            retorno = this.getpFCPST();
        } else if (tag.equals("vFCPST")) {
            retorno = this.getvFCPST();
        } else if (tag.equals("vICMSDeson")) {
            retorno = this.getvICMSDeson();
        } else if (tag.equals("motDesICMS")) {
            retorno = this.getmotDesICMS();
        } else {
            throw new TelleviaException("Tag nao encontrada em <ICMS90>");
        }
        // The returned array is newly allocated, so writing into it does not reach the field; with
        // pICMSST set to "12" the caller gets two chars.
        return retorno.toCharArray();
    }

    /**
     * Setters store content as given, with no trimming, parsing or null check.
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

    /**
     * After setmodBCST(null), getmodBCST returns null while pesquisarTag("modBCST") throws
     * NullPointerException when it calls toCharArray.
     */
    public void setmodBCST(String modBCST) {
        this.modBCST = modBCST;
    }

    public void setpMVAST(String pMVAST) {
        this.pMVAST = pMVAST;
    }

    public void setpRedBCST(String pRedBCST) {
        this.pRedBCST = pRedBCST;
    }

    public void setvBCST(String vBCST) {
        this.vBCST = vBCST;
    }

    public void setpICMSST(String pICMSST) {
        this.pICMSST = pICMSST;
    }

    public void setvICMSST(String vICMSST) {
        this.vICMSST = vICMSST;
    }

    public void setvBCFCPST(String vBCFCPST) {
        this.vBCFCPST = vBCFCPST;
    }

    public void setpFCPST(String pFCPST) {
        this.pFCPST = pFCPST;
    }

    public void setvFCPST(String vFCPST) {
        this.vFCPST = vFCPST;
    }

    public void setvICMSDeson(String vICMSDeson) {
        this.vICMSDeson = vICMSDeson;
    }

    /**
     * Passing "" restores the constructor state for motDesICMS, and pesquisarTag then returns a
     * zero-length array.
     */
    public void setmotDesICMS(String motDesICMS) {
        this.motDesICMS = motDesICMS;
    }
}
