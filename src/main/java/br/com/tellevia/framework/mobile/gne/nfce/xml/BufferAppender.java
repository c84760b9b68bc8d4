package br.com.tellevia.framework.mobile.gne.nfce.xml;

import br.com.tellevia.framework.mobile.TextConcat;

/**
 * Appends its arguments, in order, to the caller's buffer.
 */
public final class BufferAppender {

    private BufferAppender() {
    }

    public static StringBuffer append(StringBuffer buffer, Object... parts) {
        return TextConcat.append(buffer, parts);
    }
}
