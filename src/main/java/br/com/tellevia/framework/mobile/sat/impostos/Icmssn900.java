/*
 * Holds an ICMSSN900 group with a one-digit Orig, a three-digit CSOSN and a pICMS rate with two
 * decimals, written in that order. The validating constructor pads pICMS first and then checks
 * Orig, CSOSN and pICMS in turn, throwing code -99 for the first one that fails. The boolean
 * constructor and completaXml give empty text to Orig and CSOSN only, so pICMS is written only
 * when it was supplied.
 */
package br.com.tellevia.framework.mobile.sat.impostos;

import br.com.tellevia.framework.mobile.exception.TelleviaCheckedException;

import org.simpleframework.xml.Root;
import org.simpleframework.xml.Element;
import org.simpleframework.xml.Order;

@Root
@Order(elements = {"Orig", "CSOSN", "pICMS"})
public class Icmssn900 {

    @Element(required = false)
    private String Orig;
    @Element(required = false)
    private String CSOSN;
    @Element(required = false)
    private String pICMS;

    public Icmssn900() {
    }

    // Padding before validation lets "12" or "12,5" pass as "12.00" and "12.50"; a null pICMS
    // throws NullPointerException from replace first.
    public Icmssn900(String Orig, String CSOSN, String pICMS) throws TelleviaCheckedException {

        pICMS = trataParametro(pICMS);

        validaParametros(Orig, CSOSN, pICMS);

        this.Orig = Orig;
        this.CSOSN = CSOSN;
        this.pICMS = pICMS;
    }

    // pICMS stays null, so a placeholder group made here carries only empty Orig and CSOSN.
    public Icmssn900(boolean defaultConstructor) {

        Orig = "";
        CSOSN = "";
    }

	// Changes a comma to a dot and appends ".00" to one to three digits or "0" after a single
	// decimal; any other shape is returned unchanged for validation to judge.
	private String trataParametro(String pICMS) {
		char virgula = ',';
		char ponto = '.';
		
		pICMS = pICMS.replace(virgula, ponto);
		
		if(pICMS.matches("\\d{1,3}")) pICMS = pICMS.concat(".00");
		else if(pICMS.matches("\\d{1,3}\\.\\d")) pICMS = pICMS.concat("0");
		
		return pICMS;
	}
    
    private void validaParametros(String Orig, String CSOSN, String pICMS) throws TelleviaCheckedException {
        if (!Orig.matches("\\d")) {
            throw new TelleviaCheckedException(-99, "Erro encontrado: Parâmetros inválidos ou ponteiro nulo de parâmetro (Orig).");
        }
        if (!CSOSN.matches("\\d{3}")) {
            throw new TelleviaCheckedException(-99, "Erro encontrado: Parâmetros inválidos ou ponteiro nulo de parâmetro (CSOSN).");
        }
        if (!pICMS.matches("\\d{1,3}\\.\\d{2}")) {
            throw new TelleviaCheckedException(-99, "Erro encontrado: Parâmetros inválidos ou ponteiro nulo de parâmetro (pICMS).");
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

    public String getpICMS() {
        return pICMS;
    }

    public void setCSOSN(String CSOSN) {
        this.CSOSN = CSOSN;
    }

    public void setOrig(String Orig) {
        this.Orig = Orig;
    }

    public void setpICMS(String pICMS) {
        this.pICMS = pICMS;
    }
}
