/*
 * Identification block (CNPJ, signAC, numeroCaixa); an empty argument leaves its field null, so
 * that optional element is left out of the XML.
 */
package br.com.tellevia.framework.mobile.sat.elementosCFe;

import org.simpleframework.xml.Root;
import org.simpleframework.xml.Element;
import org.simpleframework.xml.Order;

@Root
@Order(elements = {"CNPJ", "signAC", "numeroCaixa"})
public class Ide {

    @Element(required = false)
    String CNPJ;
    @Element(required = false)
    String signAC;
    @Element(required = false)
    String numeroCaixa;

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
