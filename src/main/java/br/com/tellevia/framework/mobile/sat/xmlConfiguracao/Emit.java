/*
 * Holds the issuer's identification fields, written by Simple XML as required elements in @Order
 * sequence. Setters may store null. completaXml then restores each field's initializer default so
 * serialization never meets a null required element.
 */
package br.com.tellevia.framework.mobile.sat.xmlConfiguracao;

import org.simpleframework.xml.Root;
import org.simpleframework.xml.Element;
import org.simpleframework.xml.Order;

@Root
@Order(elements = {"CNPJ", "IE", "IM", "cRegTribISSQN", "indRatISSQN"})
class Emit {

    @Element
    private String CNPJ = "";
    @Element
    private String IE = "";
    @Element
    private String IM = "";
    // Defaults to "3", and indRatISSQN defaults to "N". completaXml repeats both values and must
    // stay in step with these initializers.
    @Element
    private String cRegTribISSQN = "3";
    @Element
    private String indRatISSQN = "N";

    public Emit() {
    }

    // Only null counts as missing. An empty CNPJ, IE or IM stays empty and is written as an empty
    // element.
    public void completaXml() {

        //Não é permitido que sejam passadas strings nulas ao xml, portanto devemos
        //atribuir um valor padrão caso os atributos estejam nulos
        if (CNPJ == null) {
            CNPJ = "";
        }

        if (IE == null) {
            IE = "";
        }

        if (IM == null) {
            IM = "";
        }

        if (cRegTribISSQN == null) {
            cRegTribISSQN = "3";
        }

        if (indRatISSQN == null) {
            indRatISSQN = "N";
        }
    }

    public String getCNPJ() {
        return CNPJ;
    }

    public String getIE() {
        return IE;
    }

    public String getIM() {
        return IM;
    }

    public String getIndRatISSQN() {
        return indRatISSQN;
    }

    public String getcRegTribISSQN() {
        return cRegTribISSQN;
    }

    public void setCNPJ(String CNPJ) {
        this.CNPJ = CNPJ;
    }

    public void setIE(String IE) {
        this.IE = IE;
    }

    public void setIM(String IM) {
        this.IM = IM;
    }

    public void setIndRatISSQN(String indRatISSQN) {
        this.indRatISSQN = indRatISSQN;
    }

    public void setcRegTribISSQN(String cRegTribISSQN) {
        this.cRegTribISSQN = cRegTribISSQN;
    }
}
