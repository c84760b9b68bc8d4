/*
 * Holds the CST, qBCProd and vAliqProd values of a quantity-based COFINS group, which Simple XML
 * writes in that element order. The validating constructor brings vAliqProd to four decimals
 * before checking both values. The quantity is added later through completaDadosImposto, and
 * completaXml turns a still-null CST or vAliqProd into empty text before output.
 */
package br.com.tellevia.framework.mobile.sat.impostos;

import br.com.tellevia.framework.mobile.exception.TelleviaCheckedException;

import org.simpleframework.xml.Root;
import org.simpleframework.xml.Element;
import org.simpleframework.xml.Order;

@Root
@Order(elements = {"CST", "qBCProd", "vAliqProd"})
public class Cofinsqtde {

    @Element(required = false)
    private String CST;
    @Element(required = false)
    private String qBCProd;
    @Element(required = false)
    private String vAliqProd;

    public Cofinsqtde() {
    }

    // Normalizing comes before validating, so shorthand such as "3,5" becomes "3.5000" and passes;
    // a null vAliqProd throws NullPointerException from replace, not the -99 exception.
    public Cofinsqtde(String CST, String vAliqProd) throws TelleviaCheckedException {
        vAliqProd = trataParametro(vAliqProd);
        ValidaParametros(CST, vAliqProd);
        this.CST = CST;
        this.vAliqProd = vAliqProd;
    }

    // The flag's value is never read; CST and vAliqProd become empty text and qBCProd stays null.
    public Cofinsqtde(boolean defaultConstructor) {
        CST = "";
        vAliqProd = "";
    }

    private void ValidaParametros(String CST, String vAliqProd) throws TelleviaCheckedException {
        if (!CST.matches("\\d{2}")) {
            throw new TelleviaCheckedException(-99, "Erro encontrado: Parâmetros inválidos ou ponteiro nulo de parâmetro (CST).");
        }
        if (!vAliqProd.matches("\\d{1,11}\\.\\d{4}")) {
            throw new TelleviaCheckedException(-99, "Erro encontrado: Parâmetros inválidos ou ponteiro nulo de parâmetro (vAliqProd).");
        }
    }

    // Swaps a comma for a dot and pads 1 to 11 integer digits with zero to three decimals to
    // exactly four decimals, e.g. "12" to "12.0000"; five decimals or a sign pass through
    // unchanged and fail validation.
    private String trataParametro(String str) {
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

    public void completaDadosImposto(String qBCProd) {
        this.qBCProd = qBCProd;
    }

    // Simple XML skips null fields when writing, so the "" values keep these elements present but
    // empty; qBCProd is left as is.
    public void completaXml() {
        if (CST == null) {
            this.CST = "";
        }
        if (vAliqProd == null) {
            this.vAliqProd = "";
        }
    }

    public String getCST() {
        return CST;
    }

    public String getqBCProd() {
        return qBCProd;
    }

    public String getvAliqProd() {
        return vAliqProd;
    }

    public void setCST(String CST) {
        this.CST = CST;
    }

    public void setqBCProd(String qBCProd) {
        this.qBCProd = qBCProd;
    }

    public void setvAliqProd(String vAliqProd) {
        this.vAliqProd = vAliqProd;
    }
}
