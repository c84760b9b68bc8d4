/*
 * One numbered item of the fiscal coupon: the nItem attribute plus prod and imposto elements, in
 * that order. The constructor builds an empty Imposto and a Prod from the raw item strings; taxes
 * are attached later through the set methods. Getters delegate to prod. setRateio updates prod and
 * then recomputes COFINS and PIS from the updated product values.
 */
package br.com.tellevia.framework.mobile.sat.elementosCFe;

import br.com.tellevia.framework.mobile.exception.TelleviaCheckedException;
import br.com.tellevia.framework.mobile.sat.impostos.Cofins;
import br.com.tellevia.framework.mobile.sat.impostos.Icms;
import br.com.tellevia.framework.mobile.sat.impostos.Issqn;
import br.com.tellevia.framework.mobile.sat.impostos.Pis;
import br.com.tellevia.framework.mobile.sat.xmlConfiguracao.Imposto;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Root;
import org.simpleframework.xml.Element;
import org.simpleframework.xml.Order;

@Root
@Order(elements = {"prod", "imposto"})

public class Det {
    @Attribute
    String nItem;

    @Element(required = false)
    Prod prod;
    @Element(required = false)
    private Imposto imposto;



    public Det(String cProd, String cDescricao, String cNCM, String cCFOP, String cUnidade, String cQuantidade, String cValorUnitario, String cValorTotal, String cCodigoExtipi, String cDesconto, String cAcrescimo, int cNitem) throws TelleviaCheckedException {
        // imposto is created before anything else, so the tax setters always have an object to
        // write into.
        this.imposto = new Imposto();
        //Criar objeto prod aqui (fazer as validações dos dados.)
        prod = new Prod(cProd, cDescricao, cNCM, cCFOP, cUnidade, cQuantidade, cValorUnitario, cValorTotal, cCodigoExtipi, cDesconto, cAcrescimo);
        //Formata e define o nItem com três dígitos
        setnItem(cNitem);

    }

    public Prod getProd() {
        return prod;
    }

    public Double getValorTotalSemRateio(){
        return prod.getValorTotalSemRateio();
    }

    public String getnItem() {
        return nItem;
    }

    public String getqCom(){
        return prod.getqCom();
    }

    public String getvItem(){
        return prod.getvItem();
    }

    public String getvUnCom(){
        return prod.getvUnCom();
    }

    public void limpaAuxiliares(){
        this.prod.limpaAuxiliares();
    }

    //Setar imposto no Det
    public void setCOFINS(Cofins cofins) {
        this.imposto.setCOFINS(cofins);
    }

    public void setDescAcresc(String vDesc, String vOutro, String fnAplicaDescAcrsEntr){
        this.prod.setDescAcresc(vDesc, vOutro, fnAplicaDescAcrsEntr);
    }

    public void setICMS(Icms icms) {
        this.imposto.setICMS(icms);
    }

    public void setISSQN(Issqn issqn) {
        this.imposto.setISSQN(issqn);
    }

    public void setPIS(Pis pis) {
        this.imposto.setPIS(pis);
    }

    // prod is updated first so that completaImposto reads the post-apportionment quantity and item
    // value.
    public void setRateio(Double cValorRegRateio, String cCNPJRegRateio, String cIERegRateio){
        this.prod.setRateio(cValorRegRateio, cCNPJRegRateio, cIERegRateio);
        this.completaImposto();
    }

    // Pads to at least three digits: 7 becomes "007", 42 becomes "042", and 1234 stays "1234".
    public void setnItem(int cNitem) {
        this.nItem = String.format("%03d", cNitem);
    }

    //Completar dados item (Ajusta o valor para calcular o imposto)
    private void completaImposto(){
        // Only COFINS and PIS are recomputed; ICMS and ISSQN stay as set. This uses whatever
        // COFINS and PIS imposto holds at this point.
        imposto.getCOFINS().completaDadosImposto(prod.getqCom(), prod.getvItem());
        imposto.getPIS().completaDadosImposto(prod.getqCom(), prod.getvItem());

    }

}
