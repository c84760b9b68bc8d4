package br.com.tellevia.framework.mobile.sat.elementosCFe;

import r1.b_2;
import r1.d_2;
import r1.m_2;

@b_2
@m_2(elements = {"CNPJ", "IE", "IM", "cRegTribISSQN", "indRatISSQN"})
public class Emit {

    @d_2
    String CNPJ;
    @d_2
    String IE;
    @d_2
    String IM;
    @d_2
    String cRegTribISSQN;
    @d_2
    String indRatISSQN;

    // An empty argument leaves the matching field null instead of storing an empty string. A null
    // argument throws NullPointerException.
    public Emit(String CNPJ, String IE, String IM, String cRegTribISSQN, String indRatISSQN) {
        if (!CNPJ.isEmpty()) {
            this.CNPJ = CNPJ;
        }
        if (!IE.isEmpty()) {
            this.IE = IE;
        }
        if (!IM.isEmpty()) {
            this.IM = IM;
        }
        if (!cRegTribISSQN.isEmpty()) {
            this.cRegTribISSQN = cRegTribISSQN;
        }
        if (!indRatISSQN.isEmpty()) {
            this.indRatISSQN = indRatISSQN;
        }
    }
}
