/*
 * Holds the PIS group priced per unit: a two-digit CST, a per-unit value vAliqProd with four
 * decimals, and a quantity qBCProd supplied afterwards through completaDadosImposto. Elements are
 * written in the order CST, qBCProd, vAliqProd.
 */
package br.com.tellevia.framework.mobile.sat.impostos;

import br.com.tellevia.framework.mobile.exception.TelleviaCheckedException;

import org.simpleframework.xml.Root;
import org.simpleframework.xml.Element;
import org.simpleframework.xml.Order;

@Root
@Order(elements = {"CST", "qBCProd", "vAliqProd"})
public class Pisqtde {

    @Element(required = false)
    private String qBCProd;
    @Element(required = false)
    private String vAliqProd;
    @Element(required = false)
    private String CST;

    public Pisqtde() {
    }

    // The value is padded before validation, and CST is stored only once both checks pass. A null
    // argument throws a NullPointerException from the string calls.
    public Pisqtde(String CST, String vAliqProd) throws TelleviaCheckedException {
        this.vAliqProd = trataParametro(vAliqProd);
        validaParametros(CST, this.vAliqProd);
        this.CST = CST;
    }

    public Pisqtde(boolean inicializar) {
        this.CST = "";
        this.vAliqProd = "";
    }

    // Turns a comma into a dot and pads to four decimals: 3 becomes 3.0000, 3,12 becomes 3.1200
    // and 3.125 becomes 3.1250. More than 11 integer digits or more than four decimals are left
    // unchanged and then rejected.
    private String trataParametro(String vAliqProd) {
        String parametro = vAliqProd.replace(',', '.');

        if (parametro.matches("\\d{1,11}"))
            parametro = parametro.concat(".0000");
        else if (parametro.matches("\\d{1,11}\\.\\d"))
            parametro = parametro.concat("000");
        else if (parametro.matches("\\d{1,11}\\.\\d{2}"))
            parametro = parametro.concat("00");
        else if (parametro.matches("\\d{1,11}\\.\\d{3}"))
            parametro = parametro.concat("0");

        return parametro;
    }

    private void validaParametros(String CST, String vAliqProd)
            throws TelleviaCheckedException {

        if (!CST.matches("\\d{2}"))
            throw new TelleviaCheckedException(-99, "Erro encontrado: Parâmetros "
                    + "inválidos ou ponteiro nulo de parâmetro (CST).");

        if (!vAliqProd.matches("\\d{1,11}\\.\\d{4}"))
            throw new TelleviaCheckedException(-99, "Erro encontrado: Parâmetros "
                    + "inválidos ou ponteiro nulo de parâmetro (vAliqProd).");
    }

    public void completaDadosImposto(String qBCProd) {
        this.qBCProd = qBCProd;
    }

    // qBCProd is left null here, so it is written only if completaDadosImposto has set it.
    public void completaXml() {
        if (CST == null)
            CST = "";

        if (vAliqProd == null)
            vAliqProd = "";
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
