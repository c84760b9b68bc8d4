/*
 * Keeps five text values for the <EMIT> group, each reached either by its own getter and setter or
 * by tag name through the inserirTag and pesquisarTag overrides of Tags. Each tag name is matched
 * with String.equals against the same literal the field is named after, so "xNome" must be spelled
 * with exactly that case. An unknown name in either method ends in an unchecked TelleviaException
 * rather than a silent no-op.
 */
package br.com.tellevia.framework.mobile.gne.nfce.xml.classes;

import br.com.tellevia.framework.mobile.exception.TelleviaException;
import br.com.tellevia.framework.mobile.gne.Tags;

/**
 * Settings values of the group <EMIT>, keyed by CNPJ, xNome, IE, IM and CRT. Error messages name the group <EMIT>.
 */
public class EmitAuxiliar extends Tags{

    String CNPJ;
    String xNome;
    String IE;
    String IM;
    String CRT;

    /**
     * Each field starts as "" so an unset tag reads back as a zero-length array.
     */
    public EmitAuxiliar(){
        CNPJ = "";
        xNome = "";
        IE = "";
        IM = "";
        CRT = "";
    }

    public String getCNPJ() {
        return CNPJ;
    }

    public String getxNome() {
        return xNome;
    }

    public String getIE() {
        return IE;
    }

    public String getIM() {
        return IM;
    }

    public String getCRT() {
        return CRT;
    }

    /**
     * Branches are tested top to bottom and at most one setter runs. A repeated tag overwrites the
     * earlier content.
     */
    @Override
    public void inserirTag(String tag, String content) {
        if (tag.equals("CNPJ")) {
            setCNPJ(content);
        } else if (tag.equals("xNome")) {
            setxNome(content);
        } else if (tag.equals("IE")) {
            setIE(content);
        } else if (tag.equals("IM")) {
            setIM(content);
        } else if (tag.equals("CRT")) {
            setCRT(content);
        } else {
            throw new TelleviaException("Tag nao encontrada em <EMIT>");
        }
    }

    /**
     * The exception is thrown before toCharArray, so an unknown tag never yields an empty array.
     * Only a known tag still holding the constructor's "" default does.
     */
    @Override
    public char[] pesquisarTag(String tag) {
        String retorno;
        if (tag.equals("CNPJ")) {
            retorno = this.getCNPJ();
        } else if (tag.equals("xNome")) {
            retorno = this.getxNome();
        } else if (tag.equals("IE")) {
            retorno = this.getIE();
        } else if (tag.equals("IM")) {
            retorno = this.getIM();
        } else if (tag.equals("CRT")) {
            retorno = this.getCRT();
        } else {
            throw new TelleviaException("Tag nao encontrada em <EMIT>");
        }
        return retorno.toCharArray();
    }

    public void setCNPJ(String CNPJ) {
        this.CNPJ = CNPJ;
    }

    public void setxNome(String xNome) {
        this.xNome = xNome;
    }

    public void setIE(String IE) {
        this.IE = IE;
    }

    public void setIM(String IM) {
        this.IM = IM;
    }

    public void setCRT(String CRT) {
        this.CRT = CRT;
    }
}
