/*
 * Opens an HTTPS connection to the given URL and checks that the server's first certificate
 * matches one fixed host name. Returns true only when the connection succeeds and the host name
 * check passes. A host name mismatch raises SSLException and yields false. Any other failure is
 * printed and also yields false, and the connection is always disconnected in the finally block.
 */
package com.velralin.wispr.util;

import java.io.IOException;
import java.net.URL;
import java.security.cert.X509Certificate;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLException;

import org.apache.http.conn.ssl.BrowserCompatHostnameVerifier;

class WISPrDomainCertificateVerifier {

    public static boolean verifyCertificate(String strURl) {
        HttpsURLConnection urlConnection = null;
        try {
            URL url = new URL(strURl);
            urlConnection = (HttpsURLConnection) url.openConnection();
            urlConnection.setDoOutput(true);
            urlConnection.setDoInput(true);
            urlConnection.connect();
            // Index 0 is the server's own certificate, which comes before any chain certificates.
            X509Certificate cert = (X509Certificate) urlConnection.getServerCertificates()[0];
            BrowserCompatHostnameVerifier verifier = new BrowserCompatHostnameVerifier();
            verifier.verify("www.hotspot-portal.example", cert);
            return true;
        } catch (SSLException e) {
            return false;
        } catch (IOException e) {
            e.printStackTrace();
        } catch (Exception ee) {
            ee.printStackTrace();
        } finally {
            if (urlConnection != null) {
                urlConnection.disconnect();
            }
        }
        return false;
    }
}
