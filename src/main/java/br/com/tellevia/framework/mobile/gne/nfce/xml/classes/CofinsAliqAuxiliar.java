/*
 * Holds four strings for the tag names "CST", "vBC", "pCOFINS" and "vCOFINS". They are written
 * through inserirTag and read back as char arrays through pesquisarTag. Both methods accept
 * exactly these case-sensitive names. Any other name, including "qBCProd", raises
 * TelleviaException naming <COFINSALIQ>.
 */
package br.com.tellevia.framework.mobile.gne.nfce.xml.classes;

import br.com.tellevia.framework.mobile.exception.TelleviaException;
import br.com.tellevia.framework.mobile.gne.Tags;

public class CofinsAliqAuxiliar extends Tags{

    /**
     * Package-private fields, so classes in the same package can read or assign them directly,
     * bypassing the tag dispatch.
     */
    String CST;
    String vBC;
    String pCOFINS;
    String vCOFINS;

    /**
     * Defaults to empty strings, so a lookup before insertion returns an empty array.
     */
    public CofinsAliqAuxiliar(){
        CST = "";
        vBC = "";
        pCOFINS = "";
        vCOFINS = "";
    }

    public String getCST() {
        return CST;
    }

    public String getpCOFINS() {
        return pCOFINS;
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
        } else if (tag.equals("vBC")) {
            setvBC(content);
        } else if (tag.equals("pCOFINS")) {
            setpCOFINS(content);
        } else if (tag.equals("vCOFINS")) {
            setvCOFINS(content);
        } else {
            throw new TelleviaException("Tag nao encontrada em <COFINSALIQ>");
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
        } else {
            throw new TelleviaException("Tag nao encontrada em <COFINSALIQ>");
        }
        return retorno.toCharArray();
    }

    public void setCST(String CST) {
        this.CST = CST;
    }

    public void setpCOFINS(String pCOFINS) {
        this.pCOFINS = pCOFINS;
    }

    public void setvBC(String vBC) {
        this.vBC = vBC;
    }

    public void setvCOFINS(String vCOFINS) {
        this.vCOFINS = vCOFINS;
    }
}
