package br.com.tellevia.framework.mobile.gne.nfce;

/**
 * Appends its parts to the XML being built and hands it back for more appends.
 */
public final class XmlWrappedValueWriter {

    private XmlWrappedValueWriter() {
    }

    public static StringBuffer write(StringBuffer xml, Object... parts) {
        return XmlValueWriter.write(xml, parts);
    }
}
