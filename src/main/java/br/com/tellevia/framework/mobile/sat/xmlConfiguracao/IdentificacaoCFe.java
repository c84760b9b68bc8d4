/*
 * Holds the coupon identification fields as required Simple XML elements, written in @Order
 * sequence. Every value is a string, so formatting such as leading zeros and decimal separators is
 * up to the caller. completaXml replaces nulls with each field's initializer default, and it
 * should run after the setters and before serialization.
 */
package br.com.tellevia.framework.mobile.sat.xmlConfiguracao;

import org.simpleframework.xml.Root;
import org.simpleframework.xml.Element;
import org.simpleframework.xml.Order;

@Root
@Order(elements = {"CNPJ", "signAC", "numeroCaixa", "nNF", "nSerie", "DataHoraEmissao", "vTotalCfe"})
class IdentificacaoCFe {

    @Element
    private String CNPJ = "";
    @Element
    private String signAC = "";
    // Defaults to "001" as text, so the leading zeros survive. completaXml restores the same value
    // when this field is null.
    @Element
    private String numeroCaixa = "001";
    @Element
    private String nNF = "";
    @Element
    private String nSerie = "";
    @Element
    private String DataHoraEmissao = "";
    @Element
    private String vTotalCfe = "";

    public IdentificacaoCFe() {
    }

    // Every field except numeroCaixa falls back to an empty string. A null numeroCaixa is restored
    // to "001", not emptied.
    public void completaXml() {

        //Não é permitido que sejam passadas strings nulas ao xml, portanto devemos
        //atribuir um valor padrão caso os atributos estejam nulos
        if (CNPJ == null) {
            CNPJ = "";
        }

        if (signAC == null) {
            signAC = "";
        }

        if (numeroCaixa == null) {
            numeroCaixa = "001";
        }

        if (nNF == null) {
            nNF = "";
        }

        if (nSerie == null) {
            nSerie = "";
        }

        if (DataHoraEmissao == null) {
            DataHoraEmissao = "";
        }

        if (vTotalCfe == null) {
            vTotalCfe = "";
        }
    }
    
    public String getCNPJ() {
        return CNPJ;
    }

    public String getDataHoraEmissao() {
        return DataHoraEmissao;
    }

    public String getNumeroCaixa() {
        return numeroCaixa;
    }

    public String getSignAC() {
        return signAC;
    }

    public String getnNF() {
        return nNF;
    }

    public String getnSerie() {
        return nSerie;
    }

    public String getvTotalCfe() {
        return vTotalCfe;
    }

    public void setCNPJ(String CNPJ) {
        this.CNPJ = CNPJ;
    }

    public void setDataHoraEmissao(String DataHoraEmissao) {
        this.DataHoraEmissao = DataHoraEmissao;
    }

    public void setNumeroCaixa(String numeroCaixa) {
        this.numeroCaixa = numeroCaixa;
    }

    public void setSignAC(String signAC) {
        this.signAC = signAC;
    }

    public void setnNF(String nNF) {
        this.nNF = nNF;
    }

    public void setnSerie(String nSerie) {
        this.nSerie = nSerie;
    }

    // The parameter name differs from the field, but the value is stored in vTotalCfe and written
    // as the vTotalCfe element.
    public void setvTotalCfe(String vTotal) {
        this.vTotalCfe = vTotal;
    }
}
