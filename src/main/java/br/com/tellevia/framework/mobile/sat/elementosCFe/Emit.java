/*
 * Issuer identification, serialized by Simple XML in the order CNPJ, IE, IM, cRegTribISSQN,
 * indRatISSQN.
 */
package br.com.tellevia.framework.mobile.sat.elementosCFe;

import org.simpleframework.xml.Root;
import org.simpleframework.xml.Element;
import org.simpleframework.xml.Order;

@Root
@Order(elements = {"CNPJ", "IE", "IM", "cRegTribISSQN", "indRatISSQN"})
public class Emit {

    @Element(required = false)
    String CNPJ;
    @Element(required = false)
    String IE;
    @Element(required = false)
    String IM;
    @Element(required = false)
    String cRegTribISSQN;
    @Element(required = false)
    String indRatISSQN;

    // Each empty argument leaves its field null, so Simple XML omits that optional element.
    // Arguments must be non-null because isEmpty is called on each.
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
