package br.com.tellevia.framework.mobile;

/**
 * Joins its arguments in the order given into a builder the caller goes on appending to.
 */
public final class IntLogJoiner {

    private IntLogJoiner() {
    }

    public static StringBuilder a(Object... parts) {
        return TextConcat.append(new StringBuilder(), parts);
    }
}
