package br.com.tellevia.framework.mobile;

import java.io.PrintWriter;
import java.io.StringWriter;

/**
 * prefix + the exception with its stack trace + suffix, for errors turned into return codes.
 */
public final class ExceptionTraceFormatter {

    private ExceptionTraceFormatter() {
    }

    public static String trace(Throwable e) {
        StringWriter stack = new StringWriter();
        e.printStackTrace(new PrintWriter(stack));
        return ExceptionLogFormatter.describe(e) + " " + stack;
    }

    public static String format(Throwable e, StringBuilder prefix, Object... suffix) {
        return TextConcat.append(TextConcat.append(prefix, trace(e)), suffix).toString();
    }
}
