/*
 * Stores the fifteen values of <ICMSPart> as strings and lets callers set or read each one by
 * typed accessor or by tag name. inserirTag resolves a name to its setter, and pesquisarTag
 * resolves the same name to its getter, returning a char array. Both go through one shared set of
 * fields, so the latest write is what any read sees. This group adds pBCOp and UFST but holds none
 * of the FCP tags or vICMSDeson, so names such as vFCP throw here although Icms70Auxiliar accepts
 * them.
 */
package br.com.tellevia.framework.mobile.gne.nfce.xml.classes;

import br.com.tellevia.framework.mobile.exception.TelleviaException;
import br.com.tellevia.framework.mobile.gne.Tags;

/**
 * Settings values of the group <ICMSPart>, keyed by orig, CST, modBC, vBC, pRedBC, pICMS, vICMS, modBCST, pMVAST, pRedBCST, vBCST, pICMSST, vICMSST, pBCOp and UFST. Error messages name the group <ICMSPart>.
 */
public class IcmsPartAuxiliar extends Tags{

    /**
     * Package access on the fields lets same-package code bypass both the setters and the name
     * dispatch.
     */
    String orig;
    String CST;
    String modBC;
    String vBC;
    String pRedBC;
    String pICMS;
    String vICMS;
    String modBCST;
    String pMVAST;
    String pRedBCST;
    String vBCST;
    String pICMSST;
    String vICMSST;
    /**
     * pBCOp and UFST are held only by this group among Icms40Auxiliar through Icms90Auxiliar.
     */
    String pBCOp;
    String UFST;

    /**
     * Each field starts as "" so an unset tag reads back as a zero-length array.
     */
    public IcmsPartAuxiliar(){
        orig = "";
        CST = "";
        modBC = "";
        vBC = "";
        pRedBC = "";
        pICMS = "";
        vICMS = "";
        modBCST = "";
        pMVAST = "";
        pRedBCST = "";
        vBCST = "";
        pICMSST = "";
        vICMSST = "";
        pBCOp = "";
        UFST = "";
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

    public String getpRedBC() {
        return pRedBC;
    }

    public String getpICMS() {
        return pICMS;
    }

    public String getvICMS() {
        return vICMS;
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

    public String getpBCOp() {
        return pBCOp;
    }

    public String getUFST() {
        return UFST;
    }

    @Override
    public void inserirTag(String tag, String content) {
        // Names are compared in order with exact, case-sensitive equals. Here vBC is tested before
        // pRedBC, unlike the ICMS51, ICMS70 and ICMS90 chains, which only changes how many
        // comparisons a lookup takes; "UFST", for example, needs fifteen. A null tag throws
        // NullPointerException, and a repeated tag keeps only its last content.
        if (tag.equals("orig")) {
            setorig(content);
        } else if (tag.equals("CST")) {
            setCST(content);
        } else if (tag.equals("modBC")) {
            setmodBC(content);
        } else if (tag.equals("vBC")) {
            setvBC(content);
        } else if (tag.equals("pRedBC")) {
            setpRedBC(content);
        } else if (tag.equals("pICMS")) {
            setpICMS(content);
        } else if (tag.equals("vICMS")) {
            setvICMS(content);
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
        } else if (tag.equals("pBCOp")) {
            setpBCOp(content);
        } else if (tag.equals("UFST")) {
            setUFST(content);
        } else {
            // Reached with every field unchanged whenever the name is not one of the fifteen,
            // including "" and "vFCP".
            throw new TelleviaException("Tag nao encontrada em <ICMSPart>");
        }
    }

    @Override
    public char[] pesquisarTag(String tag) {
        String retorno;
        // Uses the same fifteen names in the same order as inserirTag, so the two chains must be
        // edited together.
        if (tag.equals("orig")) {
            retorno = this.getorig();
        } else if (tag.equals("CST")) {
            retorno = this.getCST();
        } else if (tag.equals("modBC")) {
            retorno = this.getmodBC();
        } else if (tag.equals("vBC")) {
            retorno = this.getvBC();
        } else if (tag.equals("pRedBC")) {
            retorno = this.getpRedBC();
        } else if (tag.equals("pICMS")) {
            retorno = this.getpICMS();
        } else if (tag.equals("vICMS")) {
            retorno = this.getvICMS();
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
        } else if (tag.equals("pBCOp")) {
            retorno = this.getpBCOp();
        } else if (tag.equals("UFST")) {
            retorno = this.getUFST();
        } else {
            throw new TelleviaException("Tag nao encontrada em <ICMSPart>");
        }
        // toCharArray builds a fresh array per call, so changing it leaves pBCOp as stored; with
        // pBCOp set to "50.00" the result is a five-element array.
        return retorno.toCharArray();
    }

    /**
     * Setters take content as given, without checks. Storing null makes the getter return null and
     * makes pesquisarTag throw NullPointerException for that tag.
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

    public void setvBC(String vBC) {
        this.vBC = vBC;
    }

    public void setpRedBC(String pRedBC) {
        this.pRedBC = pRedBC;
    }

    public void setpICMS(String pICMS) {
        this.pICMS = pICMS;
    }

    public void setvICMS(String vICMS) {
        this.vICMS = vICMS;
    }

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

    public void setpBCOp(String pBCOp) {
        this.pBCOp = pBCOp;
    }

    /**
     * Setting "" resets UFST to its constructor value, so it reads back as a zero-length array.
     */
    public void setUFST(String UFST) {
        this.UFST = UFST;
    }
}
