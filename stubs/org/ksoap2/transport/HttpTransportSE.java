// Stand-in for kSOAP2's org.ksoap2.transport.HttpTransportSE: POSTs the envelope as SOAP 1.1
// XML to the URL and reads the answer envelope back into it. A status other than 200/202 whose
// body is not XML throws HttpResponseException; an XML body (a Fault) is read into the envelope.
package org.ksoap2.transport;

import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.xmlpull.v1.XmlPullParserException;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

public class HttpTransportSE {
    protected final String url;
    protected final int timeout;

    public HttpTransportSE(String url, int timeout) {
        this.url = url;
        this.timeout = timeout;
    }

    public void call(String soapAction, SoapEnvelope envelope)
            throws HttpResponseException, IOException, XmlPullParserException {
        // Only a SoapSerializationEnvelope is accepted here, so any other SoapEnvelope fails this
        // cast with a ClassCastException, while kSOAP2 writes any envelope it is given.
        SoapSerializationEnvelope env = (SoapSerializationEnvelope) envelope;
        byte[] request = env.toXml().getBytes(StandardCharsets.UTF_8);

        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        try {
            connection.setConnectTimeout(timeout);
            connection.setReadTimeout(timeout);
            connection.setRequestMethod("POST");
            connection.setDoOutput(true);
            connection.setRequestProperty("User-Agent", "ksoap2-android/2.6.0+");
            connection.setRequestProperty("SOAPAction", soapAction);
            connection.setRequestProperty("Content-Type", "text/xml;charset=utf-8");
            connection.setFixedLengthStreamingMode(request.length);
            try (OutputStream out = connection.getOutputStream()) {
                out.write(request);
            }

            int status = connection.getResponseCode();
            String contentType = connection.getContentType();
            boolean xmlContent = contentType != null && contentType.contains("xml");
            InputStream in;
            if (status == HttpURLConnection.HTTP_OK || status == HttpURLConnection.HTTP_ACCEPTED) {
                in = connection.getInputStream();
            } else {
                in = connection.getErrorStream();
                if (!xmlContent || in == null) {
                    throw new HttpResponseException("HTTP request failed, HTTP status: " + status, status);
                }
            }
            try (InputStream body = in) {
                env.parse(body, "UTF-8");
            }
        } finally {
            connection.disconnect();
        }
    }
}
