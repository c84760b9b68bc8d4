/*
 * Holds the service provider's identification fields: CNPJ, CPF, state and municipal
 * registrations, trade name and name. Values come in through the setters, as lerXmlAuxiliar does,
 * or by tag name through inserirTag, and go out through getters or pesquisarTag.
 * Op_XmlAuxiliar.escolherObj returns the shared instance for the tag "Prestador".
 */
package br.com.tellevia.framework.mobile.gne.nfse.xml;

import br.com.tellevia.framework.mobile.exception.TelleviaException;
import br.com.tellevia.framework.mobile.gne.Tags;

class Prestador extends Tags {
    private String cnpj;
    private String cpf;
    private String ie;
    private String im;
    private String xFant;
    private String xNome;

    public Prestador(){
    }

    @Override
    public void inserirTag(String tag, String valor) {
        // Tag names are case-sensitive and differ from the field names (IM, IE). Any other name
        // throws TelleviaException.
        if (tag.equals("Cpf")) {
            setCpf(valor);

        } else if (tag.equals("Cnpj")) {
            setCnpj(valor);

        }else if(tag.equals("xNome")){
            setxNome(valor);

        }else if(tag.equals("xFant")){
            setxFant(valor);

        }else if(tag.equals("IM")){
            setIm(valor);

        }else if(tag.equals("IE")){
            setIe(valor);

        }else {
        throw new TelleviaException("Tag nao encontrada em <Prestador>");
        }
    }

    @Override
    public char[] pesquisarTag(String tag) {
        String valor;

        if (tag.equals("Cpf")) {
            valor = getCpf();

        } else if (tag.equals("Cnpj")) {
            valor = getCnpj();

        }else if(tag.equals("xNome")){
            valor = getxNome();

        }else if(tag.equals("xFant")){
            valor = getxFant();

        }else if(tag.equals("IM")){
            valor = getIm();

        }else if(tag.equals("IE")){
            valor = getIe();

        }else {
        throw new TelleviaException("Tag nao encontrada em <Prestador>");
        }
        // A field that was never set reads as empty.
        return (valor == null ? "" : valor).toCharArray();
    }

    /**
     * Setters take null as given; lerXmlAuxiliar passes null for absent elements, and pesquisarTag
     * then reports those fields as empty.
     */
    public void setCnpj(String cnpj) {
        this.cnpj = cnpj;
    }

    public void setCpf(String cpf) {
        this.cpf = cpf;
    }

    public void setIe(String ie){
        this.ie = ie;
    }

    public void setIm(String im){
        this.im = im;
    }

    public void setxFant(String xFant){
        this.xFant = xFant;
    }

    public void setxNome(String xNome){
        this.xNome = xNome;
    }

    public String getCnpj() {
        return cnpj;
    }

    public String getCpf() {
        return cpf;
    }

    public String getIe(){
        return ie;
    }

    public String getIm(){
        return im;
    }

    public String getxFant(){
        return xFant;
    }

    public String getxNome(){
        return xNome;
    }
}
