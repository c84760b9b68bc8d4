/*
 * Carries a CNPJ plus SAT and printer brand names for a webservice query, converting both brands
 * through Utils before Gson writes the object as JSON bytes.
 */
package br.com.tellevia.framework.mobile.webservice.modelo;

import br.com.tellevia.framework.mobile.gne.Utils;

import com.google.gson.Gson;

public class DadosConsulta {

    private String cnpj;
    private String marcaSat;
    private String marcaImpressora;

    public DadosConsulta(String cnpj, String marcaSat, String marcaImpressora) {

        this.cnpj = cnpj;
        this.marcaSat = marcaSat;
        this.marcaImpressora = marcaImpressora;

    }

    public String getCnpj() {
        return cnpj;
    }

    public String getMarcaImpressora() {
        return marcaImpressora;
    }

    public String getMarcaSat() {
        return marcaSat;
    }

    public void setCnpj(String cnpj) {
        this.cnpj = cnpj;
    }

    public void setMarcaImpressora(String marcaImpressora) {
        this.marcaImpressora = marcaImpressora;
    }

    public void setMarcaSat(String marcaSat) {
        this.marcaSat = marcaSat;
    }

    /**
     * The conversion overwrites the fields, so afterwards the getters return the converted values
     * and a second call feeds already converted values back through the converters.
     */
    public byte[] toJsonByteArray() {
        // Brand names are converted to their service codes before serializing
        this.setMarcaImpressora(Utils.converterMarcaImpressora(this.marcaImpressora));
        this.setMarcaSat(Utils.converterMarcaSAT(this.marcaSat));

        return new Gson().toJson(this).getBytes();
    }
}
