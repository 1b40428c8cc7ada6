/*
 * Static helpers that make HTTP GET and form POST requests with Apache HttpClient and return the
 * response body as a String. Every request builds a fresh client, sets the same user-agent string
 * and attaches one static cookie store, so cookies set by one request go out with later ones. The
 * client's connection manager is shut down in a finally block once the response has been read. GET
 * helpers return an empty string for any non-200 status, which the connection checks treat as
 * failure. POST helpers turn redirects off and return the fixed text "Unknown Error" for non-200
 * replies.
 */
package com.velralin.wispr.util;

import android.content.Context;
import android.util.Log;

import com.bt.mnie.wispr.roguecheck.RogueCertificateValidator;
import com.velralin.wispr.oreo.Logger;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import javax.net.ssl.SSLException;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.CookieStore;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.params.HttpClientParams;
import org.apache.http.impl.client.BasicCookieStore;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.CoreProtocolPNames;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.util.ByteArrayBuffer;

public class HttpUtils {
	private final static int HTTP_OK = 200;

	private final static String TEST_URL = "http://www.google.com";
	private static final String TAG = "HttpUtils";

	// Shared cookie store so cookies are kept between requests
	private static CookieStore cookieStore = new BasicCookieStore();

	/**
	 * Last response from getUrl or getFonUrl. Both are synchronized on the class, so only one of
	 * them writes it at a time.
	 */
	private static HttpResponse resp;
	static int TIMEOUT_CONNECTION = 3000;
	static int TIMEOUT_SOCKET = 6000;
	static int TIMEOUT_GET = 6000;
	DefaultHttpClient httpClient;

	public static Boolean haveLegitBTConnection() {
		try {
			// A 200 reply with a non-empty body gives true; any other status makes getUrl return
			// "" and so gives false.
			String logoffPage = getUrl("https://www.btopenzone.com:8443/accountLogoff/");
			// a returned page means this is a postlogon or an open area
			return !logoffPage.equals("");
		} catch (SSLException e) {
			// a failed certificate check means the page did not come from the genuine host
			
			return false;
		} catch (IOException e) {

			e.printStackTrace();
		}
		
		
		// Reached after any other IOException, such as a timeout, so both exception paths give
		// false.
		return false;
	}

	private static void configureHttpParams(HttpParams params) {
		params.setParameter(CoreProtocolPNames.USER_AGENT, "BT-Android-Maps-Client");
	}

	/**
	 * Shares the class lock with getFonUrl, so these requests run one at a time.
	 */
	public synchronized static String getUrl(String urlAddr) throws IOException {

		System.nanoTime();

		HttpGet get = new HttpGet(urlAddr);

		HttpParams optionsParams = new BasicHttpParams();
		// 5000 ms to connect and 5000 ms between reads; a timeout reaches the caller as an
		// IOException.
		HttpConnectionParams.setConnectionTimeout(optionsParams, 5000);
		HttpConnectionParams.setSoTimeout(optionsParams, 5000);

		DefaultHttpClient httpClient = new DefaultHttpClient(optionsParams);
		configureHttpParams(httpClient.getParams());
		httpClient.setCookieStore(cookieStore);

		try {
			resp = httpClient.execute(get);

			ByteArrayOutputStream baos = new ByteArrayOutputStream();

			if (resp == null) {
				throw new IOException("No HTTP response");
			} else if (resp.getStatusLine().getStatusCode() != HTTP_OK) {
				// Any non-200 final status gives an empty string. The body is not read, and the
				// finally shutdown releases the connection.
				return "";
			}

			HttpEntity entity = resp.getEntity();
			if (entity != null) {
				entity.writeTo(baos);
			}

			// Decoded with the platform default charset, whatever the response declares.
			String responseBody = baos.toString();
			baos.close();

			return responseBody;
		} finally {
			httpClient.getConnectionManager().shutdown();
		}
	}

