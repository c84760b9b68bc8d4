/*
 * Holds an ICMS40 group with a one-digit Orig and a two-digit CST, written in that order. The
 * validating constructor throws code -99 for a wrong form and checks Orig first. Both the boolean
 * constructor and completaXml use empty text, not null, for missing values, so the elements are
 * still written.
 */
package br.com.tellevia.framework.mobile.sat.impostos;

import br.com.tellevia.framework.mobile.exception.TelleviaCheckedException;

import org.simpleframework.xml.Root;
import org.simpleframework.xml.Element;
import org.simpleframework.xml.Order;

@Root
@Order(elements = {"Orig", "CST"})
public class Icms40 {

    @Element(required = false)
    private String Orig;
    @Element(required = false)
    private String CST;

    public Icms40() {
    }

    public Icms40(String Orig, String CST) throws TelleviaCheckedException {

        validaParametros(Orig, CST);

        this.Orig = Orig;
        this.CST = CST;
    }

    // The flag's value is ignored; Orig and CST both become empty text, which validation would
    // reject but serialization accepts.
    public Icms40(boolean defaultConstructor) {

        Orig = "";
        CST = "";
    }

    private void validaParametros(String Orig, String CST) throws TelleviaCheckedException {
        if (!Orig.matches("\\d")) {
            throw new TelleviaCheckedException(-99, "Erro encontrado: Parâmetros inválidos ou ponteiro nulo de parâmetro (Orig).");
        }
        if (!CST.matches("\\d{2}")) {
            throw new TelleviaCheckedException(-99, "Erro encontrado: Parâmetros inválidos ou ponteiro nulo de parâmetro (CST).");
        }
    }

    public void completaXml() {

        if (Orig == null) {
            this.Orig = "";
        }
        if (CST == null) {
            this.CST = "";
        }
    }

    public String getCST() {
        return CST;
    }

    public String getOrig() {
        return Orig;
    }

    public void setCST(String CST) {
        this.CST = CST;
    }

    public void setOrig(String Orig) {
        this.Orig = Orig;
    }
}
