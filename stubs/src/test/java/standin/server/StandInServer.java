/*
 * Stand-in for the servers the app talks to: small HTTP and HTTPS listeners on
 * this machine, on the ports the code's URLs use, handing each request to the stand-in registered
 * for its Host header and the longest matching path prefix. The code's URLs stay as written: the
 * JVM hosts file stubs/hosts makes the code's hosts this machine, and the build's self-made
 * certificate for those hosts (pom.xml, execution standin-tls) is the JVM's trust store
 * (javax.net.ssl.trustStore in surefire's argLine); the HTTPS listeners use its key.
 * A JUnit rule: the listeners open before each test and close after it, once the app's queued
 * AsyncTasks are done (waiting while another JVM on this machine holds one of the ports). all()
 * gives every stand-in on the code's ports, as the tests and the start command use them.
 */
package standin.server;

import android.os.AsyncTask;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import org.junit.rules.ExternalResource;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.BindException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public class StandInServer extends ExternalResource implements HttpHandler {

    private final Map<String, HttpHandler> routes = new LinkedHashMap<>();
    private final Map<Integer, Boolean> ports = new LinkedHashMap<>();
    private final List<HttpServer> servers = new ArrayList<>();

    /** Every stand-in, on the ports of the code's URLs. */
    public static StandInServer all() {
        AccountApi accounts = new AccountApi();
        ConnectivityProbe probe = new ConnectivityProbe();
        CaptivePortal portal = new CaptivePortal();
        probe.portal = portal;
        ConfigFileServer config = new ConfigFileServer();
        HotspotMap hotspotMap = new HotspotMap();
        return new StandInServer().listen(80, false).listen(443, true).listen(53082, true)
                .listen(8443, true)
                .route("portal.example/", portal).route("www.portal-one.example/", portal)
                .route("www.wifi-portal.example/", portal).route("www.hotspot-portal.example/", portal)
                .route("api.example/appsdevapi/", accounts).route("mapi.provider.example/appsdevapi/", accounts)
                .route("api.example/vas/wispr/", accounts)
                .route("www.google.com/", probe).route("www.apple.com/", probe)
                .route("config.example" + ConfigFileServer.PATH, config).route("wifi-config.example" + ConfigFileServer.PATH, config)
                .route("www.provider.example" + ConfigFileServer.PATH, config)
                .route("maps.provider.example/hotspotmap/", hotspotMap);
    }

    /** Requests whose host and path start with hostAndPath ("host/path") go to handler. */
    public StandInServer route(String hostAndPath, HttpHandler handler) {
        routes.put(hostAndPath, handler);
        return this;
    }

    public StandInServer listen(int port, boolean https) {
        ports.put(port, https);
        return this;
    }

    @Override
    protected void before() throws Exception {
        // another JVM on this machine (a parallel build) may hold a port for a while: free what
        // was taken and try again, so that one JVM at a time has the whole set
        for (long end = System.currentTimeMillis() + 180000; ; Thread.sleep(200)) {
            try {
                open();
                return;
            } catch (BindException e) {
                after();
                if (System.currentTimeMillis() > end) {
                    throw e;
                }
            }
        }
    }

    private void open() throws Exception {
        for (Map.Entry<Integer, Boolean> port : ports.entrySet()) {
            InetSocketAddress address = new InetSocketAddress(InetAddress.getLoopbackAddress(), port.getKey());
            HttpServer server;
            if (port.getValue()) {
                HttpsServer https = HttpsServer.create();
                https.setHttpsConfigurator(new HttpsConfigurator(tls()));
                server = https;
            } else {
                server = HttpServer.create();
            }
            server.bind(address, 0);
            server.createContext("/", this);
            server.start();
            servers.add(server);
        }
    }

    @Override
    protected void after() {
        // the app's serial AsyncTasks (the config downloads) may still be talking to the listeners:
        // let them end within the test, as one cut off by its end would hold the queue for every later one
        CountDownLatch done = new CountDownLatch(1);
        AsyncTask.SERIAL_EXECUTOR.execute(done::countDown);
        try {
            done.await(20, TimeUnit.SECONDS);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
        for (HttpServer server : servers) {
            server.stop(0);
        }
        servers.clear();
    }

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        String host = String.valueOf(exchange.getRequestHeaders().getFirst("Host")).replaceFirst(":\\d+$", "");
        String target = host + exchange.getRequestURI().getPath();
        String best = null;
        for (String prefix : routes.keySet()) {
            if (target.startsWith(prefix) && (best == null || prefix.length() > best.length())) {
                best = prefix;
            }
        }
        try {
            if (best == null) {
                reply(exchange, 404, "text/plain", "no stand-in for " + target);
            } else {
                routes.get(best).handle(exchange);
            }
        } catch (RuntimeException e) {
            reply(exchange, 500, "text/plain", e.toString());
        }
    }

    private static SSLContext tls() throws Exception {
        char[] password = System.getProperty("javax.net.ssl.trustStorePassword").toCharArray();
        KeyStore keys = KeyStore.getInstance(System.getProperty("javax.net.ssl.trustStoreType"));
        try (InputStream in = new FileInputStream(System.getProperty("javax.net.ssl.trustStore"))) {
            keys.load(in, password);
        }
        KeyManagerFactory factory = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        factory.init(keys, password);
        SSLContext context = SSLContext.getInstance("TLS");
        context.init(factory.getKeyManagers(), null, null);
        return context;
    }

    /** The request body as UTF-8 text. */
    public static String body(HttpExchange exchange) throws IOException {
        try (InputStream in = exchange.getRequestBody()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }

    public static void reply(HttpExchange exchange, int status, String contentType, String body) throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", contentType + "; charset=utf-8");
        exchange.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
        exchange.getResponseBody().write(bytes);
        exchange.close();
    }
}
