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

    public static String appendMessage(Throwable e, StringBuilder prefix, Object suffix) {
        return format(e, prefix, suffix);
    }

    public static String buildMessage(Throwable e, StringBuilder prefix, Object suffix) {
        return format(e, prefix, suffix);
    }

    public static String formatCause(Throwable e, StringBuilder prefix, Object suffix) {
        return format(e, prefix, suffix);
    }
}
