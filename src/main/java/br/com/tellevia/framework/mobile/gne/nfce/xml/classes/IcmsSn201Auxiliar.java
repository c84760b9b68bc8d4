/*
 * Keeps the thirteen text values of one <ICMSSN201> group and exposes them by tag name as well as
 * through one getter and setter per field. inserirTag walks a chain of exact name comparisons and
 * hands the content to the matching setter. pesquisarTag walks the same names in the same order
 * and converts the matching getter's value to a char array. Both methods rely on the two chains
 * naming the same thirteen tags, so a tag added to one must be added to the other and given a
 * field, a constructor default and accessors. Unknown names end in TelleviaException.
 */
package br.com.tellevia.framework.mobile.gne.nfce.xml.classes;

import br.com.tellevia.framework.mobile.exception.TelleviaException;
import br.com.tellevia.framework.mobile.gne.Tags;

/**
 * Settings values of the group <ICMSSN201>, keyed by orig, CSOSN, modBCST, pMVAST, pRedBCST, vBCST, pICMSST, vICMSST, vBCFCPST, pFCPST, vFCPST, pCredSN and vCredICMSSN. Error messages name the group <ICMSSN201>.
 */
public class IcmsSn201Auxiliar extends Tags{

    /**
     * Package-private fields: code in the same package can read or assign them directly, outside
     * the tag methods.
     */
    String orig;
    String CSOSN;
    String modBCST;
    String pMVAST;
    String pRedBCST;
    String vBCST;
    String pICMSST;
    String vICMSST;
    String vBCFCPST;
    String pFCPST;
    String vFCPST;
    String pCredSN;
    String vCredICMSSN;

    /**
     * Each field starts as "" so an unset tag reads back as a zero-length array.
     */
    public IcmsSn201Auxiliar(){
        orig = "";
        CSOSN = "";
        modBCST = "";
        pMVAST = "";
        pRedBCST = "";
        vBCST = "";
        pICMSST = "";
        vICMSST = "";
        vBCFCPST = "";
        pFCPST = "";
        vFCPST = "";
        pCredSN = "";
        vCredICMSSN = "";
    }

    public String getorig() {
        return orig;
    }

    public String getCSOSN() {
        return CSOSN;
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

    public String getpCredSN() {
        return pCredSN;
    }

    public String getvCredICMSSN() {
        return vCredICMSSN;
    }

    @Override
    public void inserirTag(String tag, String content) {
        // Checks run top to bottom with String.equals, which is case-sensitive. For example,
        // "vBCST" reaches the sixth branch and calls setvBCST, while "VBCST" falls through all
        // thirteen and throws. A null tag throws NullPointerException at the first check.
        if (tag.equals("orig")) {
            setorig(content);
        } else if (tag.equals("CSOSN")) {
            setCSOSN(content);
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
        } else if (tag.equals("pCredSN")) {
            setpCredSN(content);
        } else if (tag.equals("vCredICMSSN")) {
            setvCredICMSSN(content);
        } else {
            // Reached only after all thirteen names fail, and no field has been changed at this
            // point.
            throw new TelleviaException("Tag nao encontrada em <ICMSSN201>");
        }
    }

    @Override
    public char[] pesquisarTag(String tag) {
        String retorno;
        // Mirrors the chain in inserirTag branch for branch, so a value stored under a name is
        // read back under the same name.
        if (tag.equals("orig")) {
            retorno = this.getorig();
        } else if (tag.equals("CSOSN")) {
            retorno = this.getCSOSN();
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
        } else if (tag.equals("pCredSN")) {
            retorno = this.getpCredSN();
        } else if (tag.equals("vCredICMSSN")) {
            retorno = this.getvCredICMSSN();
        } else {
            throw new TelleviaException("Tag nao encontrada em <ICMSSN201>");
        }
        // String.toCharArray returns a new array, so callers may change it freely. An unset tag
        // gives length 0, and a field set to null makes this call throw NullPointerException.
        return retorno.toCharArray();
    }

    /**
     * Setters store the reference as given, with no trimming, format check or null check;
     * inserirTag depends on them to fill the fields.
     */
    public void setorig(String orig) {
        this.orig = orig;
    }

    public void setCSOSN(String CSOSN) {
        this.CSOSN = CSOSN;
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

    public void setvBCFCPST(String vBCFCPST) {
        this.vBCFCPST = vBCFCPST;
    }

    public void setpFCPST(String pFCPST) {
        this.pFCPST = pFCPST;
    }

    public void setvFCPST(String vFCPST) {
        this.vFCPST = vFCPST;
    }

    public void setpCredSN(String pCredSN) {
        this.pCredSN = pCredSN;
    }

    public void setvCredICMSSN(String vCredICMSSN) {
        this.vCredICMSSN = vCredICMSSN;
    }
}
