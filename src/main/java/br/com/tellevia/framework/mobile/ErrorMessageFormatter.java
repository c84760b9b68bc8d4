package br.com.tellevia.framework.mobile;

/**
 * prefix + the exception's message + suffix, for the errors the framework rethrows.
 */
public final class ErrorMessageFormatter {

    private ErrorMessageFormatter() {
    }

    public static String format(Throwable e, StringBuilder prefix, Object suffix) {
        return TextConcat.append(prefix, e.getMessage(), suffix).toString();
    }
}
