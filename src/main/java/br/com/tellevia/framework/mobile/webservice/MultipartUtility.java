/*
 * Sends one HTTP request and collects its reply. The constructor opens the connection and, for a
 * POST, sets the multipart content type and opens the request body at once. So every addFormField
 * and addFilePart call must come after construction and before finish. Each part goes straight to
 * the connection as a boundary line, its headers, a blank line and the value. finish closes the
 * body with the end delimiter, reads the status, then either returns the reply lines or throws;
 * the connection is dropped in both cases.
 */
package br.com.tellevia.framework.mobile.webservice;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

/**
 * One HTTP request to a REST endpoint: a multipart/form-data POST (form fields and file parts)
 * or, with post false, a GET. Both carry one header (the authorization). finish() returns the
 * lines of the answer; a status other than 2xx throws an IOException whose message is the
 * answer's body.
 */
public class MultipartUtility {

    private static final String LINE_FEED = "\r\n";

    /**
     * Built once per request. The same string must appear in the Content-Type header and in every
     * part delimiter, or the server cannot split the body.
     */
    private final String boundary;
    private final String charset;
    private final HttpURLConnection httpConn;
    /**
     * Null for a GET, since only the POST branch sets it; finish uses that null to skip the
     * closing delimiter.
     */
    private OutputStream outputStream;

    public MultipartUtility(String requestURL, String charset, String headerName, String headerValue, boolean post) throws IOException {
        this.charset = charset;
        this.boundary = "----TelleviaMobile" + System.currentTimeMillis();

        httpConn = (HttpURLConnection) new URL(requestURL).openConnection();
        httpConn.setUseCaches(false);
        httpConn.setDoInput(true);
        httpConn.setRequestProperty(headerName, headerValue);
        if (post) {
            httpConn.setRequestMethod("POST");
            httpConn.setDoOutput(true);
            httpConn.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundary);
            // Getting the output stream connects, so the method, the header and the content type
            // have to be set before this line.
            outputStream = httpConn.getOutputStream();
        } else {
            httpConn.setRequestMethod("GET");
        }
    }

    /**
     * Precondition: a POST request, because a GET leaves outputStream null. Text is encoded with
     * the same charset the part headers name.
     */
    private void write(String text) throws IOException {
        outputStream.write(text.getBytes(charset));
    }

    public void addFormField(String name, String value) throws IOException {
        write("--" + boundary + LINE_FEED);
        write("Content-Disposition: form-data; name=\"" + name + "\"" + LINE_FEED);
        write("Content-Type: text/plain; charset=" + charset + LINE_FEED);
        write(LINE_FEED);
        write(value + LINE_FEED);
    }

    /** A file part named fieldName whose content is the given text (an XML document). */
    public void addFilePart(String fieldName, String content) throws IOException {
        write("--" + boundary + LINE_FEED);
        // The filename is the field name plus .xml, e.g. field pedido gives filename pedido.xml.
        write("Content-Disposition: form-data; name=\"" + fieldName + "\"; filename=\"" + fieldName + ".xml\"" + LINE_FEED);
        write("Content-Type: text/xml; charset=" + charset + LINE_FEED);
        write(LINE_FEED);
        write(content + LINE_FEED);
    }

    public List<String> finish() throws IOException {
        if (outputStream != null) {
            // The closing delimiter adds two dashes after the boundary and ends the body; closing
            // the stream then finishes the upload.
            write("--" + boundary + "--" + LINE_FEED);
            outputStream.close();
        }
        try {
            // For a GET, this is the point where the request is actually sent.
            int status = httpConn.getResponseCode();
            boolean ok = status >= 200 && status < 300;
            // A non-2xx reply is read from the error stream, which can be null; readLines then
            // gives an empty list.
            List<String> lines = readLines(ok ? httpConn.getInputStream() : httpConn.getErrorStream());
            if (!ok) {
                // Body lines are joined with no separator, so the reply's line breaks are lost. An
                // empty body gives a message such as "HTTP status: 500".
                throw new IOException(lines.isEmpty() ? "HTTP status: " + status : String.join("", lines));
            }
            return lines;
        } finally {
            // Runs after the return value or the exception is built, so the connection is released
            // on every path.
            httpConn.disconnect();
        }
    }

    private List<String> readLines(InputStream in) throws IOException {
        List<String> lines = new ArrayList<>();
        if (in == null) {
            return lines;
        }
        // The reply is decoded with the charset used for the request, and the try closes both the
        // reader and the stream.
        try (BufferedReader reader = new BufferedReader(new InputStreamReader(in, charset))) {
            String line;
            while ((line = reader.readLine()) != null) {
                lines.add(line);
            }
        }
        return lines;
    }
}
