package com.bt.mnie.btwificonfig;

import android.content.Context;

import java.io.StringReader;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.HashMap;

import javax.xml.parsers.SAXParserFactory;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.xml.sax.Attributes;
import org.xml.sax.InputSource;
import org.xml.sax.helpers.DefaultHandler;

/**
 * @brief - Fetches a config file and reads its version, for files whose root element varies (the
 * FAQ feeds). The version is the first Version element's majorVersion and dotVersion.
 */
public class XMLFileParser {
	private Context mContext;
	private URL mConfigUrl = null;
	private HashMap<String, Integer> fileVersion;
	private static final String VERSIONTAG = "Version";

	public XMLFileParser(Context context, String url) {
		mContext = context;

		if (url != null) {

			try {
				mConfigUrl = new URL(url);
			} catch (MalformedURLException e) {
				// downloadAsString will just return null
			}
		}
	}

	/**
	 * Returns fileMajor and fileDot, or null when the input is null, is not XML or holds no
	 * Version element.
	 */
	public HashMap<String, Integer> parse(String input) {
		if (input == null) {
			return null;
		}
		fileVersion = null;
		try {
			SAXParserFactory factory = SAXParserFactory.newInstance();
			factory.setNamespaceAware(true);
			factory.newSAXParser().parse(new InputSource(new StringReader(input)), new DefaultHandler() {

				@Override
				public void startElement(String uri, String localName, String qName, Attributes attributes) {
					if (fileVersion == null && VERSIONTAG.equals(localName)) {
						HashMap<String, Integer> version = new HashMap<String, Integer>();
						version.put("fileMajor", Integer.parseInt(attributes.getValue("majorVersion")));
						version.put("fileDot", Integer.parseInt(attributes.getValue("dotVersion")));
						fileVersion = version;
					}
				}
			});
			return fileVersion;

		} catch (Exception e) {
			return null;
		}
	}

	public String downloadAsString() {

		if (mConfigUrl != null) { // only return file if we got a valid url

			try {

				final HttpClient httpClient = new DefaultHttpClient();
				try {
					final HttpGet httpRequest = new HttpGet(mConfigUrl.toURI());
					final HttpResponse httpResponse = httpClient.execute(httpRequest);

					return EntityUtils.toString(httpResponse.getEntity());
				} finally {
					httpClient.getConnectionManager().shutdown();
				}

			} catch (Exception e) {
				return null; // file is not available
			}
		}
		return null;
	}
}
