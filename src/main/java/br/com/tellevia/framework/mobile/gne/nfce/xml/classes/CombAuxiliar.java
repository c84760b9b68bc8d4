/*
 * Keeps the nine values of the COMB settings group as plain strings and reaches them by tag name:
 * inserirTag sends a name to its setter and pesquisarTag sends it to its getter. The two chains
 * must keep the same nine names for a stored value to be readable back. Values arrive as text
 * through inserirTag, the call Op_XmlAuxiliar.lerXmlAuxiliar makes on each Tags holder for every
 * tag present in the file.
 */
package br.com.tellevia.framework.mobile.gne.nfce.xml.classes;

import br.com.tellevia.framework.mobile.exception.TelleviaException;
import br.com.tellevia.framework.mobile.gne.Tags;

/**
 * Settings values of the group <COMB>, keyed by cProdANP, descANP, pGLP, pGNn, pGNi, vPart, CODIF, qTemp and UFCons. Error messages name the group <COMB>.
 */
public class CombAuxiliar extends Tags{

    String cProdANP;
    String descANP;
    String pGLP;
    String pGNn;
    String pGNi;
    String vPart;
    String CODIF;
    String qTemp;
    String UFCons;

    /**
     * Each field starts as "" so an unset tag reads back as a zero-length array.
     */
    public CombAuxiliar(){
        cProdANP = "";
        descANP = "";
        pGLP = "";
        pGNn = "";
        pGNi = "";
        vPart = "";
        CODIF = "";
        qTemp = "";
        UFCons = "";
    }

    public String getcProdANP() {
        return cProdANP;
    }

    public String getdescANP() {
        return descANP;
    }

    public String getpGLP() {
        return pGLP;
    }

    public String getpGNn() {
        return pGNn;
    }

    public String getpGNi() {
        return pGNi;
    }

    public String getvPart() {
        return vPart;
    }

    public String getCODIF() {
        return CODIF;
    }

    public String getqTemp() {
        return qTemp;
    }

    public String getUFCons() {
        return UFCons;
    }

    /**
     * Matching is exact and case-sensitive, so "codif" or "ufcons" falls through to the exception,
     * which lerXmlAuxiliar catches so the field keeps its value. The checks run in declaration
     * order and the first equal name wins. Content is stored as given: numbers such as pGLP or
     * qTemp stay text, with no parsing or range check.
     */
    @Override
    public void inserirTag(String tag, String content) {
        if (tag.equals("cProdANP")) {
            setcProdANP(content);
        } else if (tag.equals("descANP")) {
            setdescANP(content);
        } else if (tag.equals("pGLP")) {
            setpGLP(content);
        } else if (tag.equals("pGNn")) {
            setpGNn(content);
        } else if (tag.equals("pGNi")) {
            setpGNi(content);
        } else if (tag.equals("vPart")) {
            setvPart(content);
        } else if (tag.equals("CODIF")) {
            setCODIF(content);
        } else if (tag.equals("qTemp")) {
            setqTemp(content);
        } else if (tag.equals("UFCons")) {
            setUFCons(content);
        } else {
            throw new TelleviaException("Tag nao encontrada em <COMB>");
        }
    }

    /**
     * An unknown name throws instead of returning an empty array, so a missing tag is told apart
     * from one whose value is "".
     */
    @Override
    public char[] pesquisarTag(String tag) {
        String retorno;
        if (tag.equals("cProdANP")) {
            retorno = this.getcProdANP();
        } else if (tag.equals("descANP")) {
            retorno = this.getdescANP();
        } else if (tag.equals("pGLP")) {
            retorno = this.getpGLP();
        } else if (tag.equals("pGNn")) {
            retorno = this.getpGNn();
        } else if (tag.equals("pGNi")) {
            retorno = this.getpGNi();
        } else if (tag.equals("vPart")) {
            retorno = this.getvPart();
        } else if (tag.equals("CODIF")) {
            retorno = this.getCODIF();
        } else if (tag.equals("qTemp")) {
            retorno = this.getqTemp();
        } else if (tag.equals("UFCons")) {
            retorno = this.getUFCons();
        } else {
            throw new TelleviaException("Tag nao encontrada em <COMB>");
        }
        // toCharArray builds a new array on each call, so editing the result leaves the stored
        // string unchanged.
        return retorno.toCharArray();
    }

    /**
     * Setters replace the value outright; a null passed here would make pesquisarTag fail on
     * toCharArray.
     */
    public void setcProdANP(String cProdANP) {
        this.cProdANP = cProdANP;
    }

    public void setdescANP(String descANP) {
        this.descANP = descANP;
    }

    public void setpGLP(String pGLP) {
        this.pGLP = pGLP;
    }

    public void setpGNn(String pGNn) {
        this.pGNn = pGNn;
    }

    public void setpGNi(String pGNi) {
        this.pGNi = pGNi;
    }

    public void setvPart(String vPart) {
        this.vPart = vPart;
    }

    public void setCODIF(String CODIF) {
        this.CODIF = CODIF;
    }

    public void setqTemp(String qTemp) {
        this.qTemp = qTemp;
    }

    public void setUFCons(String UFCons) {
        this.UFCons = UFCons;
    }
}
