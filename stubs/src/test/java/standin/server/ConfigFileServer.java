/*
 * Stand-in for the config file server: serves the files of its
 * folder, stubs/config (or the folder the system property standin.config names), at
 * /static/wa/wifi/config/<file name> on the code's hosts: the SSID list wificonfig.xml and
 * fonSSIDs.json, ErrorHandling.xml, the FAQ files android_faq_content*.xml,
 * premium_hotspot_update.xml and the version file android_version.json. A file it does not hold
 * is a 404.
 */
package standin.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

public class ConfigFileServer implements HttpHandler {

    public static final String PATH = "/static/wa/wifi/config/";

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        File folder = new File(System.getProperty("standin.config", "stubs/config"));
        File file = new File(folder, path.substring(PATH.length()));
        if (!exchange.getRequestMethod().equals("GET") || !path.startsWith(PATH) || !file.isFile()
                || !file.getParentFile().equals(folder)) {
            StandInServer.reply(exchange, 404, "text/plain", "no such file: " + path);
            return;
        }
        String type = file.getName().endsWith(".json") ? "application/json" : "application/xml";
        StandInServer.reply(exchange, 200, type, new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8));
    }
}
