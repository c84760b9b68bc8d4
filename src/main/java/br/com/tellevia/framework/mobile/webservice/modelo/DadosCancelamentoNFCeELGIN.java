package br.com.tellevia.framework.mobile.webservice.modelo;

import g.MiFareCard;
import g.Serializer;
import g.NamingPolicy;

import i.JsonFormat;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;

/**
 * Request body for an NFC-e cancellation. Both fields are serialized as they are stored, with no
 * conversion.
 */
public class DadosCancelamentoNFCeELGIN {
    private String protocolo;
    private String justificativa;

    public DadosCancelamentoNFCeELGIN(String protocolo, String justificativa) {
        this.protocolo = protocolo;
        this.justificativa = justificativa;

    }

    public byte[] toJsonByteArray() {
        // Serializes this object to JSON with default settings and no extra factories
        JsonFormat format = JsonFormat.DEFAULT;
        NamingPolicy namingPolicy = NamingPolicy.DEFAULT;
        MiFareCard fieldNaming = MiFareCard.IDENTITY;
        HashMap map = new HashMap<>();
        ArrayList list = new ArrayList<>();
        ArrayList extra = new ArrayList<>();
        // Both lists are empty, so combined ends up empty, the reversals change nothing, and
        // capacity is 0 + 0 + 3 = 3.
        int size = list.size();
        int capacity = extra.size() + size + 3;
        ArrayList combined = new ArrayList<>(capacity);
        combined.addAll(list);
        Collections.reverse(combined);
        ArrayList extraReversed = new ArrayList<>(extra);
        Collections.reverse(extraReversed);
        combined.addAll(extraReversed);
        // getBytes() uses the platform default charset, so non-ASCII text in justificativa is
        // encoded with whatever the device default is.
        return new Serializer(format, fieldNaming, map, false, namingPolicy, combined).toJson(this).getBytes();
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
