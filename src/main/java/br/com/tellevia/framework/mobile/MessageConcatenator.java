package br.com.tellevia.framework.mobile;

/**
 * Joins its arguments in the order given into one text.
 */
public final class MessageConcatenator {

    private MessageConcatenator() {
    }

    public static String a(Object... parts) {
        return TextConcat.concat(parts);
    }

    public static String concat(Object... parts) {
        return TextConcat.concat(parts);
    }

    public static String concatenate(Object... parts) {
        return TextConcat.concat(parts);
    }
}
