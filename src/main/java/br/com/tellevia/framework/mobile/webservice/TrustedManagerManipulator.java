/*
 * allowAllSSL replaces two process-wide HttpsURLConnection defaults. One is a hostname verifier
 * that accepts a host only if its name contains one of two fixed substrings and the platform's own
 * verifier also accepts it. The other is a TLS socket factory built on the platform's default
 * trust managers. Static fields cache the original verifier and those trust managers across calls.
 */
package br.com.tellevia.framework.mobile.webservice;

import java.security.KeyManagementException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.security.cert.X509Certificate;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSession;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

public class TrustedManagerManipulator implements X509TrustManager {

    /**
     * Filled once from the default TrustManagerFactory. It stays null if that lookup fails, and
     * SSLContext.init then falls back to the installed default trust managers.
     */
    private static TrustManager[] trustManagers;
    /**
     * Holds the platform verifier as it was before the first replacement, so later calls wrap the
     * original instead of their own wrapper.
     */
    private static HostnameVerifier defaultHostnameVerifier;
    private static final X509Certificate[] acceptedIssuers = new X509Certificate[0];
    @Override
    public void checkClientTrusted(final X509Certificate[] chain, final
    String  authType) { }

    @Override
    public void checkServerTrusted(final X509Certificate[] chain,final
    String authType) { }

    public boolean isClientTrusted(X509Certificate[] cert) {
        return true;
    }

    public boolean isServerTrusted(X509Certificate[] cert) {
        return true;
    }

    @Override
    public X509Certificate[] getAcceptedIssuers() {
        return acceptedIssuers;
    }

    public static void allowAllSSL() {

        if (TrustedManagerManipulator.defaultHostnameVerifier == null) {
            TrustedManagerManipulator.defaultHostnameVerifier = HttpsURLConnection.getDefaultHostnameVerifier();
        }
        final HostnameVerifier verificadorPadrao = TrustedManagerManipulator.defaultHostnameVerifier;

        HttpsURLConnection.setDefaultHostnameVerifier(new HostnameVerifier() {

            @Override
            public boolean verify(String hostname, SSLSession session) {
                boolean valido = false;
                // Both checks must pass: the substring match, and the saved default verifier,
                // which checks the certificate against the host name.
                if ((hostname.contains("invoicy") || hostname.contains("emissor"))
                        && verificadorPadrao.verify(hostname, session)) {
                    valido = true;
                }
                return valido;
            }

        });

        if (TrustedManagerManipulator.trustManagers == null) {
            try {
                TrustManagerFactory tmf = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
                // A null KeyStore makes the factory use the platform's default CA store.
                tmf.init((KeyStore) null);
                TrustedManagerManipulator.trustManagers = tmf.getTrustManagers();
            } catch (NoSuchAlgorithmException | KeyStoreException e) {
                e.printStackTrace();
            }
        }

        //Contexto TLS com os certificados confiaveis da plataforma
        SSLContext context = null;
        try {
            context = SSLContext.getInstance("TLS");
            // No key managers are given, so no client certificate is offered.
            context.init(null, TrustedManagerManipulator.trustManagers, new SecureRandom());
        } catch (NoSuchAlgorithmException | KeyManagementException e) {
            e.printStackTrace();
        }
        // Affects only HttpsURLConnection instances created after this call.
        HttpsURLConnection.setDefaultSSLSocketFactory(context.getSocketFactory());
    }
}
