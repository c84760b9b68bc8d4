package br.com.tellevia.framework.mobile;

/**
 * Same as ExceptionLogFormatter, under the names the facade's other pieces use.
 */
public final class ExceptionLogFormatter2 {

    private ExceptionLogFormatter2() {
    }

    public static String format(Throwable e, StringBuilder prefix, Object... suffix) {
        return ExceptionLogFormatter.format(e, prefix, suffix);
    }

    public static String a(Throwable e, StringBuilder prefix, Object... suffix) {
        return ExceptionLogFormatter.format(e, prefix, suffix);
    }
}
