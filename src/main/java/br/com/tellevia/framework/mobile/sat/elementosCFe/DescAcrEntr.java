/*
 * Optional subtotal discount and surcharge values, serialized by Simple XML with vDescSubtot
 * before vAcresSubtot; a null field is left out of the XML. Getters and setters let either value
 * be changed after construction.
 */
package br.com.tellevia.framework.mobile.sat.elementosCFe;

import org.simpleframework.xml.Root;
import org.simpleframework.xml.Element;
import org.simpleframework.xml.Order;

@Root
@Order(elements = {"vDescSubtot", "vAcresSubtot"})
public class DescAcrEntr {

    @Element(required = false)
    String vDescSubtot;
    @Element(required = false)
    String vAcresSubtot;

    public DescAcrEntr(String vDescSubtot, String vAcresSubtot) {
        this.vDescSubtot = vDescSubtot;
        this.vAcresSubtot = vAcresSubtot;
    }

    public String getvAcresSubtot() {
        return vAcresSubtot;
    }

    public String getvDescSubtot() {
        return vDescSubtot;
    }

    public void setvAcresSubtot(String vAcresSubtot) {
        this.vAcresSubtot = vAcresSubtot;
    }

    public void setvDescSubtot(String vDescSubtot) {
        this.vDescSubtot = vDescSubtot;
    }
}
