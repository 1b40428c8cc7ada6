/*
 * Builds a BTWifiConfig from XML using Android's SAX element callbacks. It reads the bundled raw
 * resource on first run and the remote URL otherwise. parse declares an element tree that mirrors
 * the document's paths and attaches start, end and text listeners to it. Start listeners create
 * the current Service, Domain, SSID or LoginMethod; text listeners fill that object; end listeners
 * attach it to its parent. The listeners share the m-prefixed fields, so nested elements always
 * act on whichever parent is open. Only elements at exactly these paths are seen; others are
 * ignored.
 */
package com.bt.mnie.btwificonfig;

import android.content.Context;
import android.content.res.Resources;
import android.sax.Element;
import android.sax.EndElementListener;
import android.sax.EndTextElementListener;
import android.sax.RootElement;
import android.sax.StartElementListener;
import android.util.Xml;

import com.bt.reporting.R;

import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.xml.sax.Attributes;

class ConfigXMLParser {

	/**
	 * This is set only when the parser is not on first run and the path forms a valid URL.
	 * Otherwise it stays null, and getInputStream then yields no stream.
	 */
	private URL mConfigUrl;

	// defined tags
	private static final String BTWIFICONFIGTAG = "BTWIFI-CONFIG", VERSIONTAG = "Version", 
			APPDIRECTLOGINURL="AppDirectLoginUrl",
			SERVICETAG = "Service", USERDOMAINSTAG = "UserDomains", 
			DOMAINTAG = "Domain", DOMAINNAMETAG = "Name", OPTINURLTAG = "OptInUrl", 
			OPTOUTURLTAG = "OptOutUrl", BTOPENWORLDWISPRONLY="BTOpenworldWisprOnly", SSIDLISTTAG = "SSID-LIST", SSIDTAG = "SSID", 
			SSIDNAMETAG = "Name", APTYPETAG = "APType", LOGINMETHODTAG = "LoginMethod", 
			PRIORITYTAG = "Priority", IPADDRESSESTAG = "IPAddresses", VALIDRANGETAG = "ValidRange", 
			ERRORTAG = "Error", TYPESOFLOGINMETHODTAG = "TypesofLoginMethod", 
			LOGINMETHODTYPETAG = "LoginMethod", XMLSEARCHTAG = "XMLSearch", LOGINURLTAG = "LoginURL", 
			LOGOUTURLTAG = "LogoutURL", LOGGEDINCHECKTAG = "LoggedInCheck";

	public static final String LASTUPDATEDTAG = "LastUpdated";

	/**
	 * These hold the objects currently being built. Each start listener replaces one of them, and
	 * the matching end listener hands it to its parent.
	 */
	private BTWifiConfig mConfig;
	private Service mService;
	private Domain mDomain;
	private SSID mSSID;
	private LoginMethod mLoginMethod;
	private boolean firstRun;
	private Context mContext;
	
	/**
	 * On first run configPath is ignored. A malformed path is dropped silently, which makes parse
	 * return an empty config with both versions at 0.
	 */
	public ConfigXMLParser(Context context, String configPath, boolean isFirstRun) {
		this.mContext = context;
		this.firstRun = isFirstRun;
		
		// the remote config is only used once the bundled defaults have been loaded
		if (!firstRun && configPath != null) {
			try {
			this.mConfigUrl = new URL(configPath);	
			} catch (MalformedURLException e) {
			
			}
		}


	}
	
