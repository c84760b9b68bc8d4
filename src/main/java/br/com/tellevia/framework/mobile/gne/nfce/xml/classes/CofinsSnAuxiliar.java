/*
 * Keeps one CST string, set through inserirTag and read as a char array through pesquisarTag.
 * Unlike the other classes here, neither method throws for an unrecognised tag name.
 */
package br.com.tellevia.framework.mobile.gne.nfce.xml.classes;

import br.com.tellevia.framework.mobile.gne.Tags;

public class CofinsSnAuxiliar extends Tags {

    String CST;

    public CofinsSnAuxiliar() {
        CST = "";
    }

    public String getCST() {
        return CST;
    }

    @Override
    public void inserirTag(String tag, String content) {
        if (tag.equals("CST")) {
            setCST(content);
        }
    }

    @Override
    public char[] pesquisarTag(String tag) {
        String retorno;
        if (tag.equals("CST")) {
            retorno = this.getCST();
        } else {
            // An unrecognised name yields an empty array, the same result as a CST that was never
            // set.
            retorno = "";
        }
        return retorno.toCharArray();
    }

    public void setCST(String CST) {
        this.CST = CST;
    }
}
