package br.com.tellevia.framework.mobile.gne;

import br.com.tellevia.framework.mobile.TextConcat;

/**
 * Joins its arguments in the order given into one text.
 */
public final class TextJoiner {

    private TextJoiner() {
    }

    public static String join(Object... parts) {
        return TextConcat.concat(parts);
    }
}
