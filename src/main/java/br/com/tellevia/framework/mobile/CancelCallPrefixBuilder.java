package br.com.tellevia.framework.mobile;

/**
 * Joins its arguments in the order given into one text.
 */
public final class CancelCallPrefixBuilder {

    private CancelCallPrefixBuilder() {
    }

    public static String a(Object... parts) {
        return TextConcat.concat(parts);
    }

    public static String build(Object... parts) {
        return TextConcat.concat(parts);
    }
}
