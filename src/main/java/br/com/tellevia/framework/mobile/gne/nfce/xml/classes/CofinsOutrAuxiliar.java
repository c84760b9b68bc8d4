/*
 * Stores six strings under the tag names "CST", "vBC", "pCOFINS", "vCOFINS", "qBCProd" and
 * "vAliqProd". This is the widest tag set of these classes, covering both the vBC/pCOFINS pair and
 * the qBCProd/vAliqProd pair. inserirTag writes a value by name and pesquisarTag reads it as a
 * char array. Both methods match names exactly and case-sensitively. Any other name throws
 * TelleviaException naming <COFINSOUTR>.
 */
package br.com.tellevia.framework.mobile.gne.nfce.xml.classes;

import br.com.tellevia.framework.mobile.exception.TelleviaException;
import br.com.tellevia.framework.mobile.gne.Tags;

public class CofinsOutrAuxiliar extends Tags{

    /**
     * Fields have package access, so same-package code can set them without the name checks in
     * inserirTag.
     */
    String CST;
    String vBC;
    String pCOFINS;
    String qBCProd;
    String vAliqProd;
    String vCOFINS;

    /**
     * All six values default to the empty string, so unset tags read back as empty arrays rather
     * than failing.
     */
    public CofinsOutrAuxiliar(){
        CST = "";
        vBC = "";
        pCOFINS = "";
        qBCProd = "";
        vAliqProd = "";
        vCOFINS = "";
    }

    public String getCST() {
        return CST;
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

    public String getvBC() {
        return vBC;
    }

    public String getvCOFINS() {
        return vCOFINS;
    }

    @Override
    public void inserirTag(String tag, String content) {
        if (tag.equals("CST")){
            setCST(content);
        } else if (tag.equals("vBC"))  {
            setvBC(content);
        } else if (tag.equals("pCOFINS")) {
            setpCOFINS(content);
        } else if (tag.equals("vCOFINS")) {
            setvCOFINS(content);
        } else if (tag.equals("qBCProd")) {
            setqBCProd(content);
        } else if (tag.equals("vAliqProd")) {
            setvAliqProd(content);
        } else {
            throw new TelleviaException("Tag nao encontrada em <COFINSOUTR>");
        }
    }

    @Override
    public char[] pesquisarTag(String tag) {
        String retorno;
        if (tag.equals("CST")){
            retorno = this.getCST();
        } else if (tag.equals("vBC")) {
            retorno = this.getvBC();
        } else if (tag.equals("pCOFINS")) {
            retorno = this.getpCOFINS();
        } else if (tag.equals("vCOFINS")) {
            retorno = this.getvCOFINS();
        } else if (tag.equals("qBCProd")) {
            retorno = this.getqBCProd();
        } else if (tag.equals("vAliqProd")) {
            retorno = this.getvAliqProd();
        } else {
            throw new TelleviaException("Tag nao encontrada em <COFINSOUTR>");
        }
        return retorno.toCharArray();
    }

    public void setCST(String CST) {
        this.CST = CST;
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

    public void setvBC(String vBC) {
        this.vBC = vBC;
    }

    public void setvCOFINS(String vCOFINS) {
        this.vCOFINS = vCOFINS;
    }
}
