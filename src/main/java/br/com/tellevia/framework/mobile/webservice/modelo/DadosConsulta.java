package br.com.tellevia.framework.mobile.webservice.modelo;

import br.com.tellevia.framework.mobile.gne.Utils;

import g.MiFareCard;
import g.Serializer;
import g.NamingPolicy;

import i.JsonFormat;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;

/**
 * Query body carrying a CNPJ and the SAT and printer brands.
 */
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

    public byte[] toJsonByteArray() {
        // Brand names are converted to their service codes before serializing
        this.setMarcaImpressora(Utils.converterMarcaImpressora(this.marcaImpressora));
        this.setMarcaSat(Utils.converterMarcaSAT(this.marcaSat));

        JsonFormat format = JsonFormat.DEFAULT;
        NamingPolicy namingPolicy = NamingPolicy.DEFAULT;
        MiFareCard fieldNaming = MiFareCard.IDENTITY;
        HashMap map = new HashMap<>();
        ArrayList list = new ArrayList<>();
        ArrayList extra = new ArrayList<>();
        // As in the other models, list and extra are empty, so combined stays empty with capacity
        // 3.
        int size = list.size();
        int capacity = extra.size() + size + 3;
        ArrayList combined = new ArrayList<>(capacity);
        combined.addAll(list);
        Collections.reverse(combined);
        ArrayList extraReversed = new ArrayList<>(extra);
        Collections.reverse(extraReversed);
        combined.addAll(extraReversed);
        // The converted values, not the ones given to the constructor, are what end up in the
        // JSON. getBytes() uses the default charset.
        return new Serializer(format, fieldNaming, map, false, namingPolicy, combined).toJson(this).getBytes();
    }
}
