package com.velralin.wispr;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Intent;
import android.net.Uri;
import android.preference.PreferenceManager;

import com.bt.mnie.wispr.R;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;
import com.velralin.wispr.logger.WISPrLogger;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.OutputStream;
import java.net.InetSocketAddress;

/**
 * WISPrResponseHandler and WISPrInfoHandler through WISPrLogger's own login/logout exchange with
 * a small hotspot portal on loopback, and NotificationCleaningService's CLEAN.
 */
@RunWith(RobolectricTestRunner.class)
public class WisprReplyHandlersTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private HttpServer portal;
    private String base;

    @Before
    public void startPortal() throws Exception {
        portal = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        base = "http://127.0.0.1:" + portal.getAddress().getPort();
        portal.createContext("/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) {
                try {
                    Uri uri = Uri.parse(base + exchange.getRequestURI());
                    String body = "<html><!--<?xml version=\"1.0\"?><WISPAccessGatewayParam>" + reply(uri)
                            + "</WISPAccessGatewayParam>--></html>";
                    exchange.sendResponseHeaders(200, body.getBytes("UTF-8").length);
                    OutputStream out = exchange.getResponseBody();
                    out.write(body.getBytes("UTF-8"));
                    out.close();
                } catch (Exception e) {
                    exchange.close();
                }
            }
        });
        portal.start();
    }

    /** The portal's own accounts: jo is active, sam is suspended (hotspot reply error 1003). */
    private String reply(Uri uri) {
        String path = uri.getPath();
        if (path.equals("/geoapp")) {
            return "<Redirect><MessageType>100</MessageType><LoginURL>" + base
                    + "/login?res=wispr&amp;zone=1</LoginURL></Redirect>";
        }
        if (path.equals("/logoff")) {
            return "<LogoffReply><MessageType>130</MessageType><ResponseCode>150</ResponseCode></LogoffReply>";
        }
        String user = uri.getQueryParameter("UserName");
        boolean known = "login".equals(uri.getQueryParameter("res")) && "pw".equals(uri.getQueryParameter("Password"));
        if (known && "jo".equals(user)) {
            return "<AuthenticationReply><MessageType>120</MessageType><ResponseCode>50</ResponseCode>"
                    + "<LogoffURL>" + base + "/logoff</LogoffURL></AuthenticationReply>";
        }
        return "<AuthenticationReply><MessageType>120</MessageType><ResponseCode>100</ResponseCode>"
                + "<ReplyMessage>" + (known && "sam".equals(user) ? "1003" : "") + "</ReplyMessage></AuthenticationReply>";
    }

    @After
    public void stopPortal() {
        portal.stop(0);
    }

    @Test
    public void loginKeepsTheLogoffUrlAndLogoutReadsItsReply() {
        WISPrLogger logger = new WISPrLogger(app);
        assertEquals("50", logger.login("jo", "pw", base + "/geoapp", app));
        assertEquals(base + "/logoff", PreferenceManager.getDefaultSharedPreferences(app)
                .getString(app.getString(R.string.wispr_logoutUrl), null));
        assertEquals("150", logger.logout());
    }

    @Test
    public void rejectedLoginGivesCodeAndKnownReplyMessage() {
        WISPrLogger logger = new WISPrLogger(app);
        assertEquals("100", logger.login("jo", "wrong", base + "/geoapp", app));
        // a reply without LogoffURL leaves the default logout URL in use
        assertNull(PreferenceManager.getDefaultSharedPreferences(app)
                .getString(app.getString(R.string.wispr_logoutUrl), null));
        assertEquals("REPLY_1003", logger.login("sam", "pw", base + "/geoapp", app));
    }

    @Test
    public void cleanRemovesTheLoginNotificationOnly() {
        NotificationManager nm = app.getSystemService(NotificationManager.class);
        nm.createNotificationChannel(new NotificationChannel("c", "c", NotificationManager.IMPORTANCE_LOW));
        Notification n = new Notification.Builder(app, "c").setSmallIcon(android.R.drawable.stat_notify_sync).build();
        nm.notify(1, n);
        NotificationCleaningService service = Robolectric.buildService(NotificationCleaningService.class).create().get();
        service.onHandleIntent(new Intent("OTHER"));
        assertNotNull(shadowOf(nm).getNotification(1));
        service.onHandleIntent(new Intent(app, NotificationCleaningService.class).setAction("CLEAN"));
        assertNull(shadowOf(nm).getNotification(1));
    }
}
