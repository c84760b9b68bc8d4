package br.com.tellevia.framework.mobile;

/**
 * Appends a value to the prefix built by the caller; an exception adds its message.
 */
public final class ErrorMessageBuilder {

    private ErrorMessageBuilder() {
    }

    public static String build(Object value, StringBuilder prefix) {
        return TextConcat.append(prefix, value instanceof Throwable ? ((Throwable) value).getMessage() : value).toString();
    }
}
