package com.bt.mnie.wispr;

import static com.bt.mnie.wispr.AppRun.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.view.View;

import com.peltario.login.LoginActivity;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;
import java.util.concurrent.TimeUnit;

import playservices.ShadowGooglePlayServicesUtil;
import standin.server.StandInServer;

/** The version file of the config file server stand-in gives this version (1.0) an expiry day. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowGooglePlayServicesUtil.class)
public class VersionCheckTest {

    @Rule
    public final StandInServer servers = StandInServer.all();
    @Rule
    public final TemporaryFolder folder = new TemporaryFolder();

    /**
     * The expiry day is today in UTC plus the given number of days; for example, 10 gives the date
     * 10 × 86,400,000 ms ahead as yyyy-MM-dd, 0 gives today and -1 gives yesterday.
     */
    private void expiresIn(int days) throws Exception {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        // The long literal keeps the product in long arithmetic, so large day counts do not
        // overflow int. replaceFirst replaces the whole expiryDates object, up to its first
        // closing brace, with one that holds only the 1.0 entry.
        String file = new String(Files.readAllBytes(Paths.get("stubs/config/android_version.json")), StandardCharsets.UTF_8)
                .replaceFirst("\"expiryDates\": \\{[^}]*\\}", "\"expiryDates\": {\"1.0\": \"" + format.format(new Date(System.currentTimeMillis() + days * 86400000L)) + "\"}");
        Files.write(folder.getRoot().toPath().resolve("android_version.json"), file.getBytes(StandardCharsets.UTF_8));
        // Set only after the file is written, so the next request already finds the edited copy in
        // the folder.
        System.setProperty("standin.config", folder.getRoot().getPath());
    }

    @After
    public void serveTheStandInFilesAgain() {
        // System properties outlive the test instance, so without this the temporary folder would
        // keep being served in later tests.
        System.clearProperty("standin.config");
    }

    @Test
    public void expiredVersionGoesNoFurtherThanTheMandatoryUpdateAndAStartWithoutAVerdictKeepsItExpired() throws Exception {
        // An expiry day equal to today already counts as expired.
        expiresIn(0);
        launch(null);
        assertTrue(dialogText().contains("no longer supported"));
        // With the negative button hidden, the user cannot dismiss the mandatory update and
        // continue.
        assertEquals(View.GONE, ((AlertDialog) dialog()).getButton(AlertDialog.BUTTON_NEGATIVE).getVisibility());
        // Ten seconds of main-looper time pass and still no activity starts, so the expired app
        // stays on the dialog.
        ShadowLooper.idleMainLooper(10, TimeUnit.SECONDS);
        assertNull(nextIntent());
        assertTrue(prefs().getBoolean("app_expired_key", false));

        System.setProperty("standin.config", folder.newFolder().getPath()); // next start: no version file (404)
        // A start whose version check gets no answer must leave the stored expired flag set.
        launch(null);
        assertTrue(prefs().getBoolean("app_expired_key", false));
    }

    @Test
    public void nearExpiryReminderLetsTheUserGoOn() throws Exception {
        // Ten days ahead falls inside the 14-day window named in the reminder.
        expiresIn(10);
        launch(null);
        assertTrue(dialogText(), dialogText().contains("expires within 14 days"));
        press(AlertDialog.BUTTON_NEGATIVE);
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
        assertEquals(LoginActivity.class.getName(), nextIntent().getComponent().getClassName());
        // The default of true makes this fail unless false was actually stored.
        assertFalse(prefs().getBoolean("app_expired_key", true));
    }

    @Test
    public void serviceNotifiesOnceAndMarksTheAppExpired() throws Exception {
        expiresIn(-1);
        NotificationManager notifications = app().getSystemService(NotificationManager.class);
        // The test waits for the flag below instead of assuming the service's work finishes inside
        // startCommand.
        Robolectric.buildIntentService(VersionCheckerService.class, new Intent(app(), VersionCheckerService.class)).create().startCommand(0, 1);
        await(() -> prefs().getBoolean("app_expired_key", false));
        // The service posts the warning under notification id 5.
        Notification notification = shadowOf(notifications).getNotification(5);
        assertTrue(notification.extras.getString(Notification.EXTRA_TEXT).contains("no longer supported"));
        assertTrue(prefs().getBoolean("app_expired_final_warning_shown", false));
    }
}
