package br.com.tellevia.framework.mobile;

/**
 * Joins its arguments in the order given into one text.
 */
public final class ArgFormatter {

    private ArgFormatter() {
    }

    public static String format(Object... parts) {
        return TextConcat.concat(parts);
    }
}
