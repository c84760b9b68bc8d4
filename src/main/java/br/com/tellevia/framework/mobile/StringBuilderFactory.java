package br.com.tellevia.framework.mobile;

/**
 * A builder that starts with the given parts, joined as TextConcat joins them.
 */
public final class StringBuilderFactory {

    private StringBuilderFactory() {
    }

    public static StringBuilder create(Object... parts) {
        return TextConcat.append(new StringBuilder(), parts);
    }
}
