/*
 * Lazily created singleton client for an NFC-e REST service, built on MultipartUtility and
 * HttpURLConnection. generateToken exchanges Basic credentials for an access token, which callers
 * then pass as a Bearer token to getEvents and sendDocument. sendDocument routes by markers in the
 * content: <Inutilizacao> posts JSON to /nfce/discard, <EnvioEvento> posts a JSON cancel for the
 * access key, <Consulta> returns an empty string, and anything else is uploaded as multipart to
 * /nfce/xml. Most failures print a stack trace and return an empty string.
 */
package br.com.tellevia.framework.mobile.webservice;

import br.com.tellevia.framework.mobile.log.TelleviaLogger;
import br.com.tellevia.framework.mobile.webservice.modelo.DadosCancelamentoNFCeELGIN;
import br.com.tellevia.framework.mobile.webservice.modelo.DadosInutilizacaoNFCeELGIN;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.security.KeyManagementException;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Iterator;
import java.util.List;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSession;
import javax.net.ssl.TrustManager;
import javax.net.ssl.X509TrustManager;

import org.json.JSONException;
import org.json.JSONObject;

public class ElginNFCeServiceWs {

    /**
     * Declared volatile so the double-checked locking in getInstancia publishes a fully
     * constructed instance.
     */
    private static volatile ElginNFCeServiceWs instancia;

    /**
     * Private so getInstancia is the only way to obtain an instance.
     */
    private ElginNFCeServiceWs() {}

    private static void disableSSLCertificateChecking() {
        TrustManager[] trustAllCerts = new TrustManager[] { new X509TrustManager() {
            public X509Certificate[] getAcceptedIssuers() {
                return null;
            }

            public void checkClientTrusted(X509Certificate[] arg0, String arg1) {
                // Not implemented
            }

            public void checkServerTrusted(X509Certificate[] arg0, String arg1) {
                // Not implemented
            }
        } };

        try {
            HttpsURLConnection.setDefaultHostnameVerifier(new HostnameVerifier() {

                @Override
                public boolean verify(String hostname, SSLSession session) {
                    return true;
                }
            });

            SSLContext sc = SSLContext.getInstance("TLS");

            sc.init(null, trustAllCerts, new SecureRandom());

            HttpsURLConnection
                    .setDefaultSSLSocketFactory(sc.getSocketFactory());

        } catch (KeyManagementException e) {
            e.printStackTrace();
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }
    }

    /**
     * The first check avoids locking once the instance exists. The second check, inside the lock,
     * stops two racing threads from each creating one.
     */
    public static ElginNFCeServiceWs getInstancia() {
        if (instancia == null) {
            synchronized (ElginNFCeServiceWs.class) {
                if (instancia == null) instancia = new ElginNFCeServiceWs();
            }
        }
        return instancia;
    }

    /**
     * Every message goes to the shared logger under this class name as tag.
     */
    private void log(int prioridade, String mensagem) {
        TelleviaLogger.getReference().log(prioridade, "ElginNFCeServiceWs", mensagem);
    }

