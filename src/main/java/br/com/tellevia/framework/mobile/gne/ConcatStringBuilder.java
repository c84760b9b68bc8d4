package br.com.tellevia.framework.mobile.gne;

import br.com.tellevia.framework.mobile.TextConcat;

/**
 * Starts a builder with its arguments joined in order (tag name and separator); the caller appends
 * the value.
 */
public final class ConcatStringBuilder {

    private ConcatStringBuilder() {
    }

    public static StringBuilder a(Object... parts) {
        return TextConcat.append(new StringBuilder(), parts);
    }

    public static StringBuilder concat(Object... parts) {
        return TextConcat.append(new StringBuilder(), parts);
    }

    public static StringBuilder create(Object... parts) {
        return TextConcat.append(new StringBuilder(), parts);
    }

    public static StringBuilder tagBuilder(Object... parts) {
        return TextConcat.append(new StringBuilder(), parts);
    }
}