	/**
	 * Each call starts a new config, so results from earlier calls are not reused. The config is
	 * returned even when the stream is missing or parsing stops partway, holding whatever the
	 * listeners had filled in up to that point.
	 */
	public BTWifiConfig parse() {
		
		InputStream inputStream;
		
		mConfig = new BTWifiConfig();
		
		// Name appears under both Domain and SSID, but these are separate Element objects with
		// separate listeners, so the two never mix.
		RootElement root = new RootElement(BTWIFICONFIGTAG);
		
		// Find elements
		Element version = root.getChild(VERSIONTAG),
				openworldwisprOnly = version.getChild(BTOPENWORLDWISPRONLY),
				appDirectLoginUrl = version.getChild(APPDIRECTLOGINURL),
				services = version.getChild(SERVICETAG),
				userDomains = services.getChild(USERDOMAINSTAG),
				domains = userDomains.getChild(DOMAINTAG),
				domainName = domains.getChild(DOMAINNAMETAG),
				domainOptIn = domains.getChild(OPTINURLTAG),
				domainOptOut = domains.getChild(OPTOUTURLTAG),
				ssids = services.getChild(SSIDLISTTAG).getChild(SSIDTAG),
				ssidName = ssids.getChild(SSIDNAMETAG),
				apType = ssids.getChild(APTYPETAG),
				loginMethod = ssids.getChild(LOGINMETHODTAG),
				priority = ssids.getChild(PRIORITYTAG),
				ipAddresses = ssids.getChild(IPADDRESSESTAG),
				validRange = ipAddresses.getChild(VALIDRANGETAG),
				error = ipAddresses.getChild(ERRORTAG),
				loginMethods = version.getChild(TYPESOFLOGINMETHODTAG).getChild(LOGINMETHODTYPETAG),
				xmlSearch = loginMethods.getChild(XMLSEARCHTAG),
				loginUrl = loginMethods.getChild(LOGINURLTAG),
				logoutUrl = loginMethods.getChild(LOGOUTURLTAG),
				loggedInCheck = loginMethods.getChild(LOGGEDINCHECKTAG);
		
		// set up listeners and responses
		
		// version listeners
		version.setStartElementListener(new StartElementListener() {

			@Override
			public void start(Attributes attributes) {
				
				// Both attributes must be integer text. A missing or non-numeric value throws, and
				// the catch in parse then stops reading the rest of the document.
				mConfig.setMajorVersion(Integer.parseInt(attributes.getValue("majorVersion")));
				mConfig.setMinorVersion(Integer.parseInt(attributes.getValue("dotVersion")));
				
			}
			
		});
			
		
		
		// Open World Wispr Only Listener
		openworldwisprOnly.setEndTextElementListener(new EndTextElementListener() {

			@Override
			public void end(String body) {
				
				mConfig.setBTOpenworldWisprOnly(body);
				
			}
			
		});
		
		
		// App Direct Login URL listener
		appDirectLoginUrl.setEndTextElementListener(new EndTextElementListener() {

			@Override
			public void end(String body) {
				
				mConfig.setAppDirectLoginUrl(body);
				
			}
			
		});
		
		// Service listener
		services.setStartElementListener(new StartElementListener() {

			@Override
			public void start(Attributes attributes) {
				
				// A new Service is made for every Service element, named by its name attribute. It
				// is added to the config only at its end tag, after its domains and SSIDs are
				// attached.
				mService = new Service(attributes.getValue("name"));
				
			}
			
		});
		services.setEndElementListener(new EndElementListener() {

			@Override
			public void end() {
				
				mConfig.addService(mService);
				
			}
			
		});
		
		
		// Domain listener
		domains.setStartElementListener(new StartElementListener() {

			@Override
			public void start(Attributes attributes) {
				
				mDomain = new Domain();
				
			}
			
		});
		domains.setEndElementListener(new EndElementListener() {

			@Override
			public void end() {
				
				// The domain goes to the Service that is open at this moment, which is why domains
				// must sit inside a Service element.
				mService.addUserDomain(mDomain);
				
			}
			
		});
		
		domainName.setEndTextElementListener(new EndTextElementListener() {

			@Override
			public void end(String body) {
				
				mDomain.setName(body);
				
			}
			
		});
		domainOptIn.setEndTextElementListener(new EndTextElementListener() {
			
			@Override
			public void end(String body) {
				
				mDomain.setOptInUrl(body);
				
			}
			
		});
		domainOptOut.setEndTextElementListener(new EndTextElementListener() {

			@Override
			public void end(String body) {
				
				mDomain.setOptOutUrl(body);
				
			}
			
		});
		
		// SSID listener
		ssids.setStartElementListener(new StartElementListener() {

			@Override
			public void start(Attributes attributes) {
				
				// A fresh SSID is made for each SSID element. Its end listener adds it to the
				// currently open Service.
				mSSID = new SSID();
				
			}
			
		});
		ssids.setEndElementListener(new EndElementListener() {

			@Override
			public void end() {
				
				mService.addSSID(mSSID);
				
			}
			
		});
		ssidName.setStartElementListener(new StartElementListener() {

			@Override
			public void start(Attributes attributes) {
				
				// The type attribute must be present, because it is used directly. Matching
				// ignores case, and any value other than static or wildcard leaves the name type
				// unchanged.
				String type = attributes.getValue("type");
				
				if(type.equalsIgnoreCase("static")) {
					
					mSSID.setNameType(SSID.NameType.STATIC);
					
				} else if (type.equalsIgnoreCase("wildcard")) {
					
					mSSID.setNameType(SSID.NameType.WILDCARD);
					
				}
				
			}
			
		});
		ssidName.setEndTextElementListener(new EndTextElementListener() {

			@Override
			public void end(String body) {
				
				mSSID.setName(body);
				
			}
			
		});
		apType.setEndTextElementListener(new EndTextElementListener() {

			@Override
			public void end(String body) {
				
				// Matching ignores case, and "eap-ttls" maps to TTLS. Any other text leaves the AP
				// type as it was.
				if (body.equalsIgnoreCase("unsecured")) {
					
					mSSID.setAPType(SSID.APType.UNSECURED);
					
				} else if (body.equalsIgnoreCase("hidden")) {
					
					mSSID.setAPType(SSID.APType.HIDDEN);
					
				} else if (body.equalsIgnoreCase("eap-ttls")) {
					
					mSSID.setAPType(SSID.APType.TTLS);
					
				}
				
			}
			
		});
		loginMethod.setEndTextElementListener(new EndTextElementListener() {

			@Override
			public void end(String body) {
				
				// Only the method name is stored here. It can be matched later against the
				// config's login methods through getLoginMethod.
				mSSID.setLoginMethod(body);
				
			}
			
		});
		priority.setEndTextElementListener(new EndTextElementListener() {

			@Override
			public void end(String body) {
				
				// Priority must be integer text; otherwise the exception ends parsing.
				mSSID.setPriority(Integer.parseInt(body));
				
			}
			
		});
		validRange.setEndTextElementListener(new EndTextElementListener() {

			@Override
			public void end(String body) {
				
				// Every ValidRange and Error element appends one entry, so an SSID can collect
				// several ranges in document order.
				mSSID.addValidIPRange(body);
				
			}
			
		});
		error.setEndTextElementListener(new EndTextElementListener() {

			@Override
			public void end(String body) {
				
				mSSID.addErrorIPRange(body);
				
			}
			
		});
		
		// Type of login methods listener
		loginMethods.setStartElementListener(new StartElementListener() {

			@Override
			public void start(Attributes attributes) {
				
				String name = attributes.getValue("name");
				
				// The name attribute is the key that getLoginMethod and SSID login method names
				// are compared with.
				mLoginMethod = new LoginMethod(name);
				
			}
			
		});
		loginMethods.setEndElementListener(new EndElementListener() {

			@Override
			public void end() {
				
				// The method joins the config only after its child text listeners have filled it.
				mConfig.addLoginMethod(mLoginMethod);
				
			}
			
		});
		xmlSearch.setEndTextElementListener(new EndTextElementListener() {

			@Override
			public void end(String body) {
				
				mLoginMethod.setXMLSearch(body);
				
			}
			
		});
		loginUrl.setEndTextElementListener(new EndTextElementListener() {

			@Override
			public void end(String body) {
				
				mLoginMethod.setLoginUrl(body);
				
			}
			
		});
		logoutUrl.setEndTextElementListener(new EndTextElementListener() {

			@Override
			public void end(String body) {
				
				mLoginMethod.setLogoutUrl(body);
				
			}
			
		});
		loggedInCheck.setEndTextElementListener(new EndTextElementListener() {

			@Override
			public void end(String body) {
				
				mLoginMethod.setLoggedInCheck(body);
				
			}
			
		});
		
		// open the stream to the XML file
		inputStream = getInputStream();
		
		// A null stream skips parsing entirely, leaving the config empty.
		if(inputStream != null) {
			
			try {
				
				// Any exception is swallowed here; the stream is closed whether or not parsing
				// completes.
				Xml.parse(inputStream, Xml.Encoding.UTF_8, root.getContentHandler());
				
			} catch (Exception e) {
				
			} finally {
				try {
					// The stream is closed here whichever source it came from, including the HTTP
					// response body.
					inputStream.close();
				} catch (IOException e) {
				}
			}
			
		}
		
		
		return mConfig;
		
		
	}
	
	/**
	 * The source is chosen by first-run state. First run reads the bundled defaultsettings raw
	 * resource, or returns null if it is missing. Later runs send an HTTP GET to mConfigUrl when
	 * it is set. Any failure on either path returns null instead of throwing.
	 */
	private InputStream getInputStream() {
		
		if(firstRun)
		{
			try
			{
				return mContext.getResources().openRawResource(R.raw.defaultsettings);
			}
			catch (Resources.NotFoundException ex)
			{
				
			}
			return null;
			
		}
		else if (mConfigUrl != null)
		{
			try
			{
			HttpClient client = new DefaultHttpClient();
			HttpGet httpRequest = new HttpGet(mConfigUrl.toURI());
			HttpResponse httpResponse = client.execute(httpRequest);
			HttpEntity httpEntity = httpResponse.getEntity();
			// The response content is returned unread. The caller owns the stream and closes it
			// after parsing.
			return httpEntity.getContent();
			}
			catch (Exception ex)
			{
				
			}
			
		}
		else
		{
			return null;
			
		}
		
		return null;
		
	}
	
}
