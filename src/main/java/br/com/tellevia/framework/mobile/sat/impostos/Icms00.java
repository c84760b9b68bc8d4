/*
 * Holds the ICMS00 group: a one-digit Orig, a two-digit CST and the pICMS rate with two decimals,
 * written in that order. The validating constructor pads pICMS and then checks all three values,
 * throwing code -99 on the first one that fails. The boolean constructor and completaXml use the
 * defaults "0" and "00" for Orig and CST and never set pICMS.
 */
package br.com.tellevia.framework.mobile.sat.impostos;

import br.com.tellevia.framework.mobile.exception.TelleviaCheckedException;

import org.simpleframework.xml.Root;
import org.simpleframework.xml.Element;
import org.simpleframework.xml.Order;

@Root
@Order(elements = {"Orig", "CST", "pICMS"})
public class Icms00 {

    @Element(required = false)
    private String Orig;
    @Element(required = false)
    private String CST;
    @Element(required = false)
    private String pICMS;

    public Icms00() {
    }

    // pICMS is normalized before validation, so "18" becomes "18.00" and "7,5" becomes "7.50"
    // before the pattern check.
    public Icms00(String Orig, String CST, String pICMS) throws TelleviaCheckedException {

        pICMS = trataParametro(pICMS);

        validaParametros(Orig, CST, pICMS);

        this.Orig = Orig;
        this.CST = CST;
        this.pICMS = pICMS;
    }

    // pICMS stays null here, so only Orig and CST carry values.
    public Icms00(boolean defaultConstructor) {

        Orig = "0";
        CST = "00";
    }

	// Pads only whole numbers of up to three digits or numbers with one decimal; "12.345" or
	// "1000" pass through unchanged and validation rejects them.
	private String trataParametro(String pICMS) {
		char virgula = ',';
		char ponto = '.';
		
		pICMS = pICMS.replace(virgula, ponto);
		
		if(pICMS.matches("\\d{1,3}")) pICMS = pICMS.concat(".00");
		else if(pICMS.matches("\\d{1,3}\\.\\d")) pICMS = pICMS.concat("0");
		
		return pICMS;
	}

    private void validaParametros(String Orig, String CST, String pICMS) throws TelleviaCheckedException {
        if (!Orig.matches("\\d")) {
            throw new TelleviaCheckedException(-99, "Erro encontrado: Parâmetros inválidos ou ponteiro nulo de parâmetro (Orig).");
        }
        if (!CST.matches("\\d{2}")) {
            throw new TelleviaCheckedException(-99, "Erro encontrado: Parâmetros inválidos ou ponteiro nulo de parâmetro (CST).");
        }
        if (!pICMS.matches("\\d{1,3}\\.\\d{2}")) {
            throw new TelleviaCheckedException(-99, "Erro encontrado: Parâmetros inválidos ou ponteiro nulo de parâmetro (pICMS)");
        }
    }

    public void completaXml() {

        if (Orig == null) {
            this.Orig = "0";
        }
        if (CST == null) {
            this.CST = "00";
        }
    }

    public String getCST() {
        return CST;
    }

    public String getOrig() {
        return Orig;
    }

    public String getpICMS() {
        return pICMS;
    }

    public void setCST(String CST) {
        this.CST = CST;
    }

    public void setOrig(String Orig) {
        this.Orig = Orig;
    }

    public void setpICMS(String pICMS) {
        this.pICMS = pICMS;
    }
}
