/*
 * Reads error-code XML in two ways. An instance holds an optional URL: downloadAsString fetches
 * the file body as text, and parseVersion pulls the major and dot version numbers out of such
 * text. The static getErrorDetail and errorKnown read the stored internal file "error_file" if it
 * exists, otherwise the bundled asset ErrorHandling.xml. They find the first element named by the
 * message argument and search its Error children for a matching ErrorCode, using getValue and
 * getElementValue to read child text.
 */
package com.bt.mnie.btwificonfig;

import android.content.Context;
import android.sax.RootElement;
import android.sax.StartElementListener;
import android.util.Log;
import android.util.Xml;

import com.bt.mnie.wispr.R;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.Attributes;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

/**
 * @brief - Initial component that handles the parsing of config files
 */
public class ErrorFileParser {
	private Context mContext;
	/**
	 * Stays null when the constructor gets a null or malformed URL, which makes downloadAsString
	 * return null.
	 */
	private URL mConfigUrl = null;
	private HashMap<String, Integer> fileVersion;
	private static final String ROOT = "ERRORCODES";
	private static final String VERSIONTAG = "Version";

	public ErrorFileParser(Context context, String url) {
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
	 * Reads the Version child directly under the ERRORCODES root, so <ERRORCODES><Version
	 * majorVersion="2" dotVersion="5"/></ERRORCODES> gives {fileMajor=2, fileDot=5}. It returns
	 * null for null input, for a document with no such Version, or when parsing fails, including
	 * when parseInt throws on a missing or non-numeric attribute. If several Version elements
	 * appear, the last one's values remain.
	 */
	public HashMap<String, Integer> parseVersion(String input){
		fileVersion = new HashMap<String, Integer>();
		try{
			RootElement rootElement = new RootElement(ROOT);
			rootElement.getChild(VERSIONTAG).setStartElementListener(new StartElementListener() {

				@Override
				public void start(Attributes attributes) {
					fileVersion.put("fileMajor", Integer.parseInt(attributes.getValue("majorVersion")));
					fileVersion.put("fileDot", Integer.parseInt(attributes.getValue("dotVersion")));
				}
			});
			if(input != null){
				Xml.parse(input, rootElement.getContentHandler());
			}
			return fileVersion.isEmpty() ? null : fileVersion;

		}catch(Exception e){
			return null;
		}
	}

	/**
	 * Performs a blocking HTTP GET and returns the whole response body as a string without
	 * examining the status code; any exception, including a missing entity, yields null.
	 */
	public String downloadAsString() {

		if (mConfigUrl != null) { // only return file if we got a valid url

			try {

				final HttpClient httpClient = new DefaultHttpClient();
				try {
					final HttpGet httpRequest = new HttpGet(mConfigUrl.toURI());
					final HttpResponse httpResponse = httpClient.execute(httpRequest);

					// The body must be read here, before the finally block shuts the connection
					// manager down.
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

	/**
	 * Returns null when the message section is absent, no Error in it matches, or a checked
	 * parsing or I/O exception occurs; runtime exceptions are not caught here.
	 */
	public static DynamicErrorInfo getErrorDetail(Context context, String errorCode, String message)
	{
		DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
		try {
			DocumentBuilder db = dbf.newDocumentBuilder();
			Document doc;

			// The stored file wins over the bundled asset, so an updated error file replaces the
			// packaged one entirely instead of merging with it.
			if(context.getFileStreamPath("error_file").exists())
			{
				try (InputStream in = context.openFileInput("error_file")) {
					doc = db.parse(in);
				}
			}
			else
			{
				try (InputStream in = context.getAssets().open("ErrorHandling.xml")) {
					doc = db.parse(new InputSource(in));
				}
			}

			// message is used as an XML tag name, and only the first element with that name
			// anywhere in the document counts.
			NodeList nodeList = doc.getElementsByTagName(message);
			Element fstElmnt = (Element) nodeList.item(0);
			if (fstElmnt == null) {
				return null;
			}

			NodeList errornodeList = fstElmnt.getElementsByTagName("Error");
			for (int i = 0; i < errornodeList.getLength(); i++) {

				Element fstElmnt2 = (Element) errornodeList.item(i);
				Log.d("JimErrorFile", "Error code?");
				Log.d("JimErrorFile", getValue(fstElmnt2, "ErrorCode"));
				Log.d("JimErrorFile", "RECEIVED: " + errorCode);
				// This test looks only at the errorCode argument, so the resource-defined code
				// gets the fixed title, message and two URL buttons on the first loop pass,
				// whatever that Error element holds; it is reached only when the section has at
				// least one Error.
				if(errorCode.equals(context.getString(R.string.error_31707_code)))
				{
					DynamicErrorInfo deinfo = new DynamicErrorInfo();

					deinfo.setAlertTitle(context.getString(R.string.error_31707_title));
					deinfo.setAlertMessage(context.getString(R.string.error_31707_body));

					ArrayList<ErrorButton> buttons = new ArrayList<ErrorButton>();

					ErrorButton button = new ErrorButton();
					button.setButtonLabel(context.getString(R.string.error_31707_bt_broandband_customer_button_title));
					button.setButtonAction(context.getString(R.string.error_31707_url_action));
					button.setButtonURLAction(context.getString(R.string.error_31707_bt_broandband_customer_url));

					buttons.add(button);

					button = new ErrorButton();
					button.setButtonLabel(context.getString(R.string.error_31707_bt_mobile_customer_button_title));
					button.setButtonAction(context.getString(R.string.error_31707_url_action));
					button.setButtonURLAction(context.getString(R.string.error_31707_bt_mobile_customer_url));

					buttons.add(button);

					deinfo.setErrorButton(buttons);

					return deinfo;
				}
				else
				if(getValue(fstElmnt2, "ErrorCode").equals(errorCode))
				{
					DynamicErrorInfo deinfo = new DynamicErrorInfo();

					deinfo.setAlertTitle(getValue(fstElmnt2, "AlertTitle"));
					deinfo.setAlertMessage(getValue(fstElmnt2, "AlertMessage"));

					// Buttons are read from the first Buttons element under the matched Error,
					// which this code expects to be present.
					Element Buttonnodelist = (Element) fstElmnt2.getElementsByTagName("Buttons").item(0);
					NodeList buttonlist = Buttonnodelist.getElementsByTagName("Button");

					ArrayList<ErrorButton> buttons = new ArrayList<ErrorButton>();

					for (int j = 0; j < buttonlist.getLength(); j++) {

						Element buttonElmnt = (Element) buttonlist.item(j);
						ErrorButton button = new ErrorButton();

						button.setButtonLabel(getValue(buttonElmnt, "ButtonLabel"));
						button.setButtonAction(getValue(buttonElmnt, "ButtonAction"));
						button.setButtonURLAction(getValue(buttonElmnt, "ButtonURLAction"));
						// getValue gives "" rather than null for a missing child, so each button
						// field set here is a non-null string.
						button.setButtonParameter(getValue(buttonElmnt, "ButtonParameter"));

						buttons.add(button);
					}

					deinfo.setErrorButton(buttons);

					return deinfo;
				}
			}

		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (SAXException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} catch (ParserConfigurationException e) {
			e.printStackTrace();
		}

		return null;

	}

	/**
	 * Searches all descendants, not only direct children, and takes the first match in document
	 * order.
	 */
	private static String getValue(Element item, String str) {
		NodeList n = item.getElementsByTagName(str);
		return getElementValue(n.item(0));
	}

	/**
	 * Returns the first direct text child's value, so <ErrorCode>123</ErrorCode> gives "123"; a
	 * null node, an empty element or one without a text child gives "". With the factory's default
	 * settings a CDATA section is a separate node type and is skipped.
	 */
	private static String getElementValue(Node elem) {
		Node kid;
		if (elem != null) {
			if (elem.hasChildNodes()) {
				for (kid = elem.getFirstChild(); kid != null; kid = kid.getNextSibling()) {
					if (kid.getNodeType() == Node.TEXT_NODE) {
						return kid.getNodeValue();
					}
				}
			}
		}
		return "";
	}

	/**
	 * Uses the same file choice and section lookup as getErrorDetail but only compares ErrorCode
	 * values, so it has no resource-defined special case; any checked parsing or I/O exception
	 * gives false.
	 */
	public static boolean errorKnown(Context context, String errorCode, String message)
	{
		DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
		try {
			DocumentBuilder db = dbf.newDocumentBuilder();
			Document doc;

			if(context.getFileStreamPath("error_file").exists())
			{
				try (InputStream in = context.openFileInput("error_file")) {
					doc = db.parse(in);
				}
			}
			else
			{
				try (InputStream in = context.getAssets().open("ErrorHandling.xml")) {
					doc = db.parse(new InputSource(in));
				}
			}

			Element fstElmnt = (Element) doc.getElementsByTagName(message).item(0);
			if (fstElmnt == null) {
				return false;
			}

			NodeList errornodeList = fstElmnt.getElementsByTagName("Error");
			for (int i = 0; i < errornodeList.getLength(); i++) {

				Element fstElmnt2 = (Element) errornodeList.item(i);

				if(getValue(fstElmnt2, "ErrorCode").equals(errorCode))
				{
					return true;
				}
			}

		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (SAXException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} catch (ParserConfigurationException e) {
			e.printStackTrace();
		}

		return false;
	}
}
