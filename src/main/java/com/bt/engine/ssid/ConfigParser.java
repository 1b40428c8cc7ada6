/*
 * Reads a Wi-Fi configuration XML document into a BTWifiXmlConfig using Android's SAX element API.
 * parse() builds an element tree mirroring the expected nesting under BTWIFI-CONFIG and Version,
 * attaches listeners to it, then streams the document through it. Start listeners create the
 * Service, Domain, SSID or LoginMethod being built and keep it in a field; child text listeners
 * fill that object and end listeners attach it to its parent. The document comes from a bundled
 * raw resource on the first run, otherwise from an HTTPS URL given to the constructor. Read and
 * parse failures are swallowed, so parse() can return an empty or partly filled config.
 */
package com.bt.engine.ssid;

import android.content.Context;
import android.content.res.Resources;
import android.sax.Element;
import android.sax.EndElementListener;
import android.sax.EndTextElementListener;
import android.sax.RootElement;
import android.sax.StartElementListener;
import android.util.Xml;

import com.bt.engine.utils.EngineLogger;
import com.synevio.engine.R;

import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;

import javax.net.ssl.HttpsURLConnection;

import org.xml.sax.Attributes;

class ConfigParser {
    private static final String TAG = ConfigParser.class.getSimpleName();
    //XML Tags
    private static final String BTWifiXmlConfigTAG = "BTWIFI-CONFIG";
    private static final String VERSIONTAG = "Version";
    private static final String TYPESOFLOGINMETHODTAG = "TypesofLoginMethod";
    private static final String SERVICETAG = "Service";
    private static final String USERDOMAINSTAG = "UserDomains";
    private static final String SSIDLISTTAG = "SSID-LIST";
    /**
     * Same tag name as LOGINMETHODTYPETAG; the two are told apart only by their parent, SSID
     * versus TypesofLoginMethod.
     */
    private static final String LOGINMETHODTAG = "LoginMethod";
    private static final String OPTINURLTAG = "OptInUrl";
    private static final String OPTOUTURLTAG = "OptOutUrl";
    private static final String IPADDRESSESTAG = "IPAddresses";
    private static final String LOGINMETHODTYPETAG = "LoginMethod";
    private static final String XMLSEARCHTAG = "XMLSearch";
    private static final String LOGINURLTAG = "LoginURL";
    private static final String LOGOUTURLTAG = "LogoutURL";
    private static final String LOGGEDINCHECKTAG = "LoggedInCheck";
    private static final String BTOPENWORLDWISPRONLY = "BTOpenworldWisprOnly";
    private static final String APPDIRECTLOGINURL = "AppDirectLoginUrl";
    private static final String DOMAINTAG = "Domain";
    private static final String VALIDRANGETAG = "ValidRange";
    private static final String ERRORTAG = "Error";
    /**
     * Name appears under both Domain and SSID; getChild binds each listener to its own parent, so
     * the two never mix.
     */
    private static final String DOMAINNAMETAG = "Name";
    private static final String SSIDNAMETAG = "Name";
    private static final String APTYPETAG = "APType";
    private static final String PRIORITYTAG = "Priority";
    private static final String SSIDTAG = "SSID";
    public static final String LASTUPDATEDTAG = "LastUpdated";
    private static final String OMNITURESAMPLING = "OmnitureSampling";

    /**
     * Objects under construction, set by start listeners and read by child and end listeners;
     * because they live on the instance, two parses running at once on one parser would overwrite
     * each other's objects.
     */
    private Domain mDomain;
    private Service mService;
    private SSID mSSID;
    private LoginMethod mLoginMethod;
    private Context mContext;
    /**
     * Stays null on the first run, when url is null, or when it is malformed.
     */
    private URL mConfigUrl;
    private boolean firstRun;
    private BTWifiXmlConfig mConfig;

    /**
     * When first is true the url is ignored; a malformed url is swallowed, leaving mConfigUrl null
     * so parse() later returns an empty config.
     */
    public ConfigParser(Context context, String url, boolean first) {
        mContext = context;
        firstRun = first;
        if (!firstRun) {
            if (url != null) {
                try {
                    mConfigUrl = new URL(url);
                } catch (MalformedURLException e) {
                }
            }
        }
    }


