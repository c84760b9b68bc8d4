/*
 * Pairs an XML document with a log name and serializes both to JSON bytes with Gson.
 */
package br.com.tellevia.framework.mobile.webservice.modelo;


import com.google.gson.Gson;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import br.com.tellevia.framework.mobile.TextConcat;

public class InfoEmissaoRequestLog {
    private String xml;
    private String name;


    public InfoEmissaoRequestLog(String xml, String name) {
        this.xml = xml;

        // The name gets an underscore and the current local time as yyyyMMddHHmmss, 14 digits,
        // appended; setName later replaces the whole name without that suffix.
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyyMMddHHmmss", Locale.getDefault());
        this.name = TextConcat.concat(name, "_", dateFormat.format(new Date()));

    }

    public byte[] toJsonByteArray() {
        // Serializes this object to JSON with default settings and no extra factories
        return new Gson().toJson(this).getBytes();
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setXml(String xml) {
        this.xml = xml;
    }
}
