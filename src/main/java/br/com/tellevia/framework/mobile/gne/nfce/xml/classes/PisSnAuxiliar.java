/*
 * Stores one text value, the CST, for a tax settings group and exposes it through the string-keyed
 * inserirTag and pesquisarTag overrides of Tags.
 */
package br.com.tellevia.framework.mobile.gne.nfce.xml.classes;

import br.com.tellevia.framework.mobile.exception.TelleviaException;
import br.com.tellevia.framework.mobile.gne.Tags;

/**
 * Settings values of the group <PISSN>, keyed by CST. Error messages name the group <PISSN>.
 */
public class PisSnAuxiliar extends Tags{

    String CST;

    public PisSnAuxiliar(){
        CST = "";
    }

    public String getCST() {
        return CST;
    }

    @Override
    public void inserirTag(String tag, String content) {
        // Only the exact, case-sensitive name CST is accepted; any other name, such as "cst",
        // throws TelleviaException.
        if (tag.equals("CST")) {
            setCST(content);
        } else {
            throw new TelleviaException("Tag nao encontrada em <PISSN>");
        }
    }

    @Override
    public char[] pesquisarTag(String tag) {
        String retorno;
        if (tag.equals("CST")) {
            retorno = this.getCST();
        } else {
            throw new TelleviaException("Tag nao encontrada em <PISSN>");
        }
        // CST starts empty, so a lookup before any insert returns an empty array; a null set
        // through setCST makes this call throw NullPointerException.
        return retorno.toCharArray();
    }

    public void setCST(String CST) {
        this.CST = CST;
    }
}
