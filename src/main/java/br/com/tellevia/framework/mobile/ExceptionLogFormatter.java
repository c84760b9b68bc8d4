package br.com.tellevia.framework.mobile;

import br.com.tellevia.framework.mobile.exception.TelleviaException;

/**
 * prefix + the exception as the log shows it + suffix. A TelleviaException shows its code and
 * message (toShowLogger), any other exception its message.
 */
public final class ExceptionLogFormatter {

    private ExceptionLogFormatter() {
    }

    public static String describe(Throwable e) {
        if (e instanceof TelleviaException) {
            return ((TelleviaException) e).toShowLogger();
        }
        return String.valueOf(e.getMessage());
    }

    public static String format(Throwable e, StringBuilder prefix, Object... suffix) {
        return TextConcat.append(TextConcat.append(prefix, describe(e)), suffix).toString();
    }
}
