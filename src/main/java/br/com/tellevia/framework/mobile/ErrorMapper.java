package br.com.tellevia.framework.mobile;

/**
 * Joins its arguments in the order given into one text.
 */
public final class ErrorMapper {

    private ErrorMapper() {
    }

    public static String appendArgs(Object... parts) {
        return TextConcat.concat(parts);
    }
}
