// Stand-in for kSOAP2's org.ksoap2.SoapFault: a SOAP 1.1 Fault read from an answer and thrown
// by SoapSerializationEnvelope.getResponse(); its message is the faultstring.
package org.ksoap2;

import java.io.IOException;

public class SoapFault extends IOException {
    public String faultcode;
    public String faultstring;
    public String faultactor;
    public String detail;

    public SoapFault(int version) {
    }

    @Override
    public String getMessage() {
        return faultstring;
    }

    @Override
    public String toString() {
        return "SoapFault - faultcode: '" + faultcode + "' faultstring: '" + faultstring
                + "' faultactor: '" + faultactor + "' detail: " + detail;
    }
}
