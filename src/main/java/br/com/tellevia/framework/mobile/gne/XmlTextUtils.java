package br.com.tellevia.framework.mobile.gne;

import br.com.tellevia.framework.mobile.TextConcat;

/**
 * Joins its arguments in the order given into one text.
 */
public final class XmlTextUtils {

    private XmlTextUtils() {
    }

    public static String append(Object... parts) {
        return TextConcat.concat(parts);
    }

    public static String combine(Object... parts) {
        return TextConcat.concat(parts);
    }
}
