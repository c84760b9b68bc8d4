/*
 * Holds the COFINS variant that takes either a percentage rate pCOFINS or a per-unit amount
 * vAliqProd, together with CST, the base value vBC and the base quantity qBCProd. The constructor
 * pads whichever input is non-empty to four decimals, validates the pair and stores it.
 * completaDadosImposto later adds the item's quantity and its total before portions. completaXml
 * and the boolean constructor replace a missing CST, rate or amount with an empty string.
 */
package br.com.tellevia.framework.mobile.sat.impostos;

import br.com.tellevia.framework.mobile.exception.TelleviaCheckedException;

import org.simpleframework.xml.Root;
import org.simpleframework.xml.Element;
import org.simpleframework.xml.Order;

@Root
@Order(elements = {"CST","vBC","pCOFINS","qBCProd", "vAliqProd"})
public class Cofinsoutr {

    @Element(required = false)
    private String CST;
    @Element(required = false)
    private String vBC;
    @Element(required = false)
    private String pCOFINS;
    @Element(required = false)
    private String qBCProd;
    @Element(required = false)
    private String vAliqProd;

    public Cofinsoutr(){}

    // Both strings must be non-null because isEmpty is called on them. An empty string skips
    // padding and tells validaParametros which input is in use.
    public Cofinsoutr(String CST, String pCOFINS, String vAliqProd) throws TelleviaCheckedException {
        if(!pCOFINS.isEmpty()) {
            pCOFINS = trataParametropCOFINS(pCOFINS);
        }
        if(!vAliqProd.isEmpty()){
            vAliqProd = trataParametrovAliqProd(vAliqProd);
        }

            validaParametros(CST, pCOFINS, vAliqProd);
            this.CST = CST;
            this.pCOFINS = pCOFINS;
            this.vAliqProd = vAliqProd;

    }

    public Cofinsoutr(boolean nulo){
        this.CST = "";
        this.pCOFINS = "";
        this.vAliqProd = "";
    }

    // Pads the rate the same way: "0,3" becomes "0.3000", and any other shape is returned
    // unchanged for validation to judge.
    private String trataParametropCOFINS(String pCOFINS) {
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

    // Pads an amount with up to eleven integer digits to four decimals: "12" becomes "12.0000" and
    // "3,25" becomes "3.2500". Anything else, such as a value with five decimals, is returned
    // unchanged.
    private String trataParametrovAliqProd(String vAliqProd) {
        String casasTemp = "";
        vAliqProd = vAliqProd.replace(',','.');

        if( vAliqProd.matches("\\d{1,11}")) {
            casasTemp = ".0000";
        }else if( vAliqProd.matches("\\d{1,11}\\.\\d")){
            casasTemp = "000";
        }else if( vAliqProd.matches("\\d{1,11}\\.\\d{2}")){
            casasTemp = "00";
        }else if( vAliqProd.matches("\\d{1,11}\\.\\d{3}")) {
            casasTemp = "0";
        }else{
            return vAliqProd;
        }
        vAliqProd = vAliqProd.concat(casasTemp);
        return vAliqProd;
    }

    // An empty pCOFINS selects the amount path, which requires vAliqProd with four decimals. A
    // non-empty pCOFINS must match 0.dddd, and vAliqProd is then not checked. Example: ("01", "",
    // "1.5") passes, because the amount was padded to "1.5000".
    private void validaParametros(String CST, String pCOFINS,String vAliqProd) throws TelleviaCheckedException {
        if( !CST.matches("\\d{2}"))
            throw new TelleviaCheckedException(-99,  "Erro encontrado: Par\u00e2metros inv\u00e1lidos ou ponteiro nulo de par\u00e2metro (CST).");

        if(pCOFINS.isEmpty()){ //passar vAliqProd
            if( !vAliqProd.matches("\\d{1,11}\\.\\d{4}")) {
                throw new TelleviaCheckedException(-99,  "Erro encontrado: Par\u00e2metros inv\u00e1lidos ou ponteiro nulo de par\u00e2metro (vAliqProd).");
            }
        }else if( !pCOFINS.matches("0\\.\\d{4}")) {//passar pCOFINS
            throw new TelleviaCheckedException(-99,  "Erro encontrado: Par\u00e2metros inv\u00e1lidos ou ponteiro nulo de par\u00e2metro (pCOFINS).");
        }

    }


    // Stores the quantity as qBCProd and the total before portions as vBC, both as given.
    public void completaDadosImposto(String quantidade, String valorTotalSemRateio){
        this.qBCProd =  quantidade;
        this.vBC = valorTotalSemRateio;
    }

    // Replaces a null CST, rate or amount with an empty string; vBC and qBCProd stay as they are.
    public void completaXml(){
        if(this.CST == null)
            this.CST = "";
        if(this.pCOFINS == null)
            this.pCOFINS = "";
        if(this.vAliqProd == null)
            this.vAliqProd = "";
    }

    public String getCST() {
        return CST;
    }

    public String getpCOFINS() {
        return pCOFINS;
    }

    public String getqBCProd() {
        return qBCProd;
    }

    public String getvAliqProd() {
        return vAliqProd;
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

    public void setqBCProd(String qBCProd) {
        this.qBCProd = qBCProd;
    }

    public void setvAliqProd(String vAliqProd) {
        this.vAliqProd = vAliqProd;
    }

    public void setvBC(String vBC) {
        this.vBC = vBC;
    }
}
