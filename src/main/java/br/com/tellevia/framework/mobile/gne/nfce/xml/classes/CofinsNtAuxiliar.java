/*
 * Keeps a single string written through inserirTag and read back as a char array through
 * pesquisarTag, both keyed by the exact, case-sensitive tag name.
 */
package br.com.tellevia.framework.mobile.gne.nfce.xml.classes;

import br.com.tellevia.framework.mobile.exception.TelleviaException;
import br.com.tellevia.framework.mobile.gne.Tags;

/**
 * Holds only CST. Every other tag name throws TelleviaException, on insert and on lookup alike.
 */
public class CofinsNtAuxiliar extends Tags{

    String CST;

    /**
     * CST begins empty, so a lookup before any insert returns a zero-length array.
     */
    public CofinsNtAuxiliar() {
        CST = "";
    }

    public String getCST() {
        return CST;
    }

    @Override
    public void inserirTag(String tag, String content) {
        if (tag.equals("CST")){
            setCST(content);
        } else {
            throw new TelleviaException("Tag nao encontrada em <COFINSNT>");
        }
    }

    @Override
    public char[] pesquisarTag(String tag) {
        if (tag.equals("CST")){
            // toCharArray returns a new array, so callers cannot alter the stored CST through it.
            return this.getCST().toCharArray();
        } else {
            throw new TelleviaException("Tag nao encontrada em <COFINSNT>");
        }
    }

    public void setCST(String CST) {
        this.CST = CST;
    }
}
