/*
 * Describes an issuing context (company, partner key, environment, document type, printer and SAT
 * brands, firmware, driver version, contact email and days) and serializes it to JSON bytes with
 * Gson. Setters let most fields change after construction, and toJsonByteArray converts the
 * printer brand before writing.
 */
package br.com.tellevia.framework.mobile.webservice.modelo;

import br.com.tellevia.framework.mobile.gne.Utils;

import com.google.gson.Gson;

public class InfoEmissao {

    /**
     * Not set by the constructor; it stays null until setEmpPk, and default Gson leaves null
     * fields out of the JSON.
     */
    private String empPk;
    /**
     * A non-static, non-transient final field, so Gson still writes it with the fixed value
     * TelleviaMobile.
     */
    private final String driver = "TelleviaMobile";
    private String cnpj;
    private String razaoSocial;
    /**
     * chaveParceiro, email and dias have no setters and keep their constructor values.
     */
    private String chaveParceiro;
    private String dataHora;
    private String tipoAmbiente;
    private String tipoDocumento;
    private String marcaImpressora;
    private String marcaSat;
    private String firmwareImpressora;
    private String versaoDriver;
    private String email;
    private String dias;

    public InfoEmissao(String cnpj, String razaoSocial, String chaveParceiro, String dataHora, String tipoAmbiente, String tipoDocumento, String marcaImpressora, String marcaSat, String firmwareImpressora, String versaoDriver, String email, String dias) {
        this.cnpj = cnpj;
        this.razaoSocial = razaoSocial;
        this.chaveParceiro = chaveParceiro;
        this.dataHora = dataHora;
        this.tipoAmbiente = tipoAmbiente;
        this.tipoDocumento = tipoDocumento;
        this.marcaImpressora = marcaImpressora;
        this.marcaSat = marcaSat;
        this.firmwareImpressora = firmwareImpressora;
        this.versaoDriver = versaoDriver;
        this.email = email;
        this.dias = dias;
    }

    public void setCnpj(String cnpj) {
        this.cnpj = cnpj;
    }

    public void setDataHora(String dataHora) {
        this.dataHora = dataHora;
    }

    public void setEmpPk(String empPk) {
        this.empPk = empPk;
    }

    public void setFirmwareImpressora(String firmwareImpressora) {
        this.firmwareImpressora = firmwareImpressora;
    }

    public void setMarcaImpressora(String marcaImpressora) {
        this.marcaImpressora = marcaImpressora;
    }

    public void setMarcaSat(String marcaSat) {
        this.marcaSat = marcaSat;
    }

    public void setRazaoSocial(String razaoSocial) {
        this.razaoSocial = razaoSocial;
    }

    public void setTipoAmbiente(String tipoAmbiente) {
        this.tipoAmbiente = tipoAmbiente;
    }

    public void setTipoDocumento(String tipoDocumento) {
        this.tipoDocumento = tipoDocumento;
    }

    public void setVersaoDriver(String versaoDriver) {
        this.versaoDriver = versaoDriver;
    }

    /**
     * Only the printer brand is converted; marcaSat goes out as given. The field is overwritten,
     * so repeated calls convert the converted value again.
     */
    public byte[] toJsonByteArray() {
        // The printer brand is converted to its service code before serializing
        this.setMarcaImpressora(Utils.converterMarcaImpressora(this.marcaImpressora));

        return new Gson().toJson(this).getBytes();
    }
}
