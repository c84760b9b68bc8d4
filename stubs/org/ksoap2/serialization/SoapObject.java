// Stand-in for kSOAP2's org.ksoap2.serialization.SoapObject: a named complex element holding
// ordered named properties (SoapObject or SoapPrimitive or plain values).
package org.ksoap2.serialization;

import java.util.ArrayList;
import java.util.List;

public class SoapObject {
    protected final String namespace;
    protected final String name;
    private final List<String> names = new ArrayList<>();
    private final List<Object> values = new ArrayList<>();

    public SoapObject(String namespace, String name) {
        this.namespace = namespace;
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public String getNamespace() {
        return namespace;
    }

    public SoapObject addProperty(String name, Object value) {
        names.add(name);
        values.add(value);
        return this;
    }

    public int getPropertyCount() {
        return values.size();
    }

    public Object getProperty(int index) {
        return values.get(index);
    }

    public String getPropertyName(int index) {
        return names.get(index);
    }

    public Object getProperty(String name) {
        int index = names.indexOf(name);
        if (index < 0) {
            throw new IllegalProperty(name);
        }
        return values.get(index);
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder(name).append('{');
        for (int i = 0; i < values.size(); i++) {
            sb.append(names.get(i)).append('=').append(values.get(i)).append("; ");
        }
        return sb.append('}').toString();
    }

    /** kSOAP2 throws a RuntimeException "illegal property: name"; its text is the whole message. */
    static final class IllegalProperty extends RuntimeException {
        IllegalProperty(String name) {
            super("illegal property: " + name);
        }

        /**
         * A plain RuntimeException's toString would put "java.lang.RuntimeException: " ahead of
         * the message, so code that prints this exception sees only "illegal property: name",
         * unlike the class kSOAP2 throws.
         */
        @Override
        public String toString() {
            return getMessage();
        }
    }
}
