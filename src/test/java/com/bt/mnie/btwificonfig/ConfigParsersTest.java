package com.bt.mnie.btwificonfig;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;

import com.bt.mnie.wispr.R;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

@RunWith(RobolectricTestRunner.class)
public class ConfigParsersTest {

    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void bundledDefaultSettingsParse() {
        BTWifiConfig config = new ConfigXMLParser(app, "https://ignored.example/", true).parse();
        assertEquals(1, config.getMajorVersion());
        assertEquals("false", config.getBTOpenworldWisprOnly());
        List<SSID> ssids = config.getServices().get(0).getSSIDs();
        assertEquals("CONSUMER", config.getServices().get(0).getName());
        assertEquals(5, ssids.size());
        assertEquals("BTWifi-X", ssids.get(0).getName());
        assertEquals(SSID.APType.TTLS, ssids.get(0).getAPType());
        assertEquals(30, ssids.get(1).getPriorty());
        assertEquals("WISPR", ssids.get(1).getLoginMethod());
        assertEquals("https://www.hotspot-portal.example:8443/wbacOpen", config.getLoginMethod("WISPR").getLoginUrl());
    }

    @Test
    public void fileVersionIsTheFirstVersionElement() {
        XMLFileParser parser = new XMLFileParser(app, null);
        HashMap<String, Integer> v = parser.parse("<faqs><Version majorVersion='3' dotVersion='7'/>"
                + "<category><Version majorVersion='9' dotVersion='9'/></category></faqs>");
        assertEquals(Integer.valueOf(3), v.get("fileMajor"));
        assertEquals(Integer.valueOf(7), v.get("fileDot"));
        assertNull(parser.parse("<faqs><category/></faqs>"));
        assertNull(parser.parse("not xml"));
        assertNull(parser.parse(null));
    }

    @Test
    public void errorDetailsComeFromTheErrorFile() throws Exception {
        DynamicErrorInfo info = ErrorFileParser.getErrorDetail(app, "31703", "DEVAPI");
        assertEquals("Incorrect details", info.getAlertTitle());
        ArrayList<ErrorButton> buttons = info.getErrorButton();
        assertEquals(2, buttons.size());
        assertEquals("OpenURL", buttons.get(0).getButtonAction());
        assertEquals("https://www.provider.example/password", buttons.get(0).getButtonURLAction());
        assertEquals("", buttons.get(1).getButtonURLAction());
        assertTrue(ErrorFileParser.errorKnown(app, "1003", "HotspotReplyErrors"));
        assertFalse(ErrorFileParser.errorKnown(app, "31703", "HotspotReplyErrors"));
        assertNull(ErrorFileParser.getErrorDetail(app, "99999", "DEVAPI"));

        // a downloaded error file replaces the bundled one
        FileOutputStream out = app.openFileOutput("error_file", 0);
        out.write(("<ERRORCODES><Version majorVersion='2' dotVersion='0'/><DEVAPI><Error><ErrorCode>99999</ErrorCode>"
                + "<AlertTitle>New</AlertTitle><AlertMessage>m</AlertMessage><Buttons/></Error></DEVAPI></ERRORCODES>").getBytes("UTF-8"));
        out.close();
        info = ErrorFileParser.getErrorDetail(app, "99999", "DEVAPI");
        assertEquals("New", info.getAlertTitle());
        assertEquals(0, info.getErrorButton().size());
    }

    @Test
    public void premiumHotspotChangesAndDeletions() {
        String update = "<root><Version majorVersion='4' dotVersion='2'/><AddOrUpdate>"
                + "<marker lat='51.1' lng='-1.2' uid='77'><bubbledata sitename='Cafe' town='York' ssid='BTWiFi'/></marker>"
                + "<marker lat='52.1' lng='-1.3' uid='78'><bubbledata sitename='Inn' town='Bath'/></marker>"
                + "</AddOrUpdate><Delete><marker uid='5'/><marker uid='6'/></Delete></root>";
        PremiumHotspotSAXHandler parser = new PremiumHotspotSAXHandler(app, null);
        ArrayList<PremiumHotspots> changed = parser.parseChangedHotspot(update);
        assertEquals(2, changed.size());
        assertEquals("77", changed.get(0).getUid());
        assertEquals("York", changed.get(0).getBubbledata().getTown());
        assertEquals("Inn", changed.get(1).getBubbledata().getSitename());
        assertEquals("[5, 6]", parser.parseDeletedHotspots(update).toString());
        assertEquals(Integer.valueOf(2), parser.parseVersion(update).get("fileDot"));
    }

