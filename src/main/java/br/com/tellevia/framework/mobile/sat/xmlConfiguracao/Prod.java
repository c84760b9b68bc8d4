/*
 * Holds product fields written by Simple XML as required elements in the order CFOP, indRegra,
 * urlQRCode, NCM. completaXml restores each field's initializer default when a setter has stored
 * null.
 */
package br.com.tellevia.framework.mobile.sat.xmlConfiguracao;

import org.simpleframework.xml.Root;
import org.simpleframework.xml.Element;
import org.simpleframework.xml.Order;

@Root
@Order(elements = {"CFOP", "indRegra", "urlQRCode", "NCM"})
class Prod {
    // CFOP defaults to "5102" and indRegra to "A". completaXml repeats these literals, so a change
    // must be made in both places.
    @Element
    private String CFOP = "5102";
    @Element
    private String indRegra = "A";
    @Element
    private String urlQRCode = "";
    @Element
    private String NCM = "";

    public Prod() {
    }

    // urlQRCode and NCM fall back to empty strings, so they are written as empty elements rather
    // than failing serialization.
    public void completaXml() {
        //Não é permitido que sejam passadas strings nulas ao xml, portanto devemos
        //atribuir um valor padrão caso os atributos estejam nulos
        if (CFOP == null) {
            CFOP = "5102";
        }

        if (indRegra == null) {
            indRegra = "A";
        }

        if (urlQRCode == null) {
            urlQRCode = "";
        }       
                
        if(NCM == null){
            NCM = "";
        }
    }

    public String getCFOP() {
        return CFOP;
    }

    public String getIndRegra() {
        return indRegra;
    }

    public String getNCM() {
        return NCM;
    }

    public String getUrlQRCode() {
        return urlQRCode;
    }

    public void setCFOP(String CFOP) {
        this.CFOP = CFOP;
    }

    public void setIndRegra(String indRegra) {
        this.indRegra = indRegra;
    }

    public void setNCM(String NCM) {
        this.NCM = NCM;
    }    

    public void setUrlQRCode(String urlQRCode) {
        this.urlQRCode = urlQRCode;
    }

}
