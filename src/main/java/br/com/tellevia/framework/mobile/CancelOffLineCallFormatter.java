package br.com.tellevia.framework.mobile;

/**
 * Joins its arguments in the order given into one text.
 */
public final class CancelOffLineCallFormatter {

    private CancelOffLineCallFormatter() {
    }

    public static String a(Object... parts) {
        return TextConcat.concat(parts);
    }

    public static String format(Object... parts) {
        return TextConcat.concat(parts);
    }
}