    // VersionChecker against a version file served on loopback; the app is version 1.0

    private String versionFile;

    private VersionCheckerResult check(String json) throws Exception {
        versionFile = json;
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/version.json", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                byte[] body = versionFile.getBytes("UTF-8");
                exchange.sendResponseHeaders(200, body.length);
                OutputStream out = exchange.getResponseBody();
                out.write(body);
                out.close();
            }
        });
        server.start();
        final VersionCheckerResult[] answer = new VersionCheckerResult[1];
        try {
            new VersionChecker(app, "http://127.0.0.1:" + server.getAddress().getPort() + "/version.json", new IVersionResult() {
                @Override
                public void onResult(VersionCheckerResult result) {
                    answer[0] = result;
                }
            }).checkVersion();
            for (int i = 0; i < 500 && answer[0] == null; i++) {
                Thread.sleep(10);
                shadowOf(Looper.getMainLooper()).idle();
            }
        } finally {
            server.stop(0);
        }
        return answer[0];
    }

    private static String day(int fromToday) {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        return format.format(new Date(System.currentTimeMillis() + fromToday * 86400000L));
    }

    @Test
    public void expiredOrTooOldVersionMustUpdate() throws Exception {
        // expiry day reached, although 1.0 is above the minimum
        VersionCheckerResult r = check("{\"android\":{\"minimumVersion\":\"0.9\",\"expiryDates\":{\"1.0\":\"" + day(0) + "\"}}}");
        assertEquals(CheckerEnum.UpdateMandatory, r.result);
        assertEquals(app.getString(R.string.version_check_mandatory_message), r.message);
        r = check("{\"android\":{\"minimumVersion\":\"1.0.1\",\"messages\":{\"UpdateMandatory\":\"Update now\"}}}");
        assertEquals(CheckerEnum.UpdateMandatory, r.result);
        assertEquals("Update now", r.message);
    }

    @Test
    public void versionAnswers() throws Exception {
        VersionCheckerResult r = check("{\"android\":{\"minimumVersion\":\"1\",\"expiryDates\":{\"1.0.0\":\"" + day(10) + "\"},"
                + "\"messages\":{\"VersionUpdateReminder\":\"%d days left\"}}}");
        assertEquals(CheckerEnum.VersionUpdateReminder, r.result);
        assertEquals("14 days left", r.message);
        assertEquals(CheckerEnum.NoUpdates,
                check("{\"android\":{\"minimumVersion\":\"1.0\",\"expiryDates\":{\"1.0\":\"" + day(40) + "\"}}}").result);
        assertEquals(CheckerEnum.JSONLogicError, check("{\"android\":{\"minimumVersion\":\"2.0\",\"latestVersion\":\"1.5\"}}").result);
        // an unreadable expiry date is an error of the file, never a pass
        assertEquals(CheckerEnum.JSONLogicError,
                check("{\"android\":{\"minimumVersion\":\"1.0\",\"expiryDates\":{\"1.0\":\"31/12/2020\"}}}").result);
        assertEquals(CheckerEnum.ErrorInvalidJSON, check("{\"ios\":{}}").result);
        assertEquals(CheckerEnum.OSNotSupported, check("{\"android\":{\"minimumVersion\":\"1.0\",\"minimumOS\":99}}").result);
        assertEquals(CheckerEnum.ErrorConnection, new VersionChecker(app, "http://127.0.0.1:1/v.json", null).check().result);
    }
}
