package br.com.tellevia.framework.mobile;

/**
 * Joins its arguments in the order given into one text.
 */
public final class TagValueJoiner {

    private TagValueJoiner() {
    }

    public static String join(Object... parts) {
        return TextConcat.concat(parts);
    }
}
