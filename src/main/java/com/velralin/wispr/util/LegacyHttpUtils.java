/*
 * HTTP helpers whose HTTPS connections accept servers trusted either by the platform or by a BKS
 * keystore bundled as a raw resource. LegacyHTTPClient supplies that trust by registering
 * AdditionalKeyStoresSSLSocketFactory for https. Each helper builds a new client and shares the
 * static cookie store, so cookies carry across calls. getUrlLegacy returns a body or "" as
 * HttpUtils.getUrl does, getUrlByPostLegacy returns the trimmed body whatever the status, and
 * getLegacyResponse hands back the raw response with redirects off.
 */
package com.velralin.wispr.util;

import android.content.Context;

import com.bt.mnie.wispr.R;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.CookieStore;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.params.HttpClientParams;
import org.apache.http.conn.ClientConnectionManager;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.impl.client.BasicCookieStore;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.SingleClientConnManager;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.CoreProtocolPNames;
import org.apache.http.params.HttpParams;
import org.apache.http.protocol.HTTP;

class LegacyHttpUtils {
    private static final String TAG = LegacyHttpUtils.class.getSimpleName();
    private final static int HTTP_OK = 200;
    /**
     * Last response from getUrlLegacy or getLegacyResponse; both are synchronized on this class.
     */
    private static HttpResponse resp;

    public final static String TEST_URL = "http://www.google.com";

    /**
     * Used by every client from getUrlByPostLegacy; the static block below sets its user agent
     * once.
     */
    private static HttpParams defaultHttpParams = new BasicHttpParams();

    // Shared cookie store so cookies are kept between requests
    private static CookieStore cookieStore = new BasicCookieStore();

    static {
        defaultHttpParams.setParameter(CoreProtocolPNames.USER_AGENT, "BT-Android-Maps-Client");
    }

    private static void configureHttpParams(HttpParams params) {
        params.setParameter(CoreProtocolPNames.USER_AGENT, "BT-Android-Maps-Client");
    }

    static int TIMEOUT_CONNECTION = 30000;
    static int TIMEOUT_SOCKET = 30000;
    static int TIMEOUT_GET = 15000;

    /**
     * DefaultHttpClient subclass whose only change is the connection manager; the context is kept
     * to open the keystore resource.
     */
    public static class LegacyHTTPClient extends DefaultHttpClient {
        final Context context;

        public LegacyHTTPClient(final Context context, HttpParams params) {
            super(params);
            this.context = context;
        }

        public LegacyHTTPClient(final Context context) {
            this.context = context;
        }

        @Override
        protected ClientConnectionManager createClientConnectionManager() {
            SchemeRegistry registry = new SchemeRegistry();
            registry.register(new Scheme("http", PlainSocketFactory.getSocketFactory(), 80));
            registry.register(new Scheme("https", newSslSocketFactory(), 443));
            return new SingleClientConnManager(getParams(), registry);
        }

        private SSLSocketFactory newSslSocketFactory() {
            try {
            	// Get an instance of the Bouncy Castle KeyStore format
                KeyStore trusted = KeyStore.getInstance("BKS");
                // Get the raw resource, which contains the keystore with
                // the trusted certificates (root and any intermediate certs)
                InputStream in = context.getResources().openRawResource(R.raw.bt_keystore);
                // The stream is closed in finally whether or not loading succeeds.
                try {
                    // Initialize the keystore with the provided trusted certificates
                    // Also provide the password of the keystore
                    trusted.load(in, "KEYSTORE_PASSWORD".toCharArray());
                } finally {
                    in.close();
                }            	
            	
                // Server chains are checked against the platform store first, then against the
                // keystore just loaded.
                return new AdditionalKeyStoresSSLSocketFactory(trusted);
            } catch (Exception e) {
                // Any failure, such as a missing resource or wrong store type, becomes an
                // AssertionError. That is an Error, so it passes through callers' IOException
                // handlers.
                throw new AssertionError(e);
            }
        }
    }

    public synchronized static String getUrlLegacy(final Context context, String urlAddr) throws IOException {
        DefaultHttpClient httpClient = new LegacyHTTPClient(context);

        // Sets the user agent on this client's own parameters; redirects are followed as the
        // client default.
        configureHttpParams(httpClient.getParams());

        httpClient.setCookieStore(cookieStore);

        try {
            HttpGet get = new HttpGet(urlAddr);
            try {
                resp = httpClient.execute(get);
            } catch (IOException e) {
                // Failures are printed and rethrown unchanged, so callers still see the
                // IOException.
                e.printStackTrace();
                throw e;
            }

            ByteArrayOutputStream baos = new ByteArrayOutputStream();

            if (resp == null) {
                throw new IOException("No HTTP response");
            } else if (resp.getStatusLine().getStatusCode() != HTTP_OK) {
                // Any non-200 final status yields an empty string; the finally shutdown releases
                // the unread body.
                return "";
            }

            HttpEntity entity = resp.getEntity();
            if (entity != null) {
                entity.writeTo(baos);
            }

            String responseBody = baos.toString();
            baos.close();

            return responseBody;
        } finally {
            httpClient.getConnectionManager().shutdown();
        }
    }

    public static String getUrlByPostLegacy(final Context context, String urlAddr, Map<String, String> userNValuePair)
            throws IOException {
        return getUrlByPostLegacy(context, urlAddr, userNValuePair, null);
    }

    private static String getUrlByPostLegacy(final Context context, String urlAddr, Map<String, String> userNValuePair,
            Map<String, String> header) throws IOException {

        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        // Built on the shared params, which carry the user agent; no redirect or timeout setting
        // is added here.
        DefaultHttpClient httpClient = new LegacyHTTPClient(context, defaultHttpParams);
        httpClient.setCookieStore(cookieStore);

        List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
        if (userNValuePair != null) {
            for (Map.Entry<String, String> entry : userNValuePair.entrySet()) {
                nameValuePairs.add(new BasicNameValuePair(entry.getKey(), entry.getValue()));
            }
        }

        // Form fields are URL-encoded as UTF-8; a null map sends an empty form.
        UrlEncodedFormEntity entity = new UrlEncodedFormEntity(nameValuePairs, HTTP.UTF_8);

        HttpPost httpPost = new HttpPost(urlAddr);
        httpPost.setEntity(entity);

        if (header != null) {
            for (Map.Entry<String, String> entry : header.entrySet()) {
                httpPost.setHeader(entry.getKey(), entry.getValue());
            }
        }

        // The status code is not checked, so an error page's body is returned like a success.
        HttpResponse response = httpClient.execute(httpPost);
        HttpEntity respentity = response.getEntity();
        if (respentity != null) {
            respentity.writeTo(baos);
        }
        String responseBody = baos.toString().trim();
        baos.close();

        return responseBody;
    }

    public synchronized static HttpResponse getLegacyResponse(final Context context, String urlAddr) throws IOException {
        DefaultHttpClient httpClient = new LegacyHTTPClient(context);

        configureHttpParams(httpClient.getParams());
        httpClient.setCookieStore(cookieStore);
        // Redirects are off, so a 3xx reply reaches the caller with its Location header intact.
        addRedirectFalse(httpClient.getParams());

        HttpGet get = new HttpGet(urlAddr);
        resp = httpClient.execute(get);

        // The connection manager is not shut down here; the caller reads the entity from the
        // returned response.
        return resp;
    }

    private static void addRedirectFalse(HttpParams params) {
        HttpClientParams.setRedirecting(params, false);
    }
}
