package br.com.tellevia.framework.mobile.gne;

import br.com.tellevia.framework.mobile.TextConcat;

/**
 * Joins its arguments in the order given into a builder the caller goes on appending to.
 */
public final class TextJoinerAnd {

    private TextJoinerAnd() {
    }

    public static StringBuilder join(Object... parts) {
        return TextConcat.append(new StringBuilder(), parts);
    }

    public static StringBuilder start(Object... parts) {
        return TextConcat.append(new StringBuilder(), parts);
    }
}
