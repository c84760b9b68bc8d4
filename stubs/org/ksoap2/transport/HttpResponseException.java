// Stand-in for kSOAP2's org.ksoap2.transport.HttpResponseException: an HTTP status other than
// 200/202 without a SOAP answer. Its text is "HTTP request failed, HTTP status: N", the text the
// framework compares (toString gives the text alone).
package org.ksoap2.transport;

import java.io.IOException;

public class HttpResponseException extends IOException {
    private final int statusCode;

    public HttpResponseException(String detailMessage, int statusCode) {
        super(detailMessage);
        this.statusCode = statusCode;
    }

    public int getStatusCode() {
        return statusCode;
    }

    @Override
    public String toString() {
        return getMessage();
    }
}
