package com.velralin.wispr;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.net.Uri;
import android.preference.PreferenceManager;

import com.bt.mnie.wispr.R;
import com.sun.net.httpserver.HttpServer;
import com.velralin.wispr.logger.WISPrLogger;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.net.InetSocketAddress;

/** The WISPr reply handlers through WISPrLogger's exchange with a hotspot portal on loopback; CLEAN. */
@RunWith(RobolectricTestRunner.class)
public class WisprReplyHandlersTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private HttpServer portal;
    private String base;

    @Before
    public void startPortal() throws Exception {
        portal = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        base = "http://127.0.0.1:" + portal.getAddress().getPort();
        portal.createContext("/", exchange -> {
            byte[] body = ("<html><!--<WISPAccessGatewayParam>" + reply(Uri.parse(base + exchange.getRequestURI()))
                    + "</WISPAccessGatewayParam>--></html>").getBytes("UTF-8");
            exchange.sendResponseHeaders(200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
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
        nm.notify(1, new Notification());
        NotificationCleaningService service = Robolectric.buildService(NotificationCleaningService.class).create().get();
        service.onHandleIntent(new Intent("OTHER"));
        assertNotNull(shadowOf(nm).getNotification(1));
        service.onHandleIntent(new Intent(app, NotificationCleaningService.class).setAction("CLEAN"));
        assertNull(shadowOf(nm).getNotification(1));
    }
}
