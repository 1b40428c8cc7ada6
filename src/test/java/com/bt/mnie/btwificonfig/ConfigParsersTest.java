/*
 * Robolectric tests of the config parsers, run on the bundled files and on inline XML, and of
 * VersionChecker against a JDK HttpServer on loopback. check() serves a new JSON body per call and
 * waits for the checker's callback; the JSON uses single quotes throughout.
 */
package com.bt.mnie.btwificonfig;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;

import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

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
        List<SSID> ssids = config.getServices().get(0).getSSIDs();
        assertEquals(5, ssids.size());
        // The first SSID is TTLS, and the second has priority 30.
        assertEquals(SSID.APType.TTLS, ssids.get(0).getAPType());
        assertEquals(30, ssids.get(1).getPriorty());
        assertEquals("https://www.hotspot-portal.example:8443/wbacOpen", config.getLoginMethod("WISPR").getLoginUrl());
    }

    @Test
    public void fileVersionIsTheFirstVersionElement() {
        XMLFileParser parser = new XMLFileParser(app, null);
        // Only the first Version element in document order counts, so 3 and 7 are read and the
        // nested 9 and 9 are not.
        HashMap<String, Integer> v = parser.parse("<faqs><Version majorVersion='3' dotVersion='7'/>"
                + "<category><Version majorVersion='9' dotVersion='9'/></category></faqs>");
        assertEquals(Integer.valueOf(3), v.get("fileMajor"));
        assertEquals(Integer.valueOf(7), v.get("fileDot"));
        // A file without a Version, or text that is not XML, gives null, not an exception.
        assertNull(parser.parse("<faqs><category/></faqs>"));
        assertNull(parser.parse("not xml"));
    }

    @Test
    public void errorDetailsComeFromTheErrorFile() {
        // The code is looked up within the DEVAPI section of the bundled error file.
        DynamicErrorInfo info = ErrorFileParser.getErrorDetail(app, "31703", "DEVAPI");
        assertEquals("Incorrect details", info.getAlertTitle());
        ArrayList<ErrorButton> buttons = info.getErrorButton();
        assertEquals(2, buttons.size());
        assertEquals("OpenURL", buttons.get(0).getButtonAction());
        assertEquals("https://www.provider.example/password", buttons.get(0).getButtonURLAction());
        assertTrue(ErrorFileParser.errorKnown(app, "1003", "HotspotReplyErrors"));
        // An unknown code gives null, so callers must check before reading it.
        assertNull(ErrorFileParser.getErrorDetail(app, "99999", "DEVAPI"));

    }

    @Test
    public void premiumHotspotChangesAndDeletions() {
        String update = "<root><Version majorVersion='4' dotVersion='2'/><AddOrUpdate>"
                + "<marker lat='51.1' lng='-1.2' uid='77'><bubbledata sitename='Cafe' town='York'/></marker>"
                + "<marker lat='52.1' lng='-1.3' uid='78'><bubbledata sitename='Inn' town='Bath'/></marker>"
                + "</AddOrUpdate><Delete><marker uid='5'/><marker uid='6'/></Delete></root>";
        PremiumHotspotSAXHandler parser = new PremiumHotspotSAXHandler(app, null);
        // Only markers inside AddOrUpdate are returned, in document order, with uid kept as a
        // string.
        ArrayList<PremiumHotspots> changed = parser.parseChangedHotspot(update);
        assertEquals(2, changed.size());
        assertEquals("77", changed.get(0).getUid());
        assertEquals("York", changed.get(0).getBubbledata().getTown());
        assertEquals("Inn", changed.get(1).getBubbledata().getSitename());
        // The deleted uids come back in document order, printed in List format.
        assertEquals("[5, 6]", parser.parseDeletedHotspots(update).toString());
    }

    // VersionChecker against a version file served on loopback; the app is version 1.0

    private String versionFile;

    /**
     * Each call binds a new server to port 0, so the system picks a free port; the handler reads
     * versionFile at request time.
     */
    private VersionCheckerResult check(String json) throws Exception {
        versionFile = json;
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/version.json", exchange -> {
            byte[] body = versionFile.getBytes("UTF-8");
            exchange.sendResponseHeaders(200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        server.start();
        // A one-element array lets the lambda hand the result back.
        VersionCheckerResult[] answer = new VersionCheckerResult[1];
        new VersionChecker(app, "http://127.0.0.1:" + server.getAddress().getPort() + "/version.json", r -> answer[0] = r).checkVersion();
        // Polls up to 500 times 10 ms, about 5 s, idling the main looper so a result delivered
        // there can run; a timeout leaves null.
        for (int i = 0; i < 500 && answer[0] == null; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        server.stop(0);
        return answer[0];
    }

    /**
     * The date fromToday days from now as yyyy-MM-dd in UTC; 86400000L is a day in ms and makes
     * the product a long, so day(10) is ten days after today.
     */
    private static String day(int fromToday) {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        return format.format(new Date(System.currentTimeMillis() + fromToday * 86400000L));
    }

    @Test
    public void expiredOrTooOldVersionMustUpdate() throws Exception {
        // expiry day reached, although 1.0 is above the minimum
        VersionCheckerResult r = check("{'android':{'minimumVersion':'0.9','expiryDates':{'1.0':'" + day(0) + "'}}}");
        // The expiry day is today, so the update is mandatory.
        assertEquals(CheckerEnum.UpdateMandatory, r.result);
        // 1.0.1 is above the app's 1.0, and the message comes from the UpdateMandatory entry.
        r = check("{'android':{'minimumVersion':'1.0.1','messages':{'UpdateMandatory':'Update now'}}}");
        assertEquals(CheckerEnum.UpdateMandatory, r.result);
        assertEquals("Update now", r.message);
    }

    @Test
    public void versionAnswers() throws Exception {
        // The expiry key 1.0.0 still matches the app's version 1.0.
        VersionCheckerResult r = check("{'android':{'minimumVersion':'1','expiryDates':{'1.0.0':'" + day(10) + "'},"
                + "'messages':{'VersionUpdateReminder':'%d days left'}}}");
        assertEquals(CheckerEnum.VersionUpdateReminder, r.result);
        assertEquals("14 days left", r.message);
        // Expiry 40 days away gives no update.
        assertEquals(CheckerEnum.NoUpdates,
                check("{'android':{'minimumVersion':'1.0','expiryDates':{'1.0':'" + day(40) + "'}}}").result);
        // A minimum above the latest version is a logic error.
        assertEquals(CheckerEnum.JSONLogicError, check("{'android':{'minimumVersion':'2.0','latestVersion':'1.5'}}").result);
        // an unreadable expiry date never passes
        assertEquals(CheckerEnum.JSONLogicError,
                check("{'android':{'minimumVersion':'1.0','expiryDates':{'1.0':'31/12/2020'}}}").result);
        // Nothing listens on loopback port 1, so the connection fails; check() returns the result
        // itself, so no callback is needed.
        assertEquals(CheckerEnum.ErrorConnection, new VersionChecker(app, "http://127.0.0.1:1/v.json", null).check().result);
    }
}
