/*
 * Checks whether an HTTPS login URL can be reached through a client whose TLS connections are
 * vetted by RogueSSLSocketFactory. That factory accepts a server only if its chain carries a
 * BT-named certificate and the system trust store or the bundled raw keystore also accepts it.
 * validateLoginUrl builds a new RogueCheckHTTPClient for each call, shares one static cookie store
 * across calls, sets a fixed user agent, and runs a single GET. It always shuts the connection
 * manager down afterwards, maps any exception to false and maps a 200 status to true.
 */
package com.bt.mnie.wispr.roguecheck;

import android.content.Context;

import com.bt.mnie.wispr.R;

import java.io.InputStream;
import java.security.KeyStore;

import javax.net.ssl.SSLHandshakeException;

import org.apache.http.HttpResponse;
import org.apache.http.client.CookieStore;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.conn.ClientConnectionManager;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.impl.client.BasicCookieStore;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.SingleClientConnManager;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.CoreProtocolPNames;
import org.apache.http.params.HttpParams;

public class RogueCertificateValidator {

	private static final int HTTP_OK = 200;
	/**
	 * One store shared by every client built in validateLoginUrl, so cookies set during one check
	 * are sent on the next.
	 */
	private static CookieStore cookieStore = new BasicCookieStore();
	private static HttpParams defaultHttpParams = new BasicHttpParams();
	
	/**
	 * The context is kept so the https scheme can read the bundled keystore from the app's raw
	 * resources.
	 */
	public static class RogueCheckHTTPClient extends DefaultHttpClient {
		final Context context;

		public RogueCheckHTTPClient(Context context, HttpParams params) {
			super(params);
			this.context = context;
		}

		public RogueCheckHTTPClient(Context context) {
			this.context = context;
		}

		@Override
		protected ClientConnectionManager createClientConnectionManager() {
			// Port 80 uses plain sockets and port 443 uses the custom TLS factory;
			// SingleClientConnManager serves one connection at a time.
			SchemeRegistry registry = new SchemeRegistry();
			registry.register(new Scheme("http", PlainSocketFactory
					.getSocketFactory(), 80));
			registry.register(new Scheme("https", newSslSocketFactory(), 443));
			return new SingleClientConnManager(getParams(), registry);
		}

		private SSLSocketFactory newSslSocketFactory() {
			try {
				KeyStore trusted = KeyStore.getInstance("BKS");
				InputStream in = context.getResources().openRawResource(R.raw.bt_keystore);
				try {
					// The stream is closed in the finally block even when load fails on a bad
					// format or password.
					trusted.load(in, "KEYSTORE_PASSWORD".toCharArray());
				} finally {
					in.close();
				}
				return new RogueSSLSocketFactory(trusted);
			} catch (Exception e) {
				// Wrapping the failure in AssertionError, an Error, lets it pass the catch
				// (Exception) in validateLoginUrl.
				throw new AssertionError(e);
			}
		}
	}

	static {
		configureHttpParams(defaultHttpParams);
	}

	private static void configureHttpParams(HttpParams params) {
        params.setParameter(CoreProtocolPNames.USER_AGENT, "BT-Android-Maps-Client");
    }
	
	/**
	 * Returns true if the provided url returns a 200 response code (or no response) and presents a valid certificate
	 */
	public static synchronized boolean validateLoginUrl(Context context, String urlStr) {
		boolean result = false;

		// Make the call
		if (urlStr != null && urlStr.contains("https://")) {
			HttpResponse response = null;

			// The method is synchronized, so only one check runs at a time against the shared
			// cookie store.
			HttpClient httpClient = new RogueCheckHTTPClient(context);
			configureHttpParams(httpClient.getParams());
			((RogueCheckHTTPClient) httpClient).setCookieStore(cookieStore);

			HttpGet get = new HttpGet(urlStr);
			try {
				// A chain rejected by the custom trust manager shows up here as
				// SSLHandshakeException.
				response = httpClient.execute(get);
			} catch (SSLHandshakeException ssle) {
				ssle.printStackTrace();
				// Failed certificate validation 
				return false;
			} catch (Exception ex) {
				ex.printStackTrace();
				return false;
			} finally {
				// Runs before either catch's return, so the connection is released on failure too.
				httpClient.getConnectionManager().shutdown();
			}
			
			if (response == null) {
				result = true;
			} else if (response.getStatusLine().getStatusCode() == HTTP_OK) {
				result = true;
			}
			return result;
		}  else {
			return result;
		}
	}
}
