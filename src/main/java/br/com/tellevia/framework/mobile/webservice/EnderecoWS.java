package br.com.tellevia.framework.mobile.webservice;

import java.net.MalformedURLException;
import java.net.URL;

/**
 * The web service addresses written in the code can be pointed at another server: the system
 * property {@value #PROPRIEDADE} (for example "http://127.0.0.1:8089") replaces the scheme, host
 * and port of each such address, keeping its path and query. Unset, an address is used as written.
 */
public final class EnderecoWS {

    public static final String PROPRIEDADE = "tellevia.ws.endereco";

    private EnderecoWS() {}

    public static String resolver(String endereco) {
        String base = System.getProperty(PROPRIEDADE, "");
        if (base.isEmpty() || endereco == null || endereco.isEmpty()) {
            return endereco;
        }
        try {
            return base.replaceAll("/+$", "") + new URL(endereco).getFile();
        } catch (MalformedURLException e) {
            return endereco;
        }
    }
}
