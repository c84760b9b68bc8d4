/*
 * Keeps the five values of the COFINSST settings group as plain strings and reaches them by tag
 * name: inserirTag sends a name to its setter and pesquisarTag sends it to its getter, so both
 * chains must list the same five names. Values arrive as text through inserirTag, the call
 * Op_XmlAuxiliar.lerXmlAuxiliar makes on each Tags holder for each tag it finds in the file.
 */
package br.com.tellevia.framework.mobile.gne.nfce.xml.classes;

import br.com.tellevia.framework.mobile.exception.TelleviaException;
import br.com.tellevia.framework.mobile.gne.Tags;

/**
 * Settings values of the group <COFINSST>, keyed by vBC, pCOFINS, qBCProd, vAliqProd and vCOFINS. Error messages name the group <COFINSST>.
 */
public class CofinsStAuxiliar extends Tags{

    String vBC;
    String pCOFINS;
    String qBCProd;
    String vAliqProd;
    String vCOFINS;

    /**
     * Each field starts as "" so an unset tag reads back as a zero-length array.
     */
    public CofinsStAuxiliar(){
        vBC = "";
        pCOFINS = "";
        qBCProd = "";
        vAliqProd = "";
        vCOFINS = "";
    }

    public String getvBC() {
        return vBC;
    }

    public String getpCOFINS() {
        return pCOFINS;
    }

    public String getqBCProd() {
        return qBCProd;
    }

    public String getvAliqProd() {
        return vAliqProd;
    }

    public String getvCOFINS() {
        return vCOFINS;
    }

    /**
     * Matching is exact and case-sensitive, so "vbc" falls through to the exception;
     * lerXmlAuxiliar catches it and the field keeps its value. Content is stored as given, with no
     * check of its format.
     */
    @Override
    public void inserirTag(String tag, String content) {
        if (tag.equals("vBC")) {
            setvBC(content);
        } else if (tag.equals("pCOFINS")) {
            setpCOFINS(content);
        } else if (tag.equals("qBCProd")) {
            setqBCProd(content);
        } else if (tag.equals("vAliqProd")) {
            setvAliqProd(content);
        } else if (tag.equals("vCOFINS")) {
            setvCOFINS(content);
        } else {
            throw new TelleviaException("Tag nao encontrada em <COFINSST>");
        }
    }

    /**
     * Uses the same names as inserirTag. An unknown name throws rather than returning an empty
     * array, so callers can tell a missing tag from one set to "".
     */
    @Override
    public char[] pesquisarTag(String tag) {
        String retorno;
        if (tag.equals("vBC")) {
            retorno = this.getvBC();
        } else if (tag.equals("pCOFINS")) {
            retorno = this.getpCOFINS();
        } else if (tag.equals("qBCProd")) {
            retorno = this.getqBCProd();
        } else if (tag.equals("vAliqProd")) {
            retorno = this.getvAliqProd();
        } else if (tag.equals("vCOFINS")) {
            retorno = this.getvCOFINS();
        } else {
            throw new TelleviaException("Tag nao encontrada em <COFINSST>");
        }
        // toCharArray builds a new array on each call, so editing the result leaves the stored
        // string unchanged.
        return retorno.toCharArray();
    }

    public void setvBC(String vBC) {
        this.vBC = vBC;
    }

    public void setpCOFINS(String pCOFINS) {
        this.pCOFINS = pCOFINS;
    }

    public void setqBCProd(String qBCProd) {
        this.qBCProd = qBCProd;
    }

    public void setvAliqProd(String vAliqProd) {
        this.vAliqProd = vAliqProd;
    }

    public void setvCOFINS(String vCOFINS) {
        this.vCOFINS = vCOFINS;
    }
}