	public synchronized static String getFonUrl(String urlAddr,Map<String,String> credentials) throws IOException {
		/* credentials are passed in */

		String tempUrl = urlAddr + "&UserName=" + URLEncoder.encode(credentials.get("UserName"), "UTF-8"); 

		// Both values are appended as extra query parameters, so urlAddr must already hold a query
		// part. Values are UTF-8 URL-encoded, e.g. "a b&c" becomes "a+b%26c", and a missing key
		// gives a null that URLEncoder rejects.
		String urlWithCredentials = tempUrl + "&Password=" + URLEncoder.encode(credentials.get("Password"), "UTF-8");
		HttpGet get = new HttpGet(urlWithCredentials);

		HttpParams optionsParams = new BasicHttpParams();
		HttpConnectionParams.setConnectionTimeout(optionsParams, 5000);
		HttpConnectionParams.setSoTimeout(optionsParams, 5000);

		DefaultHttpClient httpClient = new DefaultHttpClient(optionsParams);
		configureHttpParams(httpClient.getParams());
		httpClient.setCookieStore(cookieStore);

		try {
			resp = httpClient.execute(get);

			ByteArrayOutputStream baos = new ByteArrayOutputStream();

			if (resp == null) {
				throw new IOException("No HTTP response");
			} else if (resp.getStatusLine().getStatusCode() != HTTP_OK) {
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

	public static String testConnection() throws IOException {
		return getUrl(TEST_URL);
	}

	public static boolean haveConnection() {
		try {
			// A non-empty body from the test address counts as connected; an empty 200 body or any
			// non-200 status counts as offline.
			return testConnection().equals("") ? false : true;
		} catch (IOException e) {
			return false;
		}
	}

	public static String getUrlByPost(String urlAddr, Map<String, String> userNValuePair, Context context)
			throws SSLException, IOException {

		return getUrlByPost(urlAddr, userNValuePair, null, context);
	}

	public static String getUrlByBasicPost(String urlAddr, Map<String, String> userNValuePair, Context context)
			throws SSLException, IOException {

		return getUrlByBasicPost(urlAddr, userNValuePair, null, context);
	}

	private static String getUrlByPost(String urlAddr, Map<String, String> userNValuePair, Map<String, String> header,
			Context context) throws SSLException, IOException {

		ByteArrayOutputStream baos = new ByteArrayOutputStream();

		// Takes the context in its constructor. The same user agent, redirect setting and cookie
		// store are applied to it as to the plain clients.
		RogueCertificateValidator.RogueCheckHTTPClient httpClient = new RogueCertificateValidator.RogueCheckHTTPClient(
				context);

		configureHttpParams(httpClient.getParams());
		// With redirects off, a 3xx reply is returned as is and ends up as "Unknown Error".
		addRedirectFalse(httpClient.getParams());
		httpClient.setCookieStore(cookieStore);

		List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
		// A null map sends an empty form body.
		if (userNValuePair != null) {
			for (Map.Entry<String, String> entry : userNValuePair.entrySet()) {
				nameValuePairs.add(new BasicNameValuePair(entry.getKey(), entry.getValue()));
			}
		}

		UrlEncodedFormEntity entity = new UrlEncodedFormEntity(nameValuePairs, "UTF-8");

		HttpPost httpPost = new HttpPost(urlAddr);
		httpPost.setEntity(entity);

		if (header != null) {
			for (Map.Entry<String, String> entry : header.entrySet()) {
				// setHeader replaces any header of the same name already on the request.
				httpPost.setHeader(entry.getKey(), entry.getValue());
			}
		}

		try {
			HttpResponse response = httpClient.execute(httpPost);

			String responseBody = null;
			int statusCode = response.getStatusLine().getStatusCode();
			if (statusCode == HTTP_OK) {
				HttpEntity respentity = response.getEntity();
				if (respentity != null) {
					respentity.writeTo(baos);
				}
				responseBody = baos.toString().trim();
				baos.close();
				Logger.d(TAG, "URL response for login is: " + responseBody);
			} else {
				HttpEntity respentity = response.getEntity();
				if (respentity != null) {
					// The body of a failed reply is consumed so the connection is released before
					// returning.
					respentity.consumeContent();
				}
				return "Unknown Error";
			}

			return responseBody;
		} finally {
			httpClient.getConnectionManager().shutdown();
		}
	}

	private static String getUrlByBasicPost(String urlAddr, Map<String, String> userNValuePair,
			Map<String, String> header, Context context) throws SSLException, IOException {

		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		// Built with default parameters, so unlike getUrl no 5000 ms timeouts are set here.
		DefaultHttpClient httpClient = new DefaultHttpClient();
		configureHttpParams(httpClient.getParams());
		addRedirectFalse(httpClient.getParams());
		httpClient.setCookieStore(cookieStore);

		List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
		if (userNValuePair != null) {
			for (Map.Entry<String, String> entry : userNValuePair.entrySet()) {
				nameValuePairs.add(new BasicNameValuePair(entry.getKey(), entry.getValue()));
			}
		}

		UrlEncodedFormEntity entity = new UrlEncodedFormEntity(nameValuePairs, "UTF-8");

		HttpPost httpPost = new HttpPost(urlAddr);
		httpPost.setEntity(entity);

		if (header != null) {
			for (Map.Entry<String, String> entry : header.entrySet()) {
				httpPost.setHeader(entry.getKey(), entry.getValue());
			}
		}

		try {
			HttpResponse response = httpClient.execute(httpPost);
			String responseBody = null;

			int statusCode = response.getStatusLine().getStatusCode();

			if (statusCode == HTTP_OK) {
				HttpEntity respentity = response.getEntity();
				if (respentity != null) {
					respentity.writeTo(baos);
				}
				responseBody = baos.toString().trim();
				baos.close();
				return responseBody;
			} else if (statusCode == 302) {
				return "Unknown Error";
			} else {
				HttpEntity respentity = response.getEntity();
				if (respentity != null) {
					respentity.writeTo(baos);
				}
				responseBody = baos.toString().trim();
				return "Unknown Error";
			}
		} finally {
			httpClient.getConnectionManager().shutdown();
		}
	}

	public static String PingApple() throws IOException {
		return getUrl("http://www.apple.com/library/test/success.html");
	}

	private static void addRedirectFalse(HttpParams params) {
		HttpClientParams.setRedirecting(params, false);
	}

	private static byte[] getInputStream(InputStream content) {

		// Reads 1 KB at a time into a buffer that starts at 16 KB and grows. Once it holds more
		// than 1,000,000 bytes it returns what it has, at most 1,001,024 bytes. A read of 0 or -1
		// ends the loop, and any exception gives null.
		ByteArrayBuffer buffer = new ByteArrayBuffer(16384);

		try {
			byte[] smallbuffer = new byte[1024];
			int read;

			while ((read = content.read(smallbuffer)) > 0) {
				buffer.append(smallbuffer, 0, read);

				if (buffer.length() > 1000000) {
					Log.e("HTTPUTILS", "Truncating download.");
					return buffer.toByteArray();
				}
			}

			content.close();
		} catch (Exception e) {
			Log.e("HTTPUTILS", "Could not read entity stream.", e);
			return null;
		}
		return buffer.toByteArray();
	}

	public static byte[] getEntity(HttpEntity entity) {
		InputStream instream = null;
		try {
			instream = entity.getContent();
			byte[] buffer = getInputStream(instream);
			// Consumed here and again in finally; the finally also closes the stream on the error
			// path.
			entity.consumeContent();
			return buffer;
		} catch (Exception e) {
			Log.e("HTTPUTILS", "Could not read entity stream.", e);
			return null;
		} finally {
			try {
				entity.consumeContent();
				if (instream != null) {
					instream.close();
				}
			} catch (IOException ignored) {
			}
		}
	}

	public static DefaultHttpClient getClient() {
		// Fresh client without the shared cookie store, user agent or timeouts.
		return new DefaultHttpClient();
	}

}
