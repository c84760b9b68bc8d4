package br.com.tellevia.framework.mobile.sat.elementosCFe;

import r1.b_2;
import r1.d_2;
import r1.m_2;

@b_2
@m_2(elements = {"CNPJ", "signAC", "numeroCaixa"})
public class Ide {

    @d_2
    String CNPJ;
    @d_2
    String signAC;
    @d_2
    String numeroCaixa;

    // An empty argument leaves the matching field null. A null argument throws
    // NullPointerException.
    public Ide(String CNPJ, String signAC, String numeroCaixa) {
        if(!CNPJ.isEmpty()) {
            this.CNPJ = CNPJ;
        }
        if (!signAC.isEmpty()) {
            this.signAC = signAC;
        }
        if (!numeroCaixa.isEmpty()) {
            this.numeroCaixa = numeroCaixa;
        }
    }
}
