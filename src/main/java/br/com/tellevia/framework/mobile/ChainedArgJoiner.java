package br.com.tellevia.framework.mobile;

/**
 * Joins its arguments in the order given into one text.
 */
public final class ChainedArgJoiner {

    private ChainedArgJoiner() {
    }

    public static String a(Object... parts) {
        return TextConcat.concat(parts);
    }
}
