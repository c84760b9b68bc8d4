/*
 * Holds a cancellation's protocol and justification text and turns them into JSON bytes with Gson,
 * whose keys are the field names protocolo and justificativa.
 */
package br.com.tellevia.framework.mobile.webservice.modelo;

import com.google.gson.Gson;

public class DadosCancelamentoNFCeELGIN {
    private String protocolo;
    private String justificativa;

    public DadosCancelamentoNFCeELGIN(String protocolo, String justificativa) {
        this.protocolo = protocolo;
        this.justificativa = justificativa;

    }

    /**
     * getBytes() without a charset encodes with the platform default charset, so the receiver must
     * expect that encoding.
     */
    public byte[] toJsonByteArray() {
        // Serializes this object to JSON with default settings and no extra factories
        return new Gson().toJson(this).getBytes();
    }

    public String getJustificativa() {
        return justificativa;
    }

    public String getProtocolo() {
        return protocolo;
    }

    public void setJustificativa(String justificativa) {
        this.justificativa = justificativa;
    }

    public void setProtocolo(String protocolo) {
        this.protocolo = protocolo;
    }
}
