/*
 * Stand-in for the account API, answering
 * from its own accounts in stubs/accounts.xml:
 * - the dev API: POST .../appsdevapi/vas/wifi/v1/service with a serviceRequest (LoginHandler on
 *   api.example, WisprInfoHandler on mapi.provider.example). A known user name with its password
 *   gets HTTP 201 and a service element with the WISPr user name, password, xmlUrl and htmlUrl;
 *   otherwise an error element with the code: 31703 wrong details, 31716 throttled after repeated
 *   wrong details, or the account's own code.
 * - the service-account calls of ConsulateWisprInfoHandler: POST .../serviceXml.xml with the
 *   token of the SMS link (HTTP 200 with the WISPr credentials, serviceID and xmlUrl) and POST
 *   .../triggerXml.xml with a WISPr user name (HTTP 200 with that user name, after which the real
 *   server sends the SMS link; link(token) gives that link).
 */
package standin.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.HashMap;
import java.util.Map;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

public class AccountApi implements HttpHandler {

    /** The service-account URL the SMS links carry. */
    public static final String SERVICE_URL = "https://api.example/vas/wispr/v1/serviceXml.xml";

    private final Element accounts;
    private final Map<String, Integer> failures = new HashMap<>();
    private final Map<String, Long> lastFailure = new HashMap<>();

    public AccountApi() {
        try {
            accounts = builder().parse(new File("stubs/accounts.xml")).getDocumentElement();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /** The btwifi link the real server sends by SMS for a service account's token. */
    public static String link(String token) throws IOException {
        String url = SERVICE_URL + "?token=" + token;
        String base64 = Base64.getEncoder().encodeToString(url.getBytes(StandardCharsets.UTF_8));
        return "btwifi://setup?url=" + URLEncoder.encode(base64, "UTF-8");
    }

    @Override
    public synchronized void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        Element request;
        try {
            request = builder().parse(new ByteArrayInputStream(StandInServer.body(exchange).getBytes(StandardCharsets.UTF_8)))
                    .getDocumentElement();
        } catch (Exception e) {
            error(exchange, 400, "31702", "Request is not XML");
            return;
        }
        if (path.endsWith("/appsdevapi/vas/wifi/v1/service")) {
            devApi(exchange, text(request, "userName"), text(request, "password"));
        } else if (path.endsWith("/serviceXml.xml")) {
            Element service = find("service", "token", text(request, "token"));
            if (service == null) {
                error(exchange, 401, "31704", "Unknown token");
            } else {
                reply(exchange, 200, service.getAttribute("wisprUserName"), service.getAttribute("wisprPassword"),
                        "<serviceID>" + service.getAttribute("serviceID") + "</serviceID>");
            }
        } else if (path.endsWith("/triggerXml.xml")) {
            Element service = find("service", "wisprUserName", text(request, "WisprUsername"));
            if (service == null) {
                error(exchange, 404, "31703", "Unknown WISPr user name");
            } else {
                StandInServer.reply(exchange, 200, "application/xml", "<?xml version=\"1.0\" encoding=\"UTF-8\"?>"
                        + "<p:trigger xmlns:p=\"urn:standin:trigger\"><userNameWISPr>"
                        + service.getAttribute("wisprUserName") + "</userNameWISPr></p:trigger>");
            }
        } else {
            error(exchange, 404, "31702", "No such service");
        }
    }

    private void devApi(HttpExchange exchange, String userName, String password) throws IOException {
        int limit = Integer.parseInt(accounts.getAttribute("failuresBeforeThrottle"));
        long throttle = Long.parseLong(accounts.getAttribute("throttleSeconds")) * 1000;
        if (failures.getOrDefault(userName, 0) >= limit) {
            if (System.currentTimeMillis() - lastFailure.get(userName) < throttle) {
                error(exchange, 429, "31716", "Too many attempts");
                return;
            }
            failures.remove(userName);
        }
        Element account = find("account", "userName", userName);
        if (account == null || !account.getAttribute("password").equals(password)) {
            failures.merge(userName, 1, Integer::sum);
            lastFailure.put(userName, System.currentTimeMillis());
            error(exchange, 401, "31703", "Invalid username or password");
            return;
        }
        failures.remove(userName);
        if (account.hasAttribute("code")) {
            error(exchange, 403, account.getAttribute("code"), "Request refused for this account");
        } else {
            reply(exchange, 201, account.getAttribute("wisprUserName"), account.getAttribute("wisprPassword"),
                    "<htmlUrl>" + accounts.getAttribute("htmlUrl") + "</htmlUrl>");
        }
    }

    private void reply(HttpExchange exchange, int status, String user, String password, String more) throws IOException {
        StandInServer.reply(exchange, status, "application/xml", "<?xml version=\"1.0\" encoding=\"UTF-8\"?>"
                + "<p:service xmlns:p=\"urn:standin:service\"><userNameWISPr>" + escape(user) + "</userNameWISPr>"
                + "<passwordWISPr>" + escape(password) + "</passwordWISPr><xmlUrl>" + accounts.getAttribute("xmlUrl")
                + "</xmlUrl>" + more + "</p:service>");
    }

    private static void error(HttpExchange exchange, int status, String code, String description) throws IOException {
        StandInServer.reply(exchange, status, "application/xml", "<?xml version=\"1.0\" encoding=\"UTF-8\"?>"
                + "<error><code>" + code + "</code><description>" + description + "</description></error>");
    }

    private Element find(String kind, String attribute, String value) {
        NodeList list = accounts.getElementsByTagName(kind);
        for (int i = 0; i < list.getLength(); i++) {
            Element entry = (Element) list.item(i);
            if (entry.getAttribute(attribute).equalsIgnoreCase(value)) {
                return entry;
            }
        }
        return null;
    }

    /** The text of the first element of that local name, any namespace; "" when absent. */
    private static String text(Element root, String localName) {
        NodeList list = root.getElementsByTagNameNS("*", localName);
        return list.getLength() == 0 ? "" : list.item(0).getTextContent();
    }

    private static DocumentBuilder builder() throws Exception {
        DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
        factory.setNamespaceAware(true);
        return factory.newDocumentBuilder();
    }

    private static String escape(String value) {
        return value.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }
}
