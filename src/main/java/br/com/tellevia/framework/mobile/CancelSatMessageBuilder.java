package br.com.tellevia.framework.mobile;

/**
 * Joins its arguments in the order given into one text.
 */
public final class CancelSatMessageBuilder {

    private CancelSatMessageBuilder() {
    }

    public static String a(Object... parts) {
        return TextConcat.concat(parts);
    }

    public static String appendTag(Object... parts) {
        return TextConcat.concat(parts);
    }

    public static String appendToString(Object... parts) {
        return TextConcat.concat(parts);
    }

    public static String build(Object... parts) {
        return TextConcat.concat(parts);
    }

    public static String join(Object... parts) {
        return TextConcat.concat(parts);
    }

    public static String joinWithSeparator(Object... parts) {
        return TextConcat.concat(parts);
    }

    public static String withSeparator(Object... parts) {
        return TextConcat.concat(parts);
    }
}
