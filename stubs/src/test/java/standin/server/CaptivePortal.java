/*
 * Stand-in for the hotspot captive portal,
 * answering from its own access points and accounts in stubs/portal/portal.xml:
 * - POST /wbacOpen with the form fields UserName and Password (the engine's login): WISPr
 *   AuthenticationReply, ResponseCode 50 and a LogoffURL for a known account, 100 otherwise.
 * - GET /geoapp: the WISPr Redirect whose LoginURL (res=wispr) leads to the login page.
 * - GET /login?res=login&...&UserName=...&Password=...: the same AuthenticationReply.
 * - GET /wbacClose: LogoffReply, ResponseCode 150 when a session ended, 255 when there was none.
 * A login opens a session for the client's address. While the device (Robolectric's Wi-Fi) is
 * associated with one of the portal's access points and has no session, the connectivity probes
 * (ConnectivityProbe) are held here: 302 to the portal's WISPr page, whose body carries the
 * Redirect; with a session, or off those access points, the probes pass. Behind an access point
 * marked outOfService every login is answered 503.
 */
package standin.server;

import android.app.Application;
import android.net.Uri;
import android.net.wifi.WifiManager;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import org.robolectric.RuntimeEnvironment;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

import java.io.File;
import java.io.IOException;
import java.util.HashSet;
import java.util.Set;

import javax.xml.parsers.DocumentBuilderFactory;

public class CaptivePortal implements HttpHandler {

    /** The portal's WISPr page, where held probes are sent. */
    static final String PORTAL_PAGE = "https://www.portal-one.example:8443/geoapp";

    private final Element portal;
    private final Set<String> sessions = new HashSet<>();

    public CaptivePortal() {
        try {
            portal = DocumentBuilderFactory.newInstance().newDocumentBuilder()
                    .parse(new File("stubs/portal/portal.xml")).getDocumentElement();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    @Override
    public synchronized void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        String host = exchange.getRequestHeaders().getFirst("Host");
        String client = exchange.getRemoteAddress().getAddress().getHostAddress();
        if (path.equals("/wbacOpen") && exchange.getRequestMethod().equals("POST")) {
            Uri form = Uri.parse("?" + StandInServer.body(exchange));
            login(exchange, client, host, form.getQueryParameter("UserName"), form.getQueryParameter("Password"));
        } else if (path.equals("/geoapp")) {
            wispr(exchange, 200, "<Redirect><AccessProcedure>1.0</AccessProcedure><MessageType>100</MessageType>"
                    + "<ResponseCode>0</ResponseCode><LoginURL>https://" + host + "/login?res=wispr&amp;ap="
                    + bssid() + "</LoginURL><AbortLoginURL>https://" + host + "/wbacClose</AbortLoginURL></Redirect>");
        } else if (path.equals("/login")) {
            Uri uri = Uri.parse(exchange.getRequestURI().toString());
            boolean login = "login".equals(uri.getQueryParameter("res"));
            login(exchange, client, host, login ? uri.getQueryParameter("UserName") : null, uri.getQueryParameter("Password"));
        } else if (path.equals("/wbacClose")) {
            wispr(exchange, 200, "<LogoffReply><MessageType>130</MessageType><ResponseCode>"
                    + (sessions.remove(client) ? "150" : "255") + "</ResponseCode></LogoffReply>");
        } else {
            StandInServer.reply(exchange, 404, "text/html", "<html><body>Not found</body></html>");
        }
    }

    /** True when the probe from this exchange's client is held at the portal. */
    synchronized boolean holds(HttpExchange exchange) {
        return accessPoint() != null && !sessions.contains(exchange.getRemoteAddress().getAddress().getHostAddress());
    }

    /** The portal's access point the device (Robolectric's Wi-Fi) is associated with, or null. */
    private Element accessPoint() {
        String bssid = bssid();
        NodeList points = portal.getElementsByTagName("accessPoint");
        for (int i = 0; i < points.getLength(); i++) {
            if (((Element) points.item(i)).getAttribute("bssid").equalsIgnoreCase(bssid)) {
                return (Element) points.item(i);
            }
        }
        return null;
    }

    /** A held probe: sent on to the portal's WISPr page. */
    void hold(HttpExchange exchange) throws IOException {
        exchange.getResponseHeaders().set("Location", PORTAL_PAGE);
        StandInServer.reply(exchange, 302, "text/html", "<html><body><a href=\"" + PORTAL_PAGE + "\">Log in</a></body></html>");
    }

    private void login(HttpExchange exchange, String client, String host, String user, String password) throws IOException {
        if (accessPoint() != null && accessPoint().hasAttribute("outOfService")) {
            StandInServer.reply(exchange, 503, "text/html", "<html><body>Service unavailable</body></html>");
            return;
        }
        Element account = null;
        NodeList accounts = portal.getElementsByTagName("account");
        for (int i = 0; i < accounts.getLength(); i++) {
            if (((Element) accounts.item(i)).getAttribute("userName").equals(user)) {
                account = (Element) accounts.item(i);
            }
        }
        String reply;
        if (account != null && !account.hasAttribute("replyMessage") && account.getAttribute("password").equals(password)) {
            sessions.add(client);
            reply = "<ResponseCode>50</ResponseCode><LogoffURL>https://" + host + "/wbacClose</LogoffURL>";
        } else {
            String message = account != null && account.getAttribute("password").equals(password)
                    ? account.getAttribute("replyMessage") : "";
            reply = "<ResponseCode>100</ResponseCode><ReplyMessage>" + message + "</ReplyMessage>";
        }
        wispr(exchange, 200, "<AuthenticationReply><MessageType>120</MessageType>" + reply + "</AuthenticationReply>");
    }

    private static void wispr(HttpExchange exchange, int status, String message) throws IOException {
        StandInServer.reply(exchange, status, "text/html", "<html><head><title>Hotspot login</title></head><body>"
                + "<!--<?xml version=\"1.0\" encoding=\"UTF-8\"?><WISPAccessGatewayParam>" + message
                + "</WISPAccessGatewayParam>--></body></html>");
    }

    /** The BSSID the device (Robolectric's Wi-Fi) is associated with; none outside Robolectric. */
    private static String bssid() {
        Application app = RuntimeEnvironment.getApplication();
        return app == null ? "" : String.valueOf(app.getSystemService(WifiManager.class).getConnectionInfo().getBSSID());
    }
}
