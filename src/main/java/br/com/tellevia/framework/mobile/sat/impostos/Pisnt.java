/*
 * Holds a single two-digit CST for the PIS group with no rate. Both the flag constructor and
 * completaXml fall back to 07 rather than to an empty string. The validating constructor rejects
 * anything but two digits.
 */
package br.com.tellevia.framework.mobile.sat.impostos;

import br.com.tellevia.framework.mobile.exception.TelleviaCheckedException;

import org.simpleframework.xml.Element;

public class Pisnt {

    @Element(required = false)
    private String CST;

    public Pisnt() {
    }

    public Pisnt(String CST) throws  TelleviaCheckedException {
        validaParametros(CST);
        this.CST = CST;
    }
    
    /**
     * The flag is not read.
     */
    public Pisnt(boolean inicializar) {
        this.CST = "07";
    }
    
    private void validaParametros(String CST) throws TelleviaCheckedException {
        if (!CST.matches("\\d{2}"))
            throw new TelleviaCheckedException(-99, "Erro encontrado: Parâmetros "
                    + "inválidos ou ponteiro nulo de parâmetro (CST).");
    }

    public void completaXml() {
        if (CST == null)
            CST = "07";
    }

    public String getCST() {
        return CST;
    }

    public void setCST(String CST) {
        this.CST = CST;
    }
    
}
