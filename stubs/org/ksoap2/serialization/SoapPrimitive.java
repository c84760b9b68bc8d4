// Stand-in for kSOAP2's org.ksoap2.serialization.SoapPrimitive: a simple element's text.
package org.ksoap2.serialization;

/**
 * Unlike kSOAP2's SoapPrimitive, this stub has no getNamespace or getValue; toString still gives
 * the value.
 */
public class SoapPrimitive {
    protected final String namespace;
    protected final String name;
    protected final String value;

    public SoapPrimitive(String namespace, String name, String value) {
        this.namespace = namespace;
        this.name = name;
        this.value = value;
    }

    public String getName() {
        return name;
    }

    @Override
    public String toString() {
        return value;
    }
}
