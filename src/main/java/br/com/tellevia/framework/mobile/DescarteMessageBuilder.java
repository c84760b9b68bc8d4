package br.com.tellevia.framework.mobile;

/**
 * Joins its arguments in the order given into one text.
 */
public final class DescarteMessageBuilder {

    private DescarteMessageBuilder() {
    }

    public static String build(Object... parts) {
        return TextConcat.concat(parts);
    }
}
