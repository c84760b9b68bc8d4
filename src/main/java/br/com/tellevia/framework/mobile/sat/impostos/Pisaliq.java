/*
 * Holds the PIS group for a percentage rate: a two-digit CST, a rate pPIS fixed to four decimals,
 * and a base value vBC that arrives later through completaDadosImposto. Elements are written in
 * the order CST, vBC, pPIS.
 */
package br.com.tellevia.framework.mobile.sat.impostos;

import br.com.tellevia.framework.mobile.exception.TelleviaCheckedException;

import org.simpleframework.xml.Root;
import org.simpleframework.xml.Element;
import org.simpleframework.xml.Order;

@Root
@Order(elements = {"CST", "vBC", "pPIS"})
public class Pisaliq {

    @Element(required = false)
    private String vBC;
    @Element(required = false)
    private String CST;
    @Element(required = false)
    private String pPIS;

    public Pisaliq() {
    }
    
    // Stores CST without any check.
    public Pisaliq(String CST) {
        this.CST = CST;
    }

    // The rate is normalized before validation, and CST is assigned only once both checks pass.
    public Pisaliq(String CST, String pPIS) throws TelleviaCheckedException {
        this.pPIS = trataParametro(pPIS);
        validaParametros(CST, this.pPIS);
        this.CST = CST;
    }

    public Pisaliq(boolean inicializar) {
        this.CST = "";
        this.pPIS = "";
    }
    
    // Turns a comma into a dot and pads a rate below one to four decimals: 0,65 becomes 0.6500 and
    // 0.5 becomes 0.5000. A rate whose integer part is not 0, such as 1.5, is left as it is and
    // rejected by validaParametros.
    private String trataParametro(String pPIS) {
        String parametro = pPIS.replace(',', '.');

        if (parametro.matches("0\\.\\d"))
            parametro = parametro.concat("000");
        else if (parametro.matches("0\\.\\d{2}"))
            parametro = parametro.concat("00");
        else if (parametro.matches("0\\.\\d{3}"))
            parametro = parametro.concat("0");

        return parametro;
    }

    private void validaParametros(String CST, String pPIS)
            throws TelleviaCheckedException {
        if (!CST.matches("\\d{2}"))
            throw new TelleviaCheckedException(-99, "Erro encontrado: Parâmetros "
                    + "inválidos ou ponteiro nulo de parâmetro (CST).");

        if (!pPIS.matches("0\\.\\d{4}"))
            throw new TelleviaCheckedException(-99, "Erro encontrado: Parâmetros "
                    + "inválidos ou ponteiro nulo de parâmetro (pPIS).");
    }
    
    public void completaDadosImposto(String vBC) {
        this.vBC = vBC;
    }

    // vBC is not touched here, so it stays null until completaDadosImposto sets it.
    public void completaXml() {
        if (CST == null)
            CST = "";

        if (pPIS == null)
            pPIS = "";
    }

    public String getCST() {
        return CST;
    }

    public String getpPIS() {
        return pPIS;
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

    public void setvBC(String vBC) {
        this.vBC = vBC;
    }
}
