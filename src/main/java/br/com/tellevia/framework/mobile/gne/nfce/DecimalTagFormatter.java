package br.com.tellevia.framework.mobile.gne.nfce;

import br.com.tellevia.framework.mobile.gne.Utils;

/**
 * A tag's name and separator (built by the caller) followed by the value formatted by the
 * document's fnFormatarValor ("ICMSvBC#" + "10.00").
 */
public final class DecimalTagFormatter {

    private DecimalTagFormatter() {
    }

    public static String format(double valor, Utils documento, String formato, CharSequence tag) {
        return tag + documento.fnFormatarValor(formato, valor);
    }
}
