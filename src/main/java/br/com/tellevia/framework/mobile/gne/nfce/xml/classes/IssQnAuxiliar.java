/*
 * Stores sixteen text values under fixed tag names and returns them by name. inserirTag sends a
 * tag and its content to the matching setter, and pesquisarTag sends a tag to the matching getter
 * and converts the stored text with toCharArray. Both methods test the same list of names in the
 * same order with String.equals, and a name outside that list raises TelleviaException. The
 * getters and setters reach the fields directly and skip that check.
 */
package br.com.tellevia.framework.mobile.gne.nfce.xml.classes;

import br.com.tellevia.framework.mobile.exception.TelleviaException;
import br.com.tellevia.framework.mobile.gne.Tags;

/**
 * Settings values of the group <ISSQN>, keyed by vBC, vAliq, vISSQN, cMunFG, cListServ, vDeducao, vOutro, vDescIncond, vDescCond, vISSRet, indISS, cServico, cMun, cPais, nProcesso and indIncentivo. Error messages name the group <ISSQN>.
 */
public class IssQnAuxiliar extends Tags{

    /**
     * These fields have package access, so code in the same package can change them without going
     * through inserirTag, null included.
     */
    String vBC;
    String vAliq;
    String vISSQN;
    String cMunFG;
    String cListServ;
    String vDeducao;
    String vOutro;
    String vDescIncond;
    String vDescCond;
    String vISSRet;
    String indISS;
    String cServico;
    String cMun;
    String cPais;
    String nProcesso;
    String indIncentivo;

    /**
     * Each field starts as "" so an unset tag reads back as a zero-length array.
     */
    public IssQnAuxiliar(){
        vBC = "";
        vAliq = "";
        vISSQN = "";
        cMunFG = "";
        cListServ = "";
        vDeducao = "";
        vOutro = "";
        vDescIncond = "";
        vDescCond = "";
        vISSRet = "";
        indISS = "";
        cServico = "";
        cMun = "";
        cPais = "";
        nProcesso = "";
        indIncentivo = "";
    }

    /**
     * The getters return the stored String itself rather than a char array, so a null field comes
     * back as null here instead of throwing.
     */
    public String getvBC() {
        return vBC;
    }

    public String getvAliq() {
        return vAliq;
    }

    public String getvISSQN() {
        return vISSQN;
    }

    public String getcMunFG() {
        return cMunFG;
    }

    public String getcListServ() {
        return cListServ;
    }

    public String getvDeducao() {
        return vDeducao;
    }

    public String getvOutro() {
        return vOutro;
    }

    public String getvDescIncond() {
        return vDescIncond;
    }

    public String getvDescCond() {
        return vDescCond;
    }

    public String getvISSRet() {
        return vISSRet;
    }

    public String getindISS() {
        return indISS;
    }

    public String getcServico() {
        return cServico;
    }

    public String getcMun() {
        return cMun;
    }

    public String getcPais() {
        return cPais;
    }

    public String getnProcesso() {
        return nProcesso;
    }

    public String getindIncentivo() {
        return indIncentivo;
    }

    /**
     * The branches are tried in order until one String.equals call matches. Names must match the
     * whole string, including case, so "cMun" and "cMunFG" select different fields and "VBC" falls
     * through to the exception. A null tag throws NullPointerException at the first comparison.
     */
    @Override
    public void inserirTag(String tag, String content) {
        // Content is kept as given: inserirTag("vBC", "100.00") stores six characters, and number
        // values stay as text in this class.
        if (tag.equals("vBC")) {
            setvBC(content);
        } else if (tag.equals("vAliq")) {
            setvAliq(content);
        } else if (tag.equals("vISSQN")) {
            setvISSQN(content);
        } else if (tag.equals("cMunFG")) {
            setcMunFG(content);
        } else if (tag.equals("cListServ")) {
            setcListServ(content);
        } else if (tag.equals("vDeducao")) {
            setvDeducao(content);
        } else if (tag.equals("vOutro")) {
            setvOutro(content);
        } else if (tag.equals("vDescIncond")) {
            setvDescIncond(content);
        } else if (tag.equals("vDescCond")) {
            setvDescCond(content);
        } else if (tag.equals("vISSRet")) {
            setvISSRet(content);
        } else if (tag.equals("indISS")) {
            setindISS(content);
        } else if (tag.equals("cServico")) {
            setcServico(content);
        } else if (tag.equals("cMun")) {
            setcMun(content);
        } else if (tag.equals("cPais")) {
            setcPais(content);
        } else if (tag.equals("nProcesso")) {
            setnProcesso(content);
        } else if (tag.equals("indIncentivo")) {
            setindIncentivo(content);
        } else {
            // An unknown name stores nothing, so every earlier value stays as it was.
            throw new TelleviaException("Tag nao encontrada em <ISSQN>");
        }
    }

