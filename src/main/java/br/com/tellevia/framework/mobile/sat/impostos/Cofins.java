/*
 * Wraps the COFINS group for one item, which normally holds just one of six variants, each chosen
 * through its matching constructor. completaDadosImposto passes the item's quantity and its total
 * before portions to the first non-null variant among ALIQ, QTDE, OUTR and ST; NT and SN receive
 * nothing. completaXml and the boolean constructor instead make every slot non-null by creating
 * placeholder variants for the empty ones.
 */
package br.com.tellevia.framework.mobile.sat.impostos;

import org.simpleframework.xml.Root;
import org.simpleframework.xml.Element;
import org.simpleframework.xml.Order;

@Root
@Order(elements = {"COFINSALIQ", "COFINSQTDE", "COFINSNT", "COFINSSN", "COFINSOUTR", "COFINSST"})
public class Cofins {

    @Element(required = false)
    private Cofinsaliq COFINSALIQ;
    @Element(required = false)
    private Cofinsqtde COFINSQTDE;
    @Element(required = false)
    private Cofinsnt COFINSNT;
    @Element(required = false)
    private Cofinssn COFINSSN;
    @Element(required = false)
    private Cofinsoutr COFINSOUTR;
    @Element(required = false)
    private Cofinsst COFINSST;

    public Cofins(){}

    public Cofins(Cofinsaliq pis){
        this.COFINSALIQ = pis;
    }

    public Cofins(Cofinsqtde pis){
        this.COFINSQTDE = pis;
    }

    public Cofins(Cofinsnt pis){
        this.COFINSNT = pis;
    }

    public Cofins(Cofinssn pis){
        this.COFINSSN = pis;
    }

    public Cofins(Cofinsoutr pis){
        this.COFINSOUTR = pis;
    }

    public Cofins(Cofinsst pis){
        this.COFINSST = pis;
    }

    // Builds all six variants through their boolean constructors, so no slot starts as null.
    public Cofins(boolean completaXML){
        this.COFINSALIQ = new Cofinsaliq(completaXML);
        this.COFINSQTDE = new Cofinsqtde(completaXML);
        this.COFINSNT = new Cofinsnt(completaXML);
        this.COFINSSN = new Cofinssn(completaXML);
        this.COFINSOUTR = new Cofinsoutr(completaXML);
        this.COFINSST = new Cofinsst(completaXML);
    }

    // Checks the slots in this fixed order and fills only the first non-null one. ALIQ receives
    // only the total as its base, QTDE receives only the quantity, and OUTR and ST receive both.
    public void completaDadosImposto(String quantidade, String valorTotalSemRateio){
        if(this.COFINSALIQ != null){//pode ser Aliq
            this.COFINSALIQ.completaDadosImposto(valorTotalSemRateio);
        }else if(this.COFINSQTDE != null){//pode ser Qtde
            this.COFINSQTDE.completaDadosImposto(quantidade);
        }else if(this.COFINSOUTR != null){//Pode ser Outr
            this.COFINSOUTR.completaDadosImposto(quantidade,valorTotalSemRateio);
        }else if(this.COFINSST != null){//Pode ser ST
            this.COFINSST.completaDadosImposto(quantidade,valorTotalSemRateio);
        }
    }

    // Each slot is either created as a placeholder through the true constructor or asked to fill
    // its own null fields, so afterwards no slot is null.
    public void completaXml(){
        if(this.COFINSALIQ == null){
            this.COFINSALIQ = new Cofinsaliq(true);
        }else{//pode ser Aliq
            this.COFINSALIQ.completaXml();
        }

        if(this.COFINSQTDE == null){
            this.COFINSQTDE = new Cofinsqtde(true);
        }else{//pode ser Qtde
            this.COFINSQTDE.completaXml();
        }

        if(this.COFINSNT == null){
            this.COFINSNT = new Cofinsnt(true);
        }else{//pode ser NT
            this.COFINSNT.completaXml();
        }

        if(this.COFINSSN == null){
            this.COFINSSN = new Cofinssn(true);
        }else{//pode ser SN
            this.COFINSSN.completaXml();
        }

        if(this.COFINSOUTR == null){
            this.COFINSOUTR = new Cofinsoutr(true);
        }else{//Pode ser Outr
            this.COFINSOUTR.completaXml();
        }

        if(this.COFINSST == null){
            this.COFINSST = new Cofinsst(true);
        }else{//Pode ser ST
            this.COFINSST.completaXml();
        }
    }

    public Cofinsaliq getCOFINSALIQ() {
        return COFINSALIQ;
    }

    public Cofinsnt getCOFINSNT() {
        return COFINSNT;
    }

    public Cofinsoutr getCOFINSOUTR() {
        return COFINSOUTR;
    }

    public Cofinsqtde getCOFINSQTDE() {
        return COFINSQTDE;
    }

    public Cofinssn getCOFINSSN() {
        return COFINSSN;
    }

    public Cofinsst getCOFINSST() {
        return COFINSST;
    }

    // Setters replace one slot without clearing the others, so the slots set earlier stay as they
    // were.
    public void setCOFINSALIQ(Cofinsaliq COFINSALIQ) {
        this.COFINSALIQ = COFINSALIQ;
    }

    public void setCOFINSNT(Cofinsnt COFINSNT) {
        this.COFINSNT = COFINSNT;
    }

    public void setCOFINSOUTR(Cofinsoutr COFINSOUTR) {
        this.COFINSOUTR = COFINSOUTR;
    }

    public void setCOFINSQTDE(Cofinsqtde COFINSQTDE) {
        this.COFINSQTDE = COFINSQTDE;
    }

    public void setCOFINSSN(Cofinssn COFINSSN) {
        this.COFINSSN = COFINSSN;
    }

    public void setCOFINSST(Cofinsst COFINSST) {
        this.COFINSST = COFINSST;
    }
}
