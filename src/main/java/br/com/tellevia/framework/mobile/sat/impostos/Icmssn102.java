/*
 * Holds an ICMSSN102 group with a one-digit Orig and a three-digit CSOSN, written in that order.
 * The validating constructor requires exactly those digit counts and throws code -99 naming the
 * first field that fails. The boolean constructor and completaXml replace missing values with
 * empty text so both elements are written.
 */
package br.com.tellevia.framework.mobile.sat.impostos;

import br.com.tellevia.framework.mobile.exception.TelleviaCheckedException;

import org.simpleframework.xml.Root;
import org.simpleframework.xml.Element;
import org.simpleframework.xml.Order;

@Root
@Order(elements = {"Orig", "CSOSN"})
public class Icmssn102 {

    @Element(required = false)
    private String Orig;
    @Element(required = false)
    private String CSOSN;

    public Icmssn102() {
    }

    public Icmssn102(String Orig, String CSOSN) throws TelleviaCheckedException {

        validaParametros(Orig, CSOSN);

        this.Orig = Orig;
        this.CSOSN = CSOSN;
    }

    public Icmssn102(boolean defaultConstructor) {
        Orig = "";
        CSOSN = "";
    }

    private void validaParametros(String Orig, String CSOSN) throws TelleviaCheckedException {
        if (!Orig.matches("\\d")) {
            throw new TelleviaCheckedException(-99, "Erro encontrado: Parâmetros inválidos ou ponteiro nulo de parâmetro (Orig).");
        }
        // CSOSN needs three digits, unlike the two-digit CST of the other groups, so "10" or
        // "1020" are rejected.
        if (!CSOSN.matches("\\d{3}")) {
            throw new TelleviaCheckedException(-99, "Erro encontrado: Parâmetros inválidos ou ponteiro nulo de parâmetro (CSOSN).");
        }
    }

    public void completaXml() {

        if (Orig == null) {
            this.Orig = "";
        }
        if (CSOSN == null) {
            this.CSOSN = "";
        }
    }

    public String getCSOSN() {
        return CSOSN;
    }

    public String getOrig() {
        return Orig;
    }
    public void setCSOSN(String CSOSN) {
        this.CSOSN = CSOSN;
    }

    public void setOrig(String Orig) {
        this.Orig = Orig;
    }
}
