package com.velralin.wispr;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.preference.PreferenceManager;

import com.bt.mnie.wispr.R;
import com.velralin.wispr.logger.WISPrLogger;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import standin.server.StandInServer;

/** The WISPr reply handlers through WISPrLogger's exchange with the captive-portal stand-in; CLEAN. */
@RunWith(RobolectricTestRunner.class)
public class WisprReplyHandlersTest {

    /**
     * Portal entry URL passed to every login below.
     */
    private static final String GEOAPP = "https://www.portal-one.example:8443/geoapp";

    @Rule
    public final StandInServer servers = StandInServer.all();

    /**
     * Robolectric's application serves as the logger's context and as the source of the default
     * preferences read back.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void loginKeepsTheLogoffUrlAndLogoutReadsItsReply() {
        WISPrLogger logger = new WISPrLogger(app);
        // The right credentials give reply code 50.
        assertEquals("50", logger.login("agreen.h4821@hotspot.example", "q7Rt2mWx", GEOAPP, app));
        // The stored key is the string resource wispr_logoutUrl, not a literal, so the test reads
        // it through the same resource.
        assertEquals("https://www.portal-one.example:8443/wbacClose", PreferenceManager.getDefaultSharedPreferences(app)
                .getString(app.getString(R.string.wispr_logoutUrl), null));
        // The first logoff of the open session answers 150.
        assertEquals("150", logger.logout());
        // no session left: the portal answers the second logoff with 255
        assertEquals("255", logger.logout());
    }

    @Test
    public void rejectedLoginGivesCodeAndKnownReplyMessage() {
        WISPrLogger logger = new WISPrLogger(app);
        // The password differs from the accepted one only in letter case and is rejected with 100.
        assertEquals("100", logger.login("agreen.h4821@hotspot.example", "q7rt2mwx", GEOAPP, app));
        // a reply without LogoffURL leaves the default logout URL in use
        assertNull(PreferenceManager.getDefaultSharedPreferences(app)
                .getString(app.getString(R.string.wispr_logoutUrl), null));
        // For this second account the logger returns a reply message name rather than a numeric
        // code.
        assertEquals("REPLY_1003", logger.login("sowen.h3090@hotspot.example", "Kd4nVb6y", GEOAPP, app));
    }

    @Test
    public void cleanRemovesTheLoginNotificationOnly() {
        NotificationManager nm = app.getSystemService(NotificationManager.class);
        // Posts a notification under id 1, the one the CLEAN action is expected to cancel.
        nm.notify(1, new Notification());
        NotificationCleaningService service = Robolectric.buildService(NotificationCleaningService.class).create().get();
        // An action other than CLEAN must leave the notification in place.
        service.onHandleIntent(new Intent("OTHER"));
        assertNotNull(shadowOf(nm).getNotification(1));
        service.onHandleIntent(new Intent(app, NotificationCleaningService.class).setAction("CLEAN"));
        assertNull(shadowOf(nm).getNotification(1));
    }
}
