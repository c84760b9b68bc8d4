package br.com.tellevia.framework.mobile;

/**
 * Joins its arguments in the order given into one text.
 */
public final class BuilderConcatenator {

    private BuilderConcatenator() {
    }

    public static String concat(Object... parts) {
        return TextConcat.concat(parts);
    }
}
