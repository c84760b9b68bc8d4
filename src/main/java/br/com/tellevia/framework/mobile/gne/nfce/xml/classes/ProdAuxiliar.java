/*
 * Routes eleven tag names, "cEAN", "cBarra", "cEANTrib", "cBarraTrib", "NCM", "CEST", "indEscala",
 * "CNPJFab", "cBenef", "CFOP" and "indTot", to eleven string fields. inserirTag and pesquisarTag
 * walk those names in the same order. inserirTag calls the matching setter, and pesquisarTag calls
 * the matching getter and returns a char array. The getters and setters also work on their own,
 * and no call order is required.
 */
package br.com.tellevia.framework.mobile.gne.nfce.xml.classes;

import br.com.tellevia.framework.mobile.exception.TelleviaException;
import br.com.tellevia.framework.mobile.gne.Tags;

/**
 * Settings values of the group <PROD>, keyed by cEAN, cBarra, cEANTrib, cBarraTrib, NCM, CEST, indEscala, CNPJFab, cBenef, CFOP and indTot. Error messages name the group <PROD>.
 */
public class ProdAuxiliar extends Tags{

    /**
     * Package-private, so same-package code can assign any of these directly, skipping the name
     * check and allowing null.
     */
    String cEAN;
    String cBarra;
    String cEANTrib;
    String cBarraTrib;
    String NCM;
    String CEST;
    String indEscala;
    String CNPJFab;
    String cBenef;
    String CFOP;
    String indTot;

    /**
     * Each field starts as "" so an unset tag reads back as a zero-length array.
     */
    public ProdAuxiliar(){
        cEAN = "";
        cBarra = "";
        cEANTrib = "";
        cBarraTrib = "";
        NCM = "";
        CEST = "";
        indEscala = "";
        CNPJFab = "";
        cBenef = "";
        CFOP = "";
        indTot = "";
    }

    public String getcEAN() {
        return cEAN;
    }

    public String getcBarra() {
        return cBarra;
    }

    public String getcEANTrib() {
        return cEANTrib;
    }

    public String getcBarraTrib() {
        return cBarraTrib;
    }

    public String getNCM() {
        return NCM;
    }

    public String getCEST() {
        return CEST;
    }

    public String getindEscala() {
        return indEscala;
    }

    public String getCNPJFab() {
        return CNPJFab;
    }

    public String getcBenef() {
        return cBenef;
    }

    public String getCFOP() {
        return CFOP;
    }

    public String getindTot() {
        return indTot;
    }

    @Override
    public void inserirTag(String tag, String content) {
        // The chain is linear: inserirTag("NCM", x) fails four equals calls before setting NCM,
        // and "indTot" or an unknown name costs all eleven. Names are case sensitive despite their
        // mixed forms, so "Ncm" or "cest" throws. A null tag throws NullPointerException at the
        // first equals.
        if (tag.equals("cEAN")) {
            setcEAN(content);
        } else if (tag.equals("cBarra")) {
            setcBarra(content);
        } else if (tag.equals("cEANTrib")) {
            setcEANTrib(content);
        } else if (tag.equals("cBarraTrib")) {
            setcBarraTrib(content);
        } else if (tag.equals("NCM")) {
            setNCM(content);
        } else if (tag.equals("CEST")) {
            setCEST(content);
        } else if (tag.equals("indEscala")) {
            setindEscala(content);
        } else if (tag.equals("CNPJFab")) {
            setCNPJFab(content);
        } else if (tag.equals("cBenef")) {
            setcBenef(content);
        } else if (tag.equals("CFOP")) {
            setCFOP(content);
        } else if (tag.equals("indTot")) {
            setindTot(content);
        } else {
            // An unknown name changes no field before this throw.
            throw new TelleviaException("Tag nao encontrada em <PROD>");
        }
    }

    @Override
    public char[] pesquisarTag(String tag) {
        String retorno;
        if (tag.equals("cEAN")) {
            retorno = this.getcEAN();
        } else if (tag.equals("cBarra")) {
            retorno = this.getcBarra();
        } else if (tag.equals("cEANTrib")) {
            retorno = this.getcEANTrib();
        } else if (tag.equals("cBarraTrib")) {
            retorno = this.getcBarraTrib();
        } else if (tag.equals("NCM")) {
            retorno = this.getNCM();
        } else if (tag.equals("CEST")) {
            retorno = this.getCEST();
        } else if (tag.equals("indEscala")) {
            retorno = this.getindEscala();
        } else if (tag.equals("CNPJFab")) {
            retorno = this.getCNPJFab();
        } else if (tag.equals("cBenef")) {
            retorno = this.getcBenef();
        } else if (tag.equals("CFOP")) {
            retorno = this.getCFOP();
        } else if (tag.equals("indTot")) {
            retorno = this.getindTot();
        } else {
            // The names accepted for writing and reading must stay identical. A name added above
            // without a branch here can be stored but not read back.
            throw new TelleviaException("Tag nao encontrada em <PROD>");
        }
        // Each call returns a new array, so callers may alter it. A null field makes this throw
        // NullPointerException.
        return retorno.toCharArray();
    }

    /**
     * The last write wins: setting "a" then "b" leaves "b".
     */
    public void setcEAN(String cEAN) {
        this.cEAN = cEAN;
    }

    public void setcBarra(String cBarra) {
        this.cBarra = cBarra;
    }

    public void setcEANTrib(String cEANTrib) {
        this.cEANTrib = cEANTrib;
    }

    public void setcBarraTrib(String cBarraTrib) {
        this.cBarraTrib = cBarraTrib;
    }

    public void setNCM(String NCM) {
        this.NCM = NCM;
    }

    public void setCEST(String CEST) {
        this.CEST = CEST;
    }

    public void setindEscala(String indEscala) {
        this.indEscala = indEscala;
    }

    public void setCNPJFab(String CNPJFab) {
        this.CNPJFab = CNPJFab;
    }

    public void setcBenef(String cBenef) {
        this.cBenef = cBenef;
    }

    public void setCFOP(String CFOP) {
        this.CFOP = CFOP;
    }

    /**
     * Stores content as given, with no null check.
     */
    public void setindTot(String indTot) {
        this.indTot = indTot;
    }
}
