package br.com.tellevia.framework.mobile;

/**
 * Joins its arguments in the order given into one text.
 */
public final class ParamMessageBuilder {

    private ParamMessageBuilder() {
    }

    public static String build(Object... parts) {
        return TextConcat.concat(parts);
    }
}
