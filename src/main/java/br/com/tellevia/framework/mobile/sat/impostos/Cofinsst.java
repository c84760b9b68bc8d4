/*
 * Holds a COFINS group whose rate comes either as a percentage (pCOFINS) or as a value per unit
 * (vAliqProd), written by Simple XML in the order vBC, pCOFINS, qBCProd, vAliqProd. The validating
 * constructor normalizes each non-empty rate and then checks whichever one is in use. vBC and
 * qBCProd are filled later by completaDadosImposto, and completaXml replaces a null pCOFINS or
 * vAliqProd with empty text.
 */
package br.com.tellevia.framework.mobile.sat.impostos;

import br.com.tellevia.framework.mobile.exception.TelleviaCheckedException;

import org.simpleframework.xml.Root;
import org.simpleframework.xml.Element;
import org.simpleframework.xml.Order;

@Root
@Order(elements = {"vBC", "pCOFINS", "qBCProd", "vAliqProd"})
public class Cofinsst {

    @Element(required = false)
    private String vBC;
    @Element(required = false)
    private String pCOFINS;
    @Element(required = false)
    private String qBCProd;
    @Element(required = false)
    private String vAliqProd;

    public Cofinsst() {
    }

    // An empty string marks a rate as unused; it skips normalizing, since the padding patterns
    // would not match it anyway.
    public Cofinsst(String pCOFINS, String vAliqProd) throws TelleviaCheckedException {

        if (!pCOFINS.isEmpty()) {
            pCOFINS = trataParametropCOFINS(pCOFINS);
        }
        if (!vAliqProd.isEmpty()) {
            vAliqProd = trataParametrovAliqProd(vAliqProd);
        }
        validaParametros(pCOFINS, vAliqProd);

        this.pCOFINS = pCOFINS;
        this.vAliqProd = vAliqProd;
    }

    public Cofinsst(boolean defaultConstructor) {

        this.pCOFINS = "";
        this.vAliqProd = "";
    }

    // Pads only a zero integer part with one to three decimals, e.g. "0,076" becomes "0.0760";
    // "1.5" stays unchanged and is later rejected.
    private String trataParametropCOFINS(String str) {
        char virgula = ',';
        char ponto = '.';

        str = str.replace(virgula, ponto);

        if (str.matches("0\\.\\d")) {
            str = str.concat("000");
        } else if (str.matches("0\\.\\d{2}")) {
            str = str.concat("00");
        } else if (str.matches("0\\.\\d{3}")) {
            str = str.concat("0");
        }
        return str;
    }

    // Same padding to four decimals as for quantity values: "12" becomes "12.0000" and "4.5"
    // becomes "4.5000".
    private String trataParametrovAliqProd(String str) {
        char virgula = ',';
        char ponto = '.';

        str = str.replace(virgula, ponto);

        if (str.matches("\\d{1,11}")) {
            str = str.concat(".0000");
        } else if (str.matches("\\d{1,11}\\.\\d")) {
            str = str.concat("000");
        } else if (str.matches("\\d{1,11}\\.\\d{2}")) {
            str = str.concat("00");
        } else if (str.matches("\\d{1,11}\\.\\d{3}")) {
            str = str.concat("0");
        }
        return str;
    }

    // With pCOFINS empty, vAliqProd must have 1 to 11 digits and four decimals. Otherwise pCOFINS
    // must be "0." plus four digits and vAliqProd is not checked, so two empty strings raise the
    // vAliqProd error.
    private void validaParametros(String pCOFINS, String vAliqProd) throws TelleviaCheckedException {
        if (pCOFINS.isEmpty()) {
            if (!vAliqProd.matches("\\d{1,11}\\.\\d{4}")) {
                throw new TelleviaCheckedException(-99, "Erro encontrado: Parâmetros inválidos ou ponteiro nulo de parâmetro (vAliqProd).");
            }
        } else {
            if (!pCOFINS.matches("0\\.\\d{4}")) {
                throw new TelleviaCheckedException(-99, "Erro encontrado: Parâmetros inválidos ou ponteiro nulo de parâmetro (pCOFINS).");
            }
        }
    }

    // vBC and qBCProd are set only here or through their setters; completaXml does not fill them.
    public void completaDadosImposto(String qBCProd, String vBC) {
        this.vBC = vBC;
        this.qBCProd = qBCProd;
    }

    public void completaXml() {
        if (pCOFINS == null) {
            this.pCOFINS = "";
        }
        if (vAliqProd == null) {
            this.vAliqProd = "";
        }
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
