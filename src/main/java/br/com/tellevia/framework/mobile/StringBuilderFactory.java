package br.com.tellevia.framework.mobile;

/**
 * A builder that starts with the given text.
 */
public final class StringBuilderFactory {

    private StringBuilderFactory() {
    }

    public static StringBuilder create(Object text) {
        return TextConcat.append(new StringBuilder(), text);
    }
}
