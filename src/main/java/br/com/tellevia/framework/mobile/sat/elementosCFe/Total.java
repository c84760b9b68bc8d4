package br.com.tellevia.framework.mobile.sat.elementosCFe;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Order;
import org.simpleframework.xml.Root;

/**
 * Totals of the sale: vCFe is the sum of the items after the subtotal discount or increase, which
 * DescAcrEntr carries. tCFEncerrar clears vCFe before serialization, so only DescAcrEntr reaches
 * the CFe.
 */
@Root
@Order(elements = {"vCFe", "DescAcrEntr"})
public class Total {

    @Element(required = false)
    private String vCFe;
    @Element(name = "DescAcrEntr", required = false)
    private DescAcrEntr descAcrEntr;

    public Total(String vCFe, DescAcrEntr descAcrEntr) {
        this.vCFe = vCFe;
        this.descAcrEntr = descAcrEntr;
    }

    public String getvCFe() {
        return vCFe;
    }

    public void setvCFe(String vCFe) {
        this.vCFe = vCFe;
    }
}
