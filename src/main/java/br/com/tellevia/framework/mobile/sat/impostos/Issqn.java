/*
 * Builds and holds the ISSQN service-tax group that Simple XML serializes, with its elements
 * written in the fixed sequence set by @Order. The validating constructor pads the deduction and
 * rate values, strips dashes from the municipality code, checks all seven inputs and only then
 * stores them. vBC is never set by any constructor and only enters through its setter. completaXml
 * turns null fields into empty strings, so an object built by the no-argument constructor or by
 * setters can still be written with its elements present.
 */
package br.com.tellevia.framework.mobile.sat.impostos;

import br.com.tellevia.framework.mobile.exception.TelleviaCheckedException;

import org.simpleframework.xml.Root;
import org.simpleframework.xml.Element;
import org.simpleframework.xml.Order;

@Root
@Order(elements = {"vDeducISSQN", "vBC", "vAliq", "cMunFG", 
    "cListServ", "cServTribMun", "cNatOp", "indIncFisc"})
public class Issqn {
    // Every element is optional to Simple XML, so a null field is left out of the output while an
    // empty string is written as an empty element; completaXml depends on this.
    @Element(required = false)
    private String vDeducISSQN;
    @Element(required = false)
    private String vBC;
    @Element(required = false)
    private String vAliq;
    @Element(required = false)
    private String cMunFG;
    @Element(required = false)
    private String cListServ;
    @Element(required = false)
    private String cServTribMun;
    @Element(required = false)
    private String cNatOp;
    @Element(required = false)
    private String indIncFisc;

    public Issqn() {
    }
    
    // Values are normalized first and then validated, because the checks expect the padded forms.
    // The other four fields are assigned only after validaParametros passes. A null argument fails
    // with a NullPointerException from the first string call rather than with the checked
    // exception.
    public Issqn(String vDeducISSQN, String vAliq, String cMunFG, 
            String cListServ, String cServTribMun, String cNatOp, 
            String indIncFisc) throws TelleviaCheckedException {
        this.vDeducISSQN = trataParametrovDeducISSQN(vDeducISSQN);
        this.vAliq = trataParametrovAliq(vAliq);
        this.cMunFG = trataParametrocMunFG(cMunFG);
        validaParametros(this.vDeducISSQN, this.vAliq, this.cMunFG, cListServ, 
                cServTribMun, cNatOp, indIncFisc);
        this.cListServ = cListServ;
        this.cServTribMun = cServTribMun;
        this.cNatOp = cNatOp;
        this.indIncFisc = indIncFisc;
    }
    
    // The flag is not read; any value gives the same all-empty object, with vBC left null.
    public Issqn(boolean inicializar) {
        this.vDeducISSQN = "";
        this.vAliq = "";
        this.cMunFG = "";
        this.cListServ = "";
        this.cServTribMun = "";
        this.cNatOp = "";
        this.indIncFisc = "";
    }
    
    // Removes every dash, so 3550-308 becomes 3550308, which then passes the seven-digit check.
    private String trataParametrocMunFG(String cMunFG) {
        return cMunFG.replace("-","");
    }

    // Pads the rate to the "000.00" format
    private String trataParametrovAliq(String vAliq) {
        // Each branch pads one shape to three integer digits and two decimals: 5 becomes 005.00,
        // 12.5 becomes 012.50 and 123.4 becomes 123.40. Any other shape is returned unchanged, so
        // 5.25 stays as it is and is rejected by validaParametros.
        if (vAliq.matches("\\d"))
            vAliq = "00".concat(vAliq).concat(".00");
        else if (vAliq.matches("\\d{2}"))
            vAliq = "0".concat(vAliq).concat(".00");
        else if (vAliq.matches("\\d{3}"))
            vAliq = vAliq.concat(".00");
        else if (vAliq.matches("\\d{3}\\.\\d"))
            vAliq = vAliq.concat("0");
        else if (vAliq.matches("\\d\\.\\d"))
            vAliq = "00".concat(vAliq).concat("0");
        else if (vAliq.matches("\\d{2}\\.\\d"))
            vAliq = "0".concat(vAliq).concat("0");
        
        return vAliq;
    }

