/*
 * Holds the COFINS variant that carries only a two-digit CST, validated by the string constructor.
 * The boolean constructor and completaXml fall back to "07" instead of null.
 */
package br.com.tellevia.framework.mobile.sat.impostos;

import br.com.tellevia.framework.mobile.exception.TelleviaCheckedException;

import org.simpleframework.xml.Element;

public class Cofinsnt {

    @Element(required = false)
    private String CST;

    public Cofinsnt(){}

    public Cofinsnt(String CST) throws TelleviaCheckedException {
        validaParametros(CST);
        this.CST = CST;
    }

    public Cofinsnt(boolean nulo){
        this.CST = "07";
    }

    private void validaParametros(String CST) throws TelleviaCheckedException {
        if( !CST.matches("\\d{2}"))
            throw new TelleviaCheckedException(-99,  "Erro encontrado: Par\u00e2metros inv\u00e1lidos ou ponteiro nulo de par\u00e2metro (CST).");
    }

    public void completaXml(){
        if(this.CST == null)
            this.CST = "07";
    }

    public String getCST() {
        return CST;
    }

    public void setCST(String CST) {
        this.CST = CST;
    }
}
