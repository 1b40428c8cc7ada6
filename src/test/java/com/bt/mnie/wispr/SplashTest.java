/*
 * Checks where the launch screen routes the user under different stored states and links. On a
 * first launch it goes to sign-in and sets the login alarm, or to a service-account screen for
 * another SIM network code. Stored credentials lead to the details screen, and an e-mail user's
 * hotspot credentials are refreshed through the account API. A setup link is handled either as a
 * bad link or through the account API. signedIn writes the preferences a past sign-in leaves,
 * launch starts the screen with an optional link, and nextScreen reads the class of the next
 * started activity.
 */
package com.bt.mnie.wispr;

import static com.bt.mnie.wispr.AppRun.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Intent;

import com.bt.mnie.welcomescreens.Consulate_Info;
import com.bt.mnie.welcomescreens.FONWelcome;
import com.peltario.login.LoginActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowDialog;

import playservices.ShadowGooglePlayServicesUtil;
import standin.server.AccountApi;
import standin.server.StandInServer;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowGooglePlayServicesUtil.class)
public class SplashTest {

    @Rule
    public final StandInServer servers = StandInServer.all();

    /**
     * Returns null when no activity was started, so a missing route fails as a mismatch in
     * assertEquals rather than as a NullPointerException.
     */
    private static String nextScreen() {
        Intent intent = nextIntent();
        return intent == null ? null : intent.getComponent().getClassName();
    }

    /** The state a user signed in earlier leaves (plain keys: the app's cipher is not on this JVM). */
    private static void signedIn(String user, String password) {
        // Clears the first-launch flag, marks the user as a customer and stores the user name and
        // password under the app's own preference keys; commit writes them at once, before launch
        // reads them.
        prefs().edit().putBoolean(app().getString(R.string.pref_first_launch), false)
                .putBoolean(app().getString(R.string.pref_btcust), true)
                .putString(app().getString(R.string.pref_username), user)
                .putString(app().getString(R.string.pref_password), password).commit();
    }

    @Test
    public void firstLaunchRoutesToSignInOrTheServiceAccountScreen() {
        launch(null);
        assertEquals(LoginActivity.class.getName(), nextScreen());
        // The first launch schedules a repeating alarm every 10 * 60 * 1000 = 600000 ms, whose
        // PendingIntent carries the LOGIN action.
        ShadowAlarmManager.ScheduledAlarm alarm = shadowOf(app().getSystemService(AlarmManager.class)).getNextScheduledAlarm();
        assertEquals(10 * 60 * 1000, alarm.interval);
        assertEquals("com.bt.mnie.wispr.LOGIN", shadowOf(alarm.operation).getSavedIntent().getAction());
        assertTrue(prefs().getBoolean(app().getString(R.string.dynamic_ssid_default_loaded), false));
        // After the SIM network code is set to 08, the same first launch goes to Consulate_Info
        // instead of sign-in.
        sim("08");
        launch(null);
        assertEquals(Consulate_Info.class.getName(), nextScreen());
    }

    @Test
    public void storedCredentialsOpenTheDetailsScreen() {
        signedIn("WIFI-7731-KQ", "Voucher-8");
        launch(null);
        assertEquals(DetailsActivity.class.getName(), nextScreen());
        // A link with view=updateDetails still opens DetailsActivity, this time with the
        // UpdateDetails extra set to true.
        launch("btwifi://open?view=updateDetails");
        Intent details = nextIntent();
        assertEquals(DetailsActivity.class.getName(), details.getComponent().getClassName());
        assertTrue(details.getBooleanExtra("UpdateDetails", false));
    }

    @Test
    public void devApiUserIsRefreshedFromTheAccountApi() {
        signedIn("alice.green@home-mail.example", "Garden-42");
        launch(null);
        // The refresh completes asynchronously, so the test waits until WisprUsername holds a
        // value before checking the next screen and the stored pair.
        await(() -> prefs().getString("WisprUsername", "").length() > 0);
        assertEquals(FONWelcome.class.getName(), nextScreen());
        assertEquals("agreen.h4821@hotspot.example", prefs().getString("WisprUsername", ""));
        assertEquals("q7Rt2mWx", prefs().getString("WisprPassword", ""));
        // a password changed elsewhere: the API answers 31703, which ErrorHandling.xml names
        signedIn("dev.kumar@home-mail.example", "old password");
        launch(null);
        // The title comes from a string resource, and pressing the positive button sends the user
        // back to LoginActivity.
        await(() -> dialogText().startsWith(app().getString(R.string.Update_cred_problem_title)));
        press(AlertDialog.BUTTON_POSITIVE);
        assertEquals(LoginActivity.class.getName(), nextScreen());
    }

    @Test
    public void serviceAccountLinkGoesToTheAccountApi() throws Exception {
        String problem = app().getString(R.string.consulate_cred_problem_title) + "|"
                + app().getString(R.string.consulate_cred_problem_message);
        launch("btwifi://setup?url=not-a-link");
        // A link that is not a valid setup link shows exactly one problem dialog and leaves the
        // smek preference unset.
        assertEquals(problem, dialogText());
        assertEquals(1, ShadowDialog.getShownDialogs().size());
        assertFalse(prefs().contains(app().getString(R.string.smek)));
        // a good link is set up through the account API; the app's credential store (its cipher
        // name is hidden and not on this JVM) then refuses the credentials, as written
        launch(AccountApi.link("T7k2-QP94-LM51"));
        // Three dialogs are expected by now: the earlier problem dialog, a ProgressDialog while
        // the account API is called, and the problem dialog again. smek is now stored, which shows
        // the link did reach the account API.
        await(() -> ShadowDialog.getShownDialogs().size() == 3);
        assertTrue(ShadowDialog.getShownDialogs().get(1) instanceof ProgressDialog);
        assertEquals(problem, dialogText());
        assertTrue(prefs().contains(app().getString(R.string.smek)));
    }
}