    /**
     * The caller supplies the already encoded Basic credential. Response lines are joined without
     * separators and parsed as JSON, and any URL, I/O or JSON failure, including a missing
     * access_token, returns an empty string.
     */
    public String generateToken(String endpoint, String autorizacao) {
        try {
            MultipartUtility multipart = new MultipartUtility(endpoint,
                    "utf8", "Authorization", "Basic " + autorizacao, true);

            multipart.addFormField("grant_type", "client_credentials");
            multipart.addFormField("scope", "nfce");
            List<String> response = multipart.finish();

            String resposta = "";
            for (Iterator i = response.iterator(); i.hasNext(); ) {
                resposta += ((String) i.next());
            }

            JSONObject jsonObject = new JSONObject(resposta);

            return jsonObject.getString("access_token");

        } catch (MalformedURLException e) {
            e.printStackTrace();
        } catch (IOException ex) {
            ex.printStackTrace();
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return "";
    }

    /**
     * No form fields are added; the raw body lines are joined and returned as-is, or an empty
     * string on failure.
     */
    public String getEvents(String endpoint, String token) {
        try {
            MultipartUtility multipart = new MultipartUtility(endpoint,
                    "utf8", "Authorization", "Bearer " + token, false);


            List<String> response = multipart.finish();

            String resposta = "";
            for (Iterator i = response.iterator(); i.hasNext(); ) {
                resposta += ((String) i.next());
            }

            return resposta;
        } catch (MalformedURLException e) {
            e.printStackTrace();
        }  catch (IOException ex) {
            ex.printStackTrace();
        }

        return "";
    }

    public String sendDocument(String baseEndpoint, String token, String content) {

        List<String> response = new ArrayList<String>();

        try {

            // Content that contains <Consulta> but neither of the other markers reaches the final
            // else and returns an empty string.
            if (content.contains("<Consulta>") || content.contains("<EnvioEvento>") || content.contains("<Inutilizacao>")) {

                if (content.contains("<Inutilizacao>")) {

                    HttpURLConnection connection = (HttpURLConnection) new URL(baseEndpoint + "/nfce/discard").openConnection();
                    connection.setRequestProperty ("Authorization", "Bearer " + token);
                    connection.setRequestProperty("Content-Type", "application/json");
                    connection.setDoOutput(true);

                    // Takes the year from the third digit onward, so a four-digit year yields its
                    // last two digits.
                    String anoUnidadeMilhar = Integer.toString(Calendar.getInstance().get(Calendar.YEAR)).substring(2);
                    // Each value is the text between the first opening and closing tag. Every tag
                    // must be present, otherwise substring throws a runtime exception that this
                    // method does not catch.
                    String cNumeroInicial = content.substring(content.indexOf("<NumeroInicial>") + "<NumeroInicial>".length(), content.indexOf("</NumeroInicial>"));
                    String cNumeroFinal = content.substring(content.indexOf("<NumeroFinal>") + "<NumeroFinal>".length(), content.indexOf("</NumeroFinal>"));
                    String cSerie = content.substring(content.indexOf("<Serie>") + "<Serie>".length(), content.indexOf("</Serie>"));
                    String cJustificativa = content.substring(content.indexOf("<Justificativa>") + "<Justificativa>".length(), content.indexOf("</Justificativa>"));

                    // Serie and both numbers must be numeric; otherwise parseInt throws
                    // NumberFormatException, which is not caught here.
                    DadosInutilizacaoNFCeELGIN dadosInutilizacaoNFCeELGIN = new DadosInutilizacaoNFCeELGIN(anoUnidadeMilhar, cJustificativa, Integer.parseInt(cSerie), Integer.parseInt(cNumeroInicial), Integer.parseInt(cNumeroFinal));
                    byte[] bytes = dadosInutilizacaoNFCeELGIN.toJsonByteArray();

                    // Fixed-length mode must be set with the exact byte count before the output
                    // stream is opened.
                    connection.setFixedLengthStreamingMode(bytes.length);
                    OutputStream outputStream = connection.getOutputStream();
                    outputStream.write(bytes);


                    BufferedReader reader;

                    // Only status 200 reads the normal stream. Any other status reads the error
                    // stream, which may be null, so an empty stream is substituted and the reader
                    // yields no lines.
                    if (connection.getResponseCode() == 200) {
                        reader = new BufferedReader(new InputStreamReader(connection.getInputStream()));

                        String line;
                        while ((line = reader.readLine()) != null) {
                            response.add(line);
                        }

                    } else {
                        InputStream errorStream = connection.getErrorStream();
                        reader = new BufferedReader(new InputStreamReader(errorStream != null ? errorStream : new ByteArrayInputStream(new byte[0])));

                        String line;
                        while ((line = reader.readLine()) != null) {
                            response.add(line);
                        }
                    }

                    reader.close();

                    connection.disconnect();

                    // Only the first response line is returned; an empty body gives an empty
                    // string.
                    return response.isEmpty() ? "" : response.get(0);

                } else if (content.contains("<EnvioEvento>")) {

                    // The access key extracted from ChaAcesso becomes part of the cancel URL path.
                    String cChaAcesso = content.substring(content.indexOf("<ChaAcesso>") + "<ChaAcesso>".length(), content.indexOf("</ChaAcesso>"));

                    HttpURLConnection connection = (HttpURLConnection) new URL(baseEndpoint + "/nfce/" + cChaAcesso + "/cancel").openConnection();
                    connection.setRequestProperty ("Authorization", "Bearer " + token);
                    connection.setRequestProperty("Content-Type", "application/json");
                    connection.setDoOutput(true);

                    String cEvenProt = content.substring(content.indexOf("<EvenProt>") + "<EvenProt>".length(), content.indexOf("</EvenProt>"));
                    String cEvexJust = content.substring(content.indexOf("<EvexJust>") + "<EvexJust>".length(), content.indexOf("</EvexJust>"));

                    // The cancel body is built from the protocol and justification tags.
                    DadosCancelamentoNFCeELGIN dadosCancelamentoNFCeELGIN = new DadosCancelamentoNFCeELGIN(cEvenProt, cEvexJust);
                    byte[] bytes = dadosCancelamentoNFCeELGIN.toJsonByteArray();

                    connection.setFixedLengthStreamingMode(bytes.length);
                    OutputStream outputStream = connection.getOutputStream();
                    outputStream.write(bytes);

                    BufferedReader reader;

                    if (connection.getResponseCode() == 200) {
                        reader = new BufferedReader(new InputStreamReader(connection.getInputStream()));

                        String line;
                        while ((line = reader.readLine()) != null) {
                            response.add(line);
                        }

                    } else {
                        InputStream errorStream = connection.getErrorStream();
                        reader = new BufferedReader(new InputStreamReader(errorStream != null ? errorStream : new ByteArrayInputStream(new byte[0])));

                        String line;
                        while ((line = reader.readLine()) != null) {
                            response.add(line);
                        }
                    }

                    reader.close();

                    connection.disconnect();

                    return response.isEmpty() ? "" : response.get(0);

                } else {
                    return "";
                }

            } else {

                // Any other document is sent as a file part named "xml", and its body lines are
                // joined without separators.
                MultipartUtility multipart = new MultipartUtility(baseEndpoint + "/nfce/xml", "utf8", "Authorization", "Bearer " + token, true);

                multipart.addFilePart("xml", content);

                response = multipart.finish();

                String resposta = "";
                for (Iterator i = response.iterator(); i.hasNext(); ) {
                    resposta += ((String) i.next());
                }

                return resposta;
            }

        } catch (MalformedURLException e) {
            e.printStackTrace();
        } catch (IOException ex) {
            ex.printStackTrace();
            // An I/O failure returns a JSON-shaped wrapper with the exception message inserted
            // unquoted under response_xml, while a malformed URL falls through to the empty
            // string.
            String error = ex.getMessage();
            return "{\"response_xml\":" + error + "}";
        }

        return "";
    }
}
