/*
 * Wraps the six PIS variants, and each typed constructor sets exactly one of them; Simple XML
 * writes them in the order given by @Order. completaDadosImposto routes the item quantity and base
 * value to the first non-null variant that takes them. completaXml then fills every absent variant
 * with an empty instance so that all six elements are written. Because completaXml leaves no
 * variant null, completaDadosImposto must run before it, or the data always goes to PISALIQ.
 */
package br.com.tellevia.framework.mobile.sat.impostos;

import org.simpleframework.xml.Root;
import org.simpleframework.xml.Element;
import org.simpleframework.xml.Order;

@Root
@Order(elements = {"PISALIQ", "PISQTDE", "PISNT", "PISSN", 
    "PISOUTR", "PISST"})
public class Pis {

    @Element(required = false)
    private Pisaliq PISALIQ;
    @Element(required = false)
    private Pisqtde PISQTDE;
    @Element(required = false)
    private Pisnt PISNT;
    @Element(required = false)
    private Pissn PISSN;
    @Element(required = false)
    private Pisoutr PISOUTR;
    @Element(required = false)
    private Pisst PISST;

    public Pis() {
    }

    public Pis(Pisaliq PISALIQ) {
        this.PISALIQ = PISALIQ;
    }

    public Pis(Pisnt PISNT) {
        this.PISNT = PISNT;
    }

    public Pis(Pisoutr PISOUTR) {
        this.PISOUTR = PISOUTR;
    }

    public Pis(Pisqtde PISQTDE) {
        this.PISQTDE = PISQTDE;
    }

    public Pis(Pissn PISSN) {
        this.PISSN = PISSN;
    }

    public Pis(Pisst PISST) {
        this.PISST = PISST;
    }

    // Creates all six variants empty, passing the flag on to each of their constructors.
    public Pis(boolean inicializar) {
        this.PISALIQ = new Pisaliq(inicializar);
        this.PISQTDE = new Pisqtde(inicializar);
        this.PISNT = new Pisnt(inicializar);
        this.PISSN = new Pissn(inicializar);
        this.PISOUTR = new Pisoutr(inicializar);
        this.PISST = new Pisst(inicializar);
    }
    
    // Checked in a fixed order, so only the first non-null of PISALIQ, PISQTDE, PISOUTR and PISST
    // receives data. PISALIQ takes only vBC and PISQTDE only qBCProd. PISNT and PISSN are never
    // passed anything.
    public void completaDadosImposto(String qBCProd, String vBC) {
        if (PISALIQ != null)
            PISALIQ.completaDadosImposto(vBC);
        else if (PISQTDE != null) 
            PISQTDE.completaDadosImposto(qBCProd);
        else if (PISOUTR != null) 
            PISOUTR.completaDadosImposto(qBCProd, vBC);
        else if (PISST != null) 
            PISST.completaDadosImposto(qBCProd, vBC);
    }

    // An absent variant gets an empty instance built with true, while a present one only has its
    // own nulls filled.
    public void completaXml() {
        if (PISALIQ == null)
            PISALIQ = new Pisaliq(true);
        else
            PISALIQ.completaXml();

        if (PISQTDE == null)
            PISQTDE = new Pisqtde(true);
        else
            PISQTDE.completaXml();
        
        if (PISNT == null)
            PISNT = new Pisnt(true);
        else
            PISNT.completaXml();
        
        if (PISSN == null)
            PISSN = new Pissn(true);
        else
            PISSN.completaXml();
        
        if (PISOUTR == null)
            PISOUTR = new Pisoutr(true);
        else
            PISOUTR.completaXml();
        
        if (PISST == null)
            PISST = new Pisst(true);
        else
            PISST.completaXml();
    }

    public Pisaliq getPISALIQ() {
        return PISALIQ;
    }

    public Pisnt getPISNT() {
        return PISNT;
    }

    public Pisoutr getPISOUTR() {
        return PISOUTR;
    }

    public Pisqtde getPISQTDE() {
        return PISQTDE;
    }

    public Pissn getPISSN() {
        return PISSN;
    }

    public Pisst getPISST() {
        return PISST;
    }

    public void setPISALIQ(Pisaliq PISALIQ) {
        this.PISALIQ = PISALIQ;
    }
    
    public void setPISNT(Pisnt PISNT) {
        this.PISNT = PISNT;
    }

    public void setPISOUTR(Pisoutr PISOUTR) {
        this.PISOUTR = PISOUTR;
    }

    public void setPISQTDE(Pisqtde PISQTDE) {
        this.PISQTDE = PISQTDE;
    }

    public void setPISSN(Pissn PISSN) {
        this.PISSN = PISSN;
    }

    public void setPISST(Pisst PISST) {
        this.PISST = PISST;
    }
    
}