    public BTWifiXmlConfig parse() {
        // A new config per call, so earlier results stay unchanged; every listener below writes
        // into this field.
        mConfig = new BTWifiXmlConfig();
        // Android SAX getChild matches only direct children, so each element fires only at its
        // exact path; for example Domain is recognised only at
        // BTWIFI-CONFIG/Version/Service/UserDomains/Domain and ignored anywhere else.
        RootElement _Root = new RootElement(BTWifiXmlConfigTAG);
        Element _Version = _Root.getChild(VERSIONTAG);

        Element _OPENWorldWisprOnly = _Version.getChild(BTOPENWORLDWISPRONLY);
        Element _OmnitureSampling = _Version.getChild(OMNITURESAMPLING);
        Element _AppDirectLoginUrl = _Version.getChild(APPDIRECTLOGINURL);
        Element _Service = _Version.getChild(SERVICETAG);
        Element _UserDomain = _Service.getChild(USERDOMAINSTAG);
        Element _Domaim = _UserDomain.getChild(DOMAINTAG);
        Element _DomainName = _Domaim.getChild(DOMAINNAMETAG);
        Element _OptInUrl = _Domaim.getChild(OPTINURLTAG);
        Element _OptOutUrl = _Domaim.getChild(OPTOUTURLTAG);
        Element _SSIDList = _Service.getChild(SSIDLISTTAG);
        Element _SSID = _SSIDList.getChild(SSIDTAG);
        Element _SSIDName = _SSID.getChild(SSIDNAMETAG);
        Element _APType = _SSID.getChild(APTYPETAG);
        Element _LoginMethod = _SSID.getChild(LOGINMETHODTAG);
        Element _Priority = _SSID.getChild(PRIORITYTAG);
        Element _IPAddresses = _SSID.getChild(IPADDRESSESTAG);
        Element _ValidRange = _IPAddresses.getChild(VALIDRANGETAG);
        Element _Error = _IPAddresses.getChild(ERRORTAG);

        Element _TypesofLoginMethod = _Version.getChild(TYPESOFLOGINMETHODTAG);
        Element _LoginMethodType = _TypesofLoginMethod.getChild(LOGINMETHODTYPETAG);
        Element _XMLSearch = _LoginMethodType.getChild(XMLSEARCHTAG);
        Element _LoginURL = _LoginMethodType.getChild(LOGINURLTAG);
        Element _LogoutURL = _LoginMethodType.getChild(LOGOUTURLTAG);
        Element _LoggedInCheck = _LoginMethodType.getChild(LOGGEDINCHECKTAG);

        // Listeners on _Version tag
        _Version.setStartElementListener(new StartElementListener() {

            public void start(Attributes attributes) {
                // A missing majorVersion or dotVersion makes getValue return null and parseInt
                // throw NumberFormatException, which aborts the whole parse; the catch below then
                // keeps whatever was filled so far.
                mConfig.setMajorVersion(Integer.parseInt(attributes.getValue("majorVersion")));
                mConfig.setMinorVersion(Integer.parseInt(attributes.getValue("dotVersion")));
            }
        });

        _OmnitureSampling.setEndTextElementListener(new EndTextElementListener() {
            @Override
            public void end(String body) {
                // Non-numeric text, for example 10%, throws and ends the parse the same way.
                mConfig.setOmnitureSampling(Integer.parseInt(body));
            }

        });

        _OPENWorldWisprOnly.setEndTextElementListener(new EndTextElementListener() {
            @Override
            public void end(String body) {
                mConfig.setBTOpenworldWisprOnly(body);
            }

        });

        // EndTextElement listener for "AppDirectLoginUrl"
        _AppDirectLoginUrl.setEndTextElementListener(new EndTextElementListener() {
            @Override
            public void end(String body) {
                mConfig.setAppDirectLoginUrl(body);
            }

        });

        // Listeners on _Service Tag
        _Service.setStartElementListener(new StartElementListener() {

            public void start(Attributes attributes) {
                // The name attribute is read as-is and is null when absent.
                mService = new Service(attributes.getValue("name"));
            }
        });

        _Service.setEndElementListener(new EndElementListener() {
            public void end() {
                // A service joins the config only when its end tag is reached, so a parse that
                // aborts inside a Service drops that service entirely.
                mConfig.addService(mService);
            }
        });

        // Listeners on _Domaim Tag
        _Domaim.setStartElementListener(new StartElementListener() {
            public void start(Attributes attributes) {
                // One Domain per element; its Name, OptInUrl and OptOutUrl children fill it before
                // the end listener attaches it to the enclosing service.
                mDomain = new Domain();
            }
        });

        _Domaim.setEndElementListener(new EndElementListener() {
            public void end() {
                mService.addUserDomain(mDomain);
            }
        });

        _DomainName.setEndTextElementListener(new EndTextElementListener() {
            public void end(String body) {
                mDomain.setName(body);
            }
        });

        _OptInUrl.setEndTextElementListener(new EndTextElementListener() {
            public void end(String body) {
                mDomain.setOptInUrl(body);
            }
        });

        _OptOutUrl.setEndTextElementListener(new EndTextElementListener() {
            public void end(String body) {
                mDomain.setOptOutUrl(body);
            }
        });

        // Listeners on _SSID Tag
        _SSID.setStartElementListener(new StartElementListener() {
            public void start(Attributes attributes) {
                // Fresh SSID per element, filled by the child listeners and added to the current
                // service at its end tag.
                mSSID = new SSID();
            }
        });

        _SSID.setEndElementListener(new EndElementListener() {
            public void end() {
                mService.addSSID(mSSID);
            }
        });

        // Listeners on _SSIDName Tag
        _SSIDName.setStartElementListener(new StartElementListener() {
            public void start(Attributes attributes) {
                String type = attributes.getValue("type");
                // A missing type attribute causes a NullPointerException that aborts the parse;
                // values other than static or wildcard, compared case-insensitively, leave the
                // name type as it was.
                if (type.equalsIgnoreCase("static"))
                    mSSID.setNameType(SSID.NameType.STATIC);
                else if (type.equalsIgnoreCase("wildcard"))
                    mSSID.setNameType(SSID.NameType.WILDCARD);
            }
        });

        _SSIDName.setEndTextElementListener(new EndTextElementListener() {
            public void end(String body) {
                mSSID.setName(body);
            }
        });

        // Listeners on _APType Tag
        _APType.setEndTextElementListener(new EndTextElementListener() {
            public void end(String body) {
                // Case-insensitive mapping, so EAP-TTLS gives TTLS; any other text leaves the AP
                // type unchanged.
                if (body.equalsIgnoreCase("unsecured"))
                    mSSID.setAPType(SSID.APType.UNSECURED);
                else if (body.equalsIgnoreCase("hidden"))
                    mSSID.setAPType(SSID.APType.HIDDEN);
                else if (body.equalsIgnoreCase("eap-ttls"))
                    mSSID.setAPType(SSID.APType.TTLS);
            }
        });

        // Listener on _LoginMethod Tag
        _LoginMethod.setEndTextElementListener(new EndTextElementListener() {
            public void end(String body) {
                // Stores only the method's name; the matching definition under TypesofLoginMethod
                // can be looked up with BTWifiXmlConfig.getLoginMethod, which ignores case.
                mSSID.setLoginMethod(body);
            }
        });

        // Listener on _Priority Tag
        _Priority.setEndTextElementListener(new EndTextElementListener() {
            public void end(String body) {
                // Same failure rule as the version numbers: non-integer text aborts the parse.
                mSSID.setPriority(Integer.parseInt(body));
            }
        });

        // Listener on _ValidRange Tag
        _ValidRange.setEndTextElementListener(new EndTextElementListener() {
            public void end(String body) {
                // ValidRange may repeat; each occurrence adds one more range, and Error below
                // works the same way.
                mSSID.addValidIPRange(body);
            }
        });

        // Listener on _Error Tag
        _Error.setEndTextElementListener(new EndTextElementListener() {
            public void end(String body) {
                mSSID.addErrorIPRange(body);
            }
        });

        // Listeners on _LoginMethodType Tag
        _LoginMethodType.setStartElementListener(new StartElementListener() {
            public void start(Attributes attributes) {
                String name = attributes.getValue("name");
                // This name attribute is the key that getLoginMethod compares against.
                mLoginMethod = new LoginMethod(name);
            }
        });
        _LoginMethodType.setEndElementListener(new EndElementListener() {
            public void end() {
                // Added on the end tag, after XMLSearch, LoginURL, LogoutURL and LoggedInCheck
                // have filled it.
                mConfig.addLoginMethod(mLoginMethod);
            }
        });

        // Listener on _XMLSearch Tag
        _XMLSearch.setEndTextElementListener(new EndTextElementListener() {
            public void end(String body) {
                mLoginMethod.setXMLSearch(body);
            }
        });

        // Listener on _LoginURL Tag
        _LoginURL.setEndTextElementListener(new EndTextElementListener() {
            public void end(String body) {
                mLoginMethod.setLoginUrl(body);
            }
        });

        // Listener on _LogoutURL Tag
        _LogoutURL.setEndTextElementListener(new EndTextElementListener() {
            public void end(String body) {
                mLoginMethod.setLogoutUrl(body);
            }
        });

        // Listener on _LoggedInCheck Tag
        _LoggedInCheck.setEndTextElementListener(new EndTextElementListener() {
            public void end(String body) {
                mLoginMethod.setLoggedInCheck(body);
            }
        });

        // A null stream, from a missing resource, bad URL or failed connection, skips parsing, and
        // the returned config keeps versions 0 and empty lists.
        InputStream in = getInputStream();
        if (in != null) {
            try {
                // Any exception from the parser or a listener is caught and discarded, ending the
                // parse early with the config as filled so far.
                Xml.parse(in, Xml.Encoding.UTF_8, _Root.getContentHandler());
            } catch (Exception e) {
            } finally {
                try {
                    // Closed whether or not parsing succeeded; close errors are ignored.
                    in.close();
                } catch (Exception e) {
                }
            }
        }
        return mConfig;
    }

    /**
     * First run reads the bundled defaultsettings raw resource; later runs open mConfigUrl. Both
     * failure paths end in null rather than an exception.
     */
    private InputStream getInputStream() {
        if (firstRun) {
            try {
                // A missing resource throws NotFoundException, which falls through to the final
                // return null.
                return mContext.getResources().openRawResource(R.raw.defaultsettings);
            } catch (Resources.NotFoundException e) {
            }
        } else {
            if (mConfigUrl != null) {
                try {
                    // The cast requires an https URL; an http URL yields a different connection
                    // class, and the ClassCastException is caught below, logged and turned into
                    // null.
                    HttpsURLConnection urlConnection = (HttpsURLConnection) mConfigUrl.openConnection();
                    return urlConnection.getInputStream();
                } catch (Exception e) {
                    EngineLogger.i(TAG, "Exception while Fetching dynamic configs: " + e.getLocalizedMessage());
                    return null;
                }

            }
        }
        return null;
    }

}
