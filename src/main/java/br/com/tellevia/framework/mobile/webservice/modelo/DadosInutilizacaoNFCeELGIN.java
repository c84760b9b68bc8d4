/*
 * Packs year, justification, series and a number range into Gson JSON bytes; with no setters, the
 * values are fixed at construction.
 */
package br.com.tellevia.framework.mobile.webservice.modelo;

import com.google.gson.Gson;

public class DadosInutilizacaoNFCeELGIN {

    private String ano;
    private String justificativa;
    private int serie;
    /**
     * Gson keys follow the field names, so these go out as numero_inicial and numero_final.
     */
    private int numero_inicial;
    private int numero_final;

    public DadosInutilizacaoNFCeELGIN(String ano, String justificativa, int serie, int numero_inicial, int numero_final) {
        this.ano = ano;
        this.justificativa = justificativa;
        this.serie = serie;
        this.numero_inicial = numero_inicial;
        this.numero_final = numero_final;
    }

    public byte[] toJsonByteArray() {
        // Serializes this object to JSON with default settings and no extra factories
        return new Gson().toJson(this).getBytes();
    }
}
