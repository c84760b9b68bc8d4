/*
 * Holds PIS-ST tax values as optional strings that Simple XML writes in the order vBC, pPIS,
 * qBCProd, vAliqProd, whatever the field declaration order. The two-argument constructor turns a
 * comma decimal into a dot, pads each value to four decimal places, checks it, and only then
 * stores pPIS and vAliqProd. completaDadosImposto fills the two base fields separately.
 * completaXml replaces a null pPIS or vAliqProd with an empty string before serialization.
 */
package br.com.tellevia.framework.mobile.sat.impostos;

import br.com.tellevia.framework.mobile.exception.TelleviaCheckedException;

import org.simpleframework.xml.Root;
import org.simpleframework.xml.Element;
import org.simpleframework.xml.Order;

@Root
@Order(elements = {"vBC", "pPIS", "qBCProd", "vAliqProd"})
public class Pisst {

    @Element(required = false)
    private String qBCProd;
    @Element(required = false)
    private String vBC;
    @Element(required = false)
    private String pPIS;
    @Element(required = false)
    private String vAliqProd;

    public Pisst() {
    }
        
    // Empty strings skip normalization, but a null argument fails at isEmpty with a
    // NullPointerException. Only one of the two values is validated, so this can throw
    // TelleviaCheckedException(-99).
    public Pisst(String pPIS, String vAliqProd) throws TelleviaCheckedException {
        
        /* Tratando a percentagem do PIS para 0.0000 */
        if (!pPIS.isEmpty()) {
            // Padding runs before validation, so shorter inputs pass: "0,65" becomes "0.65" and
            // then "0.6500", which matches 0\.\d{4}.
            pPIS = trataParametropPIS(pPIS);
        }
        
        /* Tratando a alíquota em reais para 00000000000.0000 */
        if (!vAliqProd.isEmpty()) {
            vAliqProd = trataParametrovAliqProd(vAliqProd);
        }

        /* Valida os parâmetros */
        validaParametro(pPIS, vAliqProd);

        this.pPIS = pPIS;
        this.vAliqProd = vAliqProd;
    }
        
    // Sets both values to empty strings without normalizing or validating them. The boolean
    // argument is never read.
    public Pisst(boolean isValue) {
        this.pPIS = "";
        this.vAliqProd = "";
    }
        
    /* Tratando a percentagem do PIS para 0.0000 */
    private String trataParametropPIS(String pPIS) {

        String zeros;
        pPIS = pPIS.replace(',', '.');

        // Only percentages with a leading "0." and one to three decimals are padded. For example,
        // "0.1" gets "000" and becomes "0.1000".
        if (pPIS.matches("0\\.\\d")) {
            zeros = "000";
        } else if (pPIS.matches("0\\.\\d{2}")) {
            zeros = "00";
        } else if (pPIS.matches("0\\.\\d{3}")) {
            zeros = "0";
        } else {
            // Values outside these patterns, such as "1.5" or "0.12345", come back unchanged after
            // the comma swap. validaParametro then rejects them if pPIS is the value being
            // checked.
            return pPIS;
        }

        pPIS = pPIS.concat(zeros);
        return pPIS;
    }
    
    /* Tratando a alíquota em reais para 00000000000.0000 */
    private String trataParametrovAliqProd(String vAliqProd) {

        String zeros;
        vAliqProd = vAliqProd.replace(',', '.');

        // Up to 11 integer digits are accepted. For example, "12" becomes "12.0000" and "12,5"
        // becomes "12.5000". Twelve digits, or more than four decimals, fall through unchanged.
        if (vAliqProd.matches("\\d{1,11}")) {
            zeros = ".0000";
        } else if (vAliqProd.matches("\\d{1,11}\\.\\d")) {
            zeros = "000";
        } else if (vAliqProd.matches("\\d{1,11}\\.\\d{2}")) {
            zeros = "00";
        } else if (vAliqProd.matches("\\d{1,11}\\.\\d{3}")) {
            zeros = "0";
        } else {
            return vAliqProd;
        }

        vAliqProd = vAliqProd.concat(zeros);
        return vAliqProd;
    }

    /* Valida os parâmetros */
    private void validaParametro(String pPIS, String vAliqProd) throws TelleviaCheckedException {
        // pPIS decides which value is checked. When it is non-empty only pPIS is validated, so any
        // vAliqProd passes with it. When it is empty, vAliqProd must have 1 to 11 digits and
        // exactly four decimals. An empty vAliqProd fails at that point too.
        if (pPIS.isEmpty()) {
            if (!vAliqProd.matches("\\d{1,11}\\.\\d{4}")) {
                throw new TelleviaCheckedException(-99, "Erro encontrado: Parâmetros inválidos ou ponteiro nulo de parâmetro (vAliqProd).");
            }
        } else {
            if (!pPIS.matches("0\\.\\d{4}")) {
                throw new TelleviaCheckedException(-99, "Erro encontrado: Parâmetros inválidos ou ponteiro nulo de parâmetro (pPIS).");
            }
        }
    }
    
    // Only pPIS and vAliqProd get defaults here. qBCProd and vBC may stay null, which the optional
    // @Element declarations allow.
    public void completaXml() {
        if (pPIS == null) {
            pPIS = "";
        }
        if (vAliqProd == null) {
            vAliqProd = "";
        }
    }

    // Sets the base quantity and base value without any normalization, unlike the constructor
    // path.
    public void completaDadosImposto(String qBCProd, String vBC) {
        this.qBCProd = qBCProd;
        this.vBC = vBC;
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
