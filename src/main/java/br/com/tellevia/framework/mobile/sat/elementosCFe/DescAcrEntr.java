package br.com.tellevia.framework.mobile.sat.elementosCFe;

import r1.b_2;
import r1.d_2;
import r1.m_2;

@b_2
@m_2(elements = {"vDescSubtot", "vAcresSubtot"})
public class DescAcrEntr {

    @d_2
    String vDescSubtot;
    @d_2
    String vAcresSubtot;

    // Both values are stored exactly as given, with no validation or formatting, so callers must
    // supply the final text.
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