    /**
     * This method uses the same list of names as inserirTag. A new field needs a branch in both
     * methods, or its tag can be written but not read, or read but not written.
     */
    @Override
    public char[] pesquisarTag(String tag) {
        String retorno;
        if (tag.equals("vBC")) {
            retorno = this.getvBC();
        } else if (tag.equals("vAliq")) {
            retorno = this.getvAliq();
        } else if (tag.equals("vISSQN")) {
            retorno = this.getvISSQN();
        } else if (tag.equals("cMunFG")) {
            retorno = this.getcMunFG();
        } else if (tag.equals("cListServ")) {
            retorno = this.getcListServ();
        } else if (tag.equals("vDeducao")) {
            retorno = this.getvDeducao();
        } else if (tag.equals("vOutro")) {
            retorno = this.getvOutro();
        } else if (tag.equals("vDescIncond")) {
            retorno = this.getvDescIncond();
        } else if (tag.equals("vDescCond")) {
            retorno = this.getvDescCond();
        } else if (tag.equals("vISSRet")) {
            retorno = this.getvISSRet();
        } else if (tag.equals("indISS")) {
            retorno = this.getindISS();
        } else if (tag.equals("cServico")) {
            retorno = this.getcServico();
        } else if (tag.equals("cMun")) {
            retorno = this.getcMun();
        } else if (tag.equals("cPais")) {
            retorno = this.getcPais();
        } else if (tag.equals("nProcesso")) {
            retorno = this.getnProcesso();
        } else if (tag.equals("indIncentivo")) {
            retorno = this.getindIncentivo();
        } else {
            throw new TelleviaException("Tag nao encontrada em <ISSQN>");
        }
        // Example: after inserirTag("vBC", "100.00"), pesquisarTag("vBC") returns
        // {'1','0','0','.','0','0'}, which has length 6. A tag that was never set returns length
        // 0. Each call returns a new copy, and a null field throws NullPointerException here.
        return retorno.toCharArray();
    }

    /**
     * The setters do not check a tag name, so they accept any value, null included, and
     * pesquisarTag then cannot convert a null.
     */
    public void setvBC(String vBC) {
        this.vBC = vBC;
    }

    public void setvAliq(String vAliq) {
        this.vAliq = vAliq;
    }

    public void setvISSQN(String vISSQN) {
        this.vISSQN = vISSQN;
    }

    public void setcMunFG(String cMunFG) {
        this.cMunFG = cMunFG;
    }

    public void setcListServ(String cListServ) {
        this.cListServ = cListServ;
    }

    public void setvDeducao(String vDeducao) {
        this.vDeducao = vDeducao;
    }

    public void setvOutro(String vOutro) {
        this.vOutro = vOutro;
    }

    public void setvDescIncond(String vDescIncond) {
        this.vDescIncond = vDescIncond;
    }

    public void setvDescCond(String vDescCond) {
        this.vDescCond = vDescCond;
    }

    public void setvISSRet(String vISSRet) {
        this.vISSRet = vISSRet;
    }

    public void setindISS(String indISS) {
        this.indISS = indISS;
    }

    public void setcServico(String cServico) {
        this.cServico = cServico;
    }

    public void setcMun(String cMun) {
        this.cMun = cMun;
    }

    public void setcPais(String cPais) {
        this.cPais = cPais;
    }

    public void setnProcesso(String nProcesso) {
        this.nProcesso = nProcesso;
    }

    public void setindIncentivo(String indIncentivo) {
        this.indIncentivo = indIncentivo;
    }
}
