/*
 * Wraps the four ICMS variant groups, which Simple XML writes in the order ICMS00, ICMS40,
 * ICMSSN102, ICMSSN900. Each one-argument constructor fills only the matching field. completaXml
 * then makes sure all four are present by creating placeholder groups for the missing ones and
 * letting the existing ones fill their own null fields.
 */
package br.com.tellevia.framework.mobile.sat.impostos;

import org.simpleframework.xml.Root;
import org.simpleframework.xml.Element;
import org.simpleframework.xml.Order;

@Root
@Order(elements = {"ICMS00", "ICMS40", "ICMSSN102", "ICMSSN900"})
public class Icms {

    @Element(required = false)
    private Icms00 ICMS00;
    @Element(required = false)
    private Icms40 ICMS40;
    @Element(required = false)
    private Icmssn102 ICMSSN102;
    @Element(required = false)
    private Icmssn900 ICMSSN900;

    public Icms() {
    }

    public Icms(Icms00 obj) {
        this.ICMS00 = obj;
    }

    public Icms(Icms40 obj) {
        this.ICMS40 = obj;
    }

    public Icms(Icmssn102 obj) {
        this.ICMSSN102 = obj;
    }

    public Icms(Icmssn900 obj) {
        this.ICMSSN900 = obj;
    }

    // The flag is handed down, but none of the child boolean constructors reads its value, so any
    // call creates all four placeholder groups.
    public Icms(boolean defaultConstructor) {

        ICMS00 = new Icms00(defaultConstructor);
        ICMS40 = new Icms40(defaultConstructor);
        ICMSSN102 = new Icmssn102(defaultConstructor);
        ICMSSN900 = new Icmssn900(defaultConstructor);
    }

    // After this call all four fields are non-null, so the output carries every variant, not just
    // the one the caller set.
    public void completaXml() {

        if (ICMS00 == null) this.ICMS00 = new Icms00(true);
        else ICMS00.completaXml();

        if (ICMS40 == null) this.ICMS40 = new Icms40(true);
        else ICMS40.completaXml();

        if (ICMSSN102 == null) this.ICMSSN102 = new Icmssn102(true);
        else ICMSSN102.completaXml();

        if (ICMSSN900 == null) this.ICMSSN900 = new Icmssn900(true);
        else ICMSSN900.completaXml();

    }

    public Icms00 getICMS00() {
        return ICMS00;
    }

    public Icms40 getICMS40() {
        return ICMS40;
    }

    public Icmssn102 getICMSSN102() {
        return ICMSSN102;
    }

    public Icmssn900 getICMSSN900() {
        return ICMSSN900;
    }

    public void setICMS00(Icms00 iCMS00) {
        this.ICMS00 = iCMS00;
    }

    public void setICMS40(Icms40 iCMS40) {
        this.ICMS40 = iCMS40;
    }

    public void setICMSSN102(Icmssn102 iCMSSN102) {
        this.ICMSSN102 = iCMSSN102;
    }

    public void setICMSSN900(Icmssn900 iCMSSN900) {
        this.ICMSSN900 = iCMSSN900;
    }
}