    private String trataParametrovDeducISSQN(String vDeducISSQN) {
        // Allows up to 13 integer digits and forces two decimals: 150 becomes 150.00 and 150.5
        // becomes 150.50. A comma or extra digits pass through untouched and are rejected later.
        if (vDeducISSQN.matches("\\d{1,13}"))
            vDeducISSQN = vDeducISSQN.concat(".00");
        else if (vDeducISSQN.matches("\\d{1,13}\\.\\d"))
            vDeducISSQN = vDeducISSQN.concat("0");
        
        return vDeducISSQN;
    }
    
    private void validaParametros(String vDeducISSQN, String vAliq, 
            String cMunFG, String cListServ, String cServTribMun, String cNatOp, 
            String indIncFisc) throws TelleviaCheckedException {
        if (!vDeducISSQN.matches("\\d{1,13}\\.\\d{2}"))
            throw new TelleviaCheckedException(-99, "Erro encontrado: Parâmetros "
                    + "inválidos ou ponteiro nulo de parâmetro (vDeducISSQN).");
        
        if (!vAliq.matches("\\d{3}\\.\\d{2}"))
            throw new TelleviaCheckedException(-99, "Erro encontrado: Parâmetros "
                    + "inválidos ou ponteiro nulo de parâmetro (vAliq).");
        
        // cMunFG, cListServ and cServTribMun may be empty. Otherwise cMunFG needs exactly seven
        // digits, cListServ at most five characters of any kind, and cServTribMun exactly twenty.
        if (!cMunFG.isEmpty() && !cMunFG.matches("\\d{7}"))
            throw new TelleviaCheckedException(-99, "Erro encontrado: Parâmetros "
                    + "inválidos ou ponteiro nulo de parâmetro (cMunFG).");
        
        if (!cListServ.isEmpty() && cListServ.length() > 5)
            throw new TelleviaCheckedException(-99, "Erro encontrado: Parâmetros "
                    + "inválidos ou ponteiro nulo de parâmetro (cListServ).");
        
        if (!cServTribMun.isEmpty() && cServTribMun.length() != 20)
            throw new TelleviaCheckedException(-99, "Erro encontrado: Parâmetros "
                    + "inválidos ou ponteiro nulo de parâmetro (cServTribMun).");
        
        // cNatOp and indIncFisc have no empty case: they must be exactly two digits and one digit.
        if (!cNatOp.matches("\\d{2}"))
            throw new TelleviaCheckedException(-99, "Erro encontrado: Parâmetros "
                    + "inválidos ou ponteiro nulo de parâmetro (cNatOp).");
        
        if (!indIncFisc.matches("\\d"))
            throw new TelleviaCheckedException(-99, "Erro encontrado: Parâmetros "
                    + "inválidos ou ponteiro nulo de parâmetro (indIncFisc).");
    }
    
    // Replaces nulls with empty strings for every field except vBC, which stays null and is
    // omitted if never set. Values that are already present are not revalidated.
    public void completaXml() {
        if (vDeducISSQN == null)
            vDeducISSQN = "";

        if (vAliq == null)
            vAliq = "";
        
        if (cMunFG == null)
            cMunFG = "";
        
        if (cListServ == null)
            cListServ = "";
        
        if (cServTribMun == null)
            cServTribMun = "";
        
        if (cNatOp == null)
            cNatOp = "";
        
        if (indIncFisc == null)
            indIncFisc = "";
    }

    public String getIndIncFisc() {
        return indIncFisc;
    }

    public String getcListServ() {
        return cListServ;
    }

    public String getcMunFG() {
        return cMunFG;
    }

    public String getcNatOp() {
        return cNatOp;
    }

    public String getcServTribMun() {
        return cServTribMun;
    }

    public String getvAliq() {
        return vAliq;
    }

    public String getvBC() {
        return vBC;
    }

    public String getvDeducISSQN() {
        return vDeducISSQN;
    }

    public void setIndIncFisc(String indIncFisc) {
        this.indIncFisc = indIncFisc;
    }

    public void setcListServ(String cListServ) {
        this.cListServ = cListServ;
    }

    public void setcMunFG(String cMunFG) {
        this.cMunFG = cMunFG;
    }

    public void setcNatOp(String cNatOp) {
        this.cNatOp = cNatOp;
    }

    public void setcServTribMun(String cServTribMun) {
        this.cServTribMun = cServTribMun;
    }

    public void setvAliq(String vAliq) {
        this.vAliq = vAliq;
    }

    public void setvBC(String vBC) {
        this.vBC = vBC;
    }

    public void setvDeducISSQN(String vDeducISSQN) {
        this.vDeducISSQN = vDeducISSQN;
    }

}
