/*
 * Stand-in for the internet probe pages the app fetches to learn whether it is online
 * (HttpUtils.testConnection: any page of www.google.com; HttpUtils.PingApple: the success page of
 * www.apple.com, whose body must say "Success"). Behind the captive portal (CaptivePortal), a
 * device that has not logged in gets the portal's answer instead.
 */
package standin.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.IOException;

public class ConnectivityProbe implements HttpHandler {

    /** The captive portal in front of the probes, if any. */
    CaptivePortal portal;

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        String host = exchange.getRequestHeaders().getFirst("Host");
        String path = exchange.getRequestURI().getPath();
        if (portal != null && portal.holds(exchange)) {
            portal.hold(exchange);
        } else if (host.startsWith("www.apple.com") && path.equals("/library/test/success.html")) {
            StandInServer.reply(exchange, 200, "text/html", "<HTML><HEAD><TITLE>Success</TITLE></HEAD><BODY>Success</BODY></HTML>");
        } else if (host.startsWith("www.google.com") && path.equals("/")) {
            StandInServer.reply(exchange, 200, "text/html", "<html><head><title>Search</title></head><body></body></html>");
        } else {
            StandInServer.reply(exchange, 404, "text/html", "<html><body>Not found</body></html>");
        }
    }
}
