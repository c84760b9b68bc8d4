/*
 * Holds the percentage-based COFINS variant: a two-digit CST, the rate as a fraction with four
 * decimals, and the base value vBC. The validating constructor normalises the rate, checks both
 * inputs and stores them. vBC is set later through completaDadosImposto.
 */
package br.com.tellevia.framework.mobile.sat.impostos;

import br.com.tellevia.framework.mobile.exception.TelleviaCheckedException;

import org.simpleframework.xml.Root;
import org.simpleframework.xml.Element;
import org.simpleframework.xml.Order;

@Root
@Order(elements = {"CST","vBC","pCOFINS"})
public class Cofinsaliq {

    @Element(required = false)
    private String CST;
    @Element(required = false)
    private String vBC;
    @Element(required = false)
    private String pCOFINS;

    public Cofinsaliq(){}

    // The rate is normalised before validation so that short rates such as "0,5" are padded before
    // the four-decimal check.
    public Cofinsaliq(String CST, String pCOFINS) throws TelleviaCheckedException {
        String pCofinsTratado = trataParametro(pCOFINS);
        validaParametros(CST, pCofinsTratado);
        this.CST = CST;
        this.pCOFINS = pCofinsTratado;
    }

    // Builds a placeholder with an empty CST and rate; vBC stays null.
    public Cofinsaliq(boolean nulo){
        this.CST = "";
        this.pCOFINS = "";
    }

    // Turns a comma into a dot and pads 0.x, 0.xx or 0.xxx to four decimals, so "0,65" becomes
    // "0.6500". Any other shape, such as "1.5" or "0.07600", is returned as is and then rejected
    // by validaParametros.
    private String trataParametro(String pCOFINS) {
        String casasTemp = "";
        pCOFINS = pCOFINS.replace(',','.');

        if( pCOFINS.matches("0\\.\\d")) {
            casasTemp = "000";
        }else if( pCOFINS.matches("0\\.\\d{2}")){
            casasTemp = "00";
        }else if( pCOFINS.matches("0\\.\\d{3}")){
            casasTemp = "0";
        }else{
            return pCOFINS;
        }
        pCOFINS = pCOFINS.concat(casasTemp);
        return pCOFINS;
    }

    private void validaParametros(String CST, String pCOFINS) throws TelleviaCheckedException {
        if( !CST.matches("\\d{2}"))
            throw new TelleviaCheckedException(-99,  "Erro encontrado: Par\u00e2metros inv\u00e1lidos ou ponteiro nulo de par\u00e2metro (CST).");

        if( !pCOFINS.matches("0\\.\\d{4}"))
            throw new TelleviaCheckedException(-99,  "Erro encontrado: Par\u00e2metros inv\u00e1lidos ou ponteiro nulo de par\u00e2metro (pCOFINS).");
    }


    public void completaDadosImposto(String vBC){
        this.vBC = vBC;
    }

    // Replaces a null CST or rate with an empty string; vBC is left as it is.
    public void completaXml(){
        if(this.CST == null)
            this.CST = "";
        if(this.pCOFINS == null)
            this.pCOFINS = "";
    }

    public String getCST() {
        return CST;
    }

    public String getpCOFINS() {
        return pCOFINS;
    }

    public String getvBC() {
        return vBC;
    }

    public void setCST(String CST) {
        this.CST = CST;
    }

    public void setpCOFINS(String pCOFINS) {
        this.pCOFINS = pCOFINS;
    }

    public void setvBC(String vBC) {
        this.vBC = vBC;
    }
}
