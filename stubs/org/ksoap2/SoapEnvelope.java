// Stand-in for kSOAP2's org.ksoap2.SoapEnvelope (kSOAP2 is not served by Maven Central):
// the SOAP 1.1 envelope with its body in and out; only the members the project calls.
package org.ksoap2;

public class SoapEnvelope {
    public static final int VER11 = 110;
    public static final String ENV = "http://schemas.xmlsoap.org/soap/envelope/";

    /** The body read from the answer: a SoapObject, or a SoapFault. */
    public Object bodyIn;
    /** The body to send. */
    public Object bodyOut;
    public int version;

    public SoapEnvelope(int version) {
        this.version = version;
    }
}
