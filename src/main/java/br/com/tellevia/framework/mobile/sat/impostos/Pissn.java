/*
 * Holds only a CST for this PIS variant, which the validating constructor requires to be exactly
 * two digits. The flag constructor and completaXml default CST to an empty string, not the 07 that
 * Pisnt uses.
 */
package br.com.tellevia.framework.mobile.sat.impostos;

import br.com.tellevia.framework.mobile.exception.TelleviaCheckedException;

import org.simpleframework.xml.Element;

public class Pissn {

    @Element(required = false)
    private String CST;

    public Pissn() {
    }

    public Pissn(String CST) throws TelleviaCheckedException {
        validaParametro(CST);
        this.CST = CST;
    }

    public Pissn(boolean inicializar) {
        this.CST = "";
    }

    private void validaParametro(String CST) throws TelleviaCheckedException {
        if (!CST.matches("\\d{2}"))
            throw new TelleviaCheckedException(-99, "Erro encontrado: Parâmetros "
                    + "inválidos ou ponteiro nulo de parâmetro (CST).");
    }

    public void completaXml() {
        if (CST == null)
            CST = "";
    }

    public String getCST() {
        return CST;
    }

    public void setCST(String CST) {
        this.CST = CST;
    }

}
