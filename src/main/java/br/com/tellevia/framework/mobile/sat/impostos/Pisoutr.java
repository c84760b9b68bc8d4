/*
 * Holds the PIS group that takes either a percentage rate pPIS or a per-unit value vAliqProd, plus
 * a two-digit CST; qBCProd and vBC are filled later by completaDadosImposto. The validating
 * constructor pads whichever rate is given, checks the values and stores three fields, and
 * completaXml turns their nulls into empty strings. Elements are written as CST, vBC, pPIS,
 * qBCProd, vAliqProd.
 */
package br.com.tellevia.framework.mobile.sat.impostos;

import br.com.tellevia.framework.mobile.exception.TelleviaCheckedException;

import org.simpleframework.xml.Root;
import org.simpleframework.xml.Element;
import org.simpleframework.xml.Order;

@Root
@Order(elements = {"CST", "vBC", "pPIS", "qBCProd", "vAliqProd"})
public class Pisoutr {

    @Element(required = false)
    private String qBCProd;
    @Element(required = false)
    private String vAliqProd;
    @Element(required = false)
    private String vBC;
    @Element(required = false)
    private String CST;
    @Element(required = false)
    private String pPIS;

    public Pisoutr() {
    }

    public Pisoutr(String CST, String pPIS, String vAliqProd) 
            throws TelleviaCheckedException {

        // Empty values skip padding so validaParametros can tell which rate was chosen. A null
        // argument fails here with a NullPointerException.
        if (!pPIS.isEmpty())
            pPIS = trataParametropPIS(pPIS);
        if (!vAliqProd.isEmpty())
            vAliqProd = trataParametrovAliqProd(vAliqProd);
        validaParametros(CST, pPIS, vAliqProd);
        this.CST = CST;
        this.pPIS = pPIS;
        this.vAliqProd = vAliqProd;
    }

    public Pisoutr(boolean inicializar) {
        this.CST = "";
        this.pPIS = "";
        this.vAliqProd = "";
    }

    // Pads the same way as in Pisaliq: 0,3 becomes 0.3000. A rate of one or more is returned
    // unchanged.
    private String trataParametropPIS(String pPIS) {
        String parametro = pPIS.replace(',', '.');

        if (parametro.matches("0\\.\\d"))
            parametro = parametro.concat("000");
        else if (parametro.matches("0\\.\\d{2}"))
            parametro = parametro.concat("00");
        else if (parametro.matches("0\\.\\d{3}"))
            parametro = parametro.concat("0");

        return parametro;
    }

    // Turns a comma into a dot and pads up to 11 integer digits to four decimals: 2,5 becomes
    // 2.5000 and 12 becomes 12.0000.
    private String trataParametrovAliqProd(String vAliqProd) {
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

    private void validaParametros(String CST, String pPIS, String vAliqProd)
            throws TelleviaCheckedException {

        if (!CST.matches("\\d{2}"))
            throw new TelleviaCheckedException(-99, "Erro encontrado: Parâmetros "
                    + "inválidos ou ponteiro nulo de parâmetro (CST).");

        // An empty pPIS selects the per-unit form, so vAliqProd must then have four decimals. A
        // non-empty pPIS must be 0 followed by four decimals, and in that case vAliqProd is not
        // checked at all.
        if (pPIS.isEmpty()) {
            if (!vAliqProd.matches("\\d{1,11}\\.\\d{4}"))
                throw new TelleviaCheckedException(-99, "Erro encontrado: "
                        + "Parâmetros inválidos ou ponteiro nulo de parâmetro "
                        + "(vAliqProd).");
        } else if (!pPIS.matches("0\\.\\d{4}"))
            throw new TelleviaCheckedException(-99, "Erro encontrado: Parâmetros "
                    + "inválidos ou ponteiro nulo de parâmetro (pPIS).");
    }

    public void completaDadosImposto(String qBCProd, String vBC) {
        this.qBCProd = qBCProd;
        this.vBC = vBC;
    }

    // qBCProd and vBC are not filled here and stay null until completaDadosImposto runs.
    public void completaXml() {
        if (CST == null)
            CST = "";

        if (pPIS == null)
            pPIS = "";

        if (vAliqProd == null)
            vAliqProd = "";
    }

    public String getCST() {
        return CST;
    }

    public String getpPIS() {
        return pPIS;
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

    public void setpPIS(String pPIS) {
        this.pPIS = pPIS;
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
