/*
 * Stand-in for the hotspot map server, answering from
 * its own hotspots in stubs/hotspotmap/hotspots.xml. Paths are R.string.mapview_* after the base URL
 * https://maps.provider.example/hotspotmap/; l is the layer, filter the 1-based categories "1,3":
 * - getNumMarkers?brlat&tllat&brlon&tllon&l&type=count[&filter]: the number in the box, digits only;
 * - getMarkers?brlat&tllat&brlon&tllon&l[&filter]: a marker (lat, lng, uid, dataset) per hotspot in the box;
 * - getBubbleInfo?datasetUID&dataTracker: the bubbledata of that layer's hotspot of that uid;
 * - getNearestNHotspots?lat&lon&n&l[&filter]: the n nearest, nearest first, distance in metres;
 * - getHeatmapTile and getCachedTile?z&x&y&l: a 256-pixel PNG of the layer's coverage in that
 *   (Web Mercator) tile, a disc of about 150 m round each hotspot.
 * The box's corners may come in either order (the app sends brlon/tllon both ways round).
 */
package standin.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.imageio.ImageIO;
import javax.xml.parsers.DocumentBuilderFactory;

public class HotspotMap implements HttpHandler {

    private final List<Element> hotspots = new ArrayList<>();

    public HotspotMap() {
        try {
            NodeList list = DocumentBuilderFactory.newInstance().newDocumentBuilder()
                    .parse(new File("stubs/hotspotmap/hotspots.xml")).getElementsByTagName("hotspot");
            for (int i = 0; i < list.getLength(); i++) {
                hotspots.add((Element) list.item(i));
            }
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        Map<String, String> q = query(exchange.getRequestURI().getRawQuery());
        String script = path.substring(path.lastIndexOf('/') + 1);
        switch (script) {
            case "getNumMarkers":
                StandInServer.reply(exchange, 200, "text/plain", String.valueOf(inBox(q).size()));
                break;
            case "getMarkers":
                StringBuilder markers = new StringBuilder("<markers>");
                for (Element h : inBox(q)) {
                    markers.append("<marker lat=\"").append(h.getAttribute("lat")).append("\" lng=\"").append(h.getAttribute("lng"))
                            .append("\" uid=\"").append(h.getAttribute("uid")).append("\" dataset=\"").append(h.getAttribute("layer")).append("\"/>");
                }
                xml(exchange, markers.append("</markers>").toString());
                break;
            case "getBubbleInfo":
                for (Element h : hotspots) {
                    if (h.getAttribute("layer").equals(q.get("datasetUID")) && h.getAttribute("uid").equals(q.get("dataTracker"))) {
                        xml(exchange, "<bubble><bubbledata" + attributes(h, "sitename", "address", "town", "county", "pc", "country", "ssid", "sitetype") + "/></bubble>");
                        return;
                    }
                }
                StandInServer.reply(exchange, 404, "text/plain", "no such hotspot");
                break;
            case "getNearestNHotspots":
                nearest(exchange, q);
                break;
            case "getHeatmapTile":
            case "getCachedTile":
                tile(exchange, q);
                break;
            default:
                StandInServer.reply(exchange, 404, "text/plain", "no such script");
        }
    }

    /** The layer's hotspots of the chosen categories (all when there is no filter). */
    private List<Element> layer(Map<String, String> q) {
        List<String> filter = q.containsKey("filter") ? Arrays.asList(q.get("filter").split(",")) : null;
        List<Element> result = new ArrayList<>();
        for (Element h : hotspots) {
            if (h.getAttribute("layer").equals(q.get("l")) && (filter == null || filter.contains(h.getAttribute("category")))) {
                result.add(h);
            }
        }
        return result;
    }

    private List<Element> inBox(Map<String, String> q) {
        double lat1 = number(q, "brlat"), lat2 = number(q, "tllat"), lon1 = number(q, "brlon"), lon2 = number(q, "tllon");
        List<Element> result = new ArrayList<>();
        for (Element h : layer(q)) {
            double lat = Double.parseDouble(h.getAttribute("lat")), lng = Double.parseDouble(h.getAttribute("lng"));
            if (lat >= Math.min(lat1, lat2) && lat <= Math.max(lat1, lat2) && lng >= Math.min(lon1, lon2) && lng <= Math.max(lon1, lon2)) {
                result.add(h);
            }
        }
        return result;
    }

    private void nearest(HttpExchange exchange, Map<String, String> q) throws IOException {
        double lat = number(q, "lat"), lon = number(q, "lon");
        List<Element> list = layer(q);
        Map<Element, Double> distance = new HashMap<>();
        for (Element h : list) {
            distance.put(h, metres(lat, lon, Double.parseDouble(h.getAttribute("lat")), Double.parseDouble(h.getAttribute("lng"))));
        }
        list.sort((a, b) -> Double.compare(distance.get(a), distance.get(b)));
        StringBuilder body = new StringBuilder("<markers>");
        for (Element h : list.subList(0, Math.min(list.size(), (int) number(q, "n")))) {
            body.append("<marker").append(attributes(h, "lat", "lng", "uid")).append(" name=\"").append(escape(h.getAttribute("sitename")))
                    .append("\" distance=\"").append(String.format("%.1f", distance.get(h))).append('"')
                    .append(attributes(h, "address", "town")).append(" postcode=\"").append(escape(h.getAttribute("pc"))).append("\"/>");
        }
        xml(exchange, body.append("</markers>").toString());
    }

    private void tile(HttpExchange exchange, Map<String, String> q) throws IOException {
        int z = (int) number(q, "z"), x = (int) number(q, "x"), y = (int) number(q, "y");
        double scale = 256 * Math.pow(2, z);
        BufferedImage image = new BufferedImage(256, 256, BufferedImage.TYPE_INT_ARGB);
        Graphics2D g = image.createGraphics();
        g.setColor(new Color(0x66, 0x00, 0x99));
        for (Element h : layer(q)) {
            double lat = Math.toRadians(Double.parseDouble(h.getAttribute("lat"))), lng = Double.parseDouble(h.getAttribute("lng"));
            double px = (lng + 180) / 360 * scale - x * 256;
            double py = (1 - Math.log(Math.tan(lat) + 1 / Math.cos(lat)) / Math.PI) / 2 * scale - y * 256;
            // metres per pixel at that latitude
            double r = 150 / (156543.03 * Math.cos(lat) / Math.pow(2, z));
            g.fillOval((int) (px - r), (int) (py - r), (int) (2 * r), (int) (2 * r));
        }
        g.dispose();
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        ImageIO.write(image, "png", png);
        exchange.getResponseHeaders().set("Content-Type", "image/png");
        exchange.sendResponseHeaders(200, png.size());
        exchange.getResponseBody().write(png.toByteArray());
        exchange.close();
    }

    static double metres(double lat1, double lon1, double lat2, double lon2) {
        double dLat = Math.toRadians(lat2 - lat1), dLon = Math.toRadians(lon2 - lon1);
        double a = Math.pow(Math.sin(dLat / 2), 2) + Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.pow(Math.sin(dLon / 2), 2);
        return 2 * 6371008.8 * Math.asin(Math.sqrt(a));
    }

    private static double number(Map<String, String> q, String name) {
        try {
            return Double.parseDouble(q.get(name));
        } catch (RuntimeException e) {
            throw new IllegalArgumentException("parameter " + name + " is not a number: " + q.get(name));
        }
    }

    private static Map<String, String> query(String raw) {
        Map<String, String> result = new HashMap<>();
        for (String pair : raw == null ? new String[0] : raw.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                result.put(pair.substring(0, eq), pair.substring(eq + 1));
            }
        }
        return result;
    }

    private static String attributes(Element h, String... names) {
        StringBuilder result = new StringBuilder();
        for (String name : names) {
            result.append(' ').append(name).append("=\"").append(escape(h.getAttribute(name))).append('"');
        }
        return result.toString();
    }

    private static void xml(HttpExchange exchange, String body) throws IOException {
        StandInServer.reply(exchange, 200, "application/xml", "<?xml version=\"1.0\" encoding=\"UTF-8\"?>" + body);
    }

    private static String escape(String value) {
        return value.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }
}
