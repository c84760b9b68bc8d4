package br.com.tellevia.framework.mobile.gne.nfce;

import br.com.tellevia.framework.mobile.TextConcat;

/**
 * Appends opening tag, value and closing tag to the XML being built.
 */
public final class XmlValueWriter {

    private XmlValueWriter() {
    }

    public static StringBuffer write(StringBuffer xml, Object... parts) {
        return TextConcat.append(xml, parts);
    }
}
