package br.com.tellevia.framework.mobile.webservice.modelo;

import g.MiFareCard;
import g.Serializer;
import g.NamingPolicy;

import i.JsonFormat;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;

/**
 * Request body for voiding a range of NFC-e numbers within one series and year.
 */
public class DadosInutilizacaoNFCeELGIN {

    private String ano;
    private String justificativa;
    private int serie;
    private int numero_inicial;
    private int numero_final;

    /**
     * Nothing checks that numero_inicial is not above numero_final or that serie is non-negative.
     * Values go out as given.
     */
    public DadosInutilizacaoNFCeELGIN(String ano, String justificativa, int serie, int numero_inicial, int numero_final) {
        this.ano = ano;
        this.justificativa = justificativa;
        this.serie = serie;
        this.numero_inicial = numero_inicial;
        this.numero_final = numero_final;
    }

    public byte[] toJsonByteArray() {
        // Serializes this object to JSON with default settings and no extra factories
        JsonFormat format = JsonFormat.DEFAULT;
        NamingPolicy namingPolicy = NamingPolicy.DEFAULT;
        MiFareCard fieldNaming = MiFareCard.IDENTITY;
        HashMap map = new HashMap<>();
        ArrayList list = new ArrayList<>();
        ArrayList extra = new ArrayList<>();
        // list and extra are empty, so combined stays empty with capacity 3.
        int size = list.size();
        int capacity = extra.size() + size + 3;
        ArrayList combined = new ArrayList<>(capacity);
        combined.addAll(list);
        Collections.reverse(combined);
        ArrayList extraReversed = new ArrayList<>(extra);
        Collections.reverse(extraReversed);
        combined.addAll(extraReversed);
        return new Serializer(format, fieldNaming, map, false, namingPolicy, combined).toJson(this).getBytes();
    }
}
