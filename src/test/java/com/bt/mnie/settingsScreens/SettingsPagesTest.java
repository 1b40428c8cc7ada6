/*
 * Covers the settings page and the pages it leads to, each reached through signIn, launch and
 * menu. The tests check that checkboxes write their prefs and that the auto-login box starts and
 * stops ForeGroundService. They check the abroad opt-in, which stores its pref only on Agree, and
 * the update-details, about and licence rows. They also check the connection-profile row, whose
 * outcome depends on the lock screen and on the configured Wi-Fi networks, and the resend-SMS row
 * shown to a service account. Dialog steps read the latest dialog and press its buttons, then read
 * the intent each choice started.
 */
package com.bt.mnie.settingsScreens;

import static com.bt.mnie.settingsScreens.DetailsPages.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.app.KeyguardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiManager;
import android.provider.Settings;
import android.view.View;

import com.bt.mnie.wispr.AppRun;
import com.bt.mnie.wispr.ConsulateIncorrectDetailsPopUp;
import com.bt.mnie.wispr.DetailsActivity;
import com.bt.mnie.wispr.R;
import com.peltario.oreo.ForeGroundService;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import playservices.ShadowGooglePlayServicesUtil;
import standin.server.StandInServer;

/** Settings (page 4), about (10), licence (11) and the connection-profile row, reached from the launcher. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowGooglePlayServicesUtil.class, qualifiers = "w360dp-h640dp-hdpi")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SettingsPagesTest {

    /**
     * The rule supplies the servers that the update-details and resend-SMS calls reach.
     */
    @Rule
    public final StandInServer servers = StandInServer.all();

    /**
     * The shadow of this application holds started and stopped services, started activities,
     * granted permissions and the keyguard and Wi-Fi managers used below.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void boxesStoreTheirChoicesAndStartWhatTheyStart() throws Exception {
        // signIn returns the default prefs, so the test can read back what each checkbox stored.
        SharedPreferences prefs = signIn("jo@home.example", "pw1", true);
        DetailsActivity a = launch();
        menu(a, R.string.status_dropdown_settings);
        png(a.getWindow().getDecorView(), "settings");
        // Each tap idles the looper for a second, so the stored booleans are read only after the
        // click handlers have run.
        tap(a, R.id.play_sound_checkbox);
        tap(a, R.id.vibrate_checkbox);
        assertTrue(prefs.getBoolean(a.getString(R.string.pref_connectionRingtone), false));
        assertTrue(prefs.getBoolean(a.getString(R.string.pref_connectionVibrate), false));

        // Ticking auto-login stores "oreo_autologin" and starts ForeGroundService with its start
        // action. Unticking clears the pref and stops the service, which the shadow records as a
        // stopped service.
        tap(a, R.id.auto_login_checkbox);
        assertTrue(prefs.getBoolean("oreo_autologin", false));
        Intent started = shadowOf(app).getNextStartedService();
        assertEquals(ForeGroundService.class.getName(), started.getComponent().getClassName());
        assertEquals("com.bt.wispr.fgs.start", started.getAction());
        tap(a, R.id.auto_login_checkbox);
        assertFalse(prefs.getBoolean("oreo_autologin", true));
        assertEquals(ForeGroundService.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());

        // hotspots abroad (a home broadband user): ticking shows the terms, only Agree stores it
        tap(a, R.id.fon_international_checkbox);
        // Ticking does not store the choice. It only shows the terms panel, so the pref stays
        // false until Agree is pressed.
        assertTrue(a.findViewById(R.id.international_optin).isShown());
        assertFalse(prefs.getBoolean(a.getString(R.string.pref_fonInternational), false));
        png(a.getWindow().getDecorView(), "settings-abroad-terms");
        // Agree stores true and hides the panel. The next tick then unticks the box and stores
        // false without asking again.
        tap(a, R.id.international_agree_button);
        assertTrue(prefs.getBoolean(a.getString(R.string.pref_fonInternational), false));
        assertFalse(a.findViewById(R.id.international_optin).isShown());
        tap(a, R.id.fon_international_checkbox);
        assertFalse(prefs.getBoolean(a.getString(R.string.pref_fonInternational), true));
    }

    @Test
    public void rowsOpenUpdateDetailsAboutAndLicence() throws Exception {
        // This is a non-home user, for whom the abroad row is GONE.
        SharedPreferences prefs = signIn("wifiuser01", "secret1", false);
        DetailsActivity a = launch();
        // the config version a later config download stored
        prefs.edit().putInt(app.getString(R.string.dynamic_ssid_maj_version), 3)
                .putInt(app.getString(R.string.dynamic_ssid_min_version), 12).commit();
        menu(a, R.string.status_dropdown_settings);
        assertEquals(View.GONE, a.findViewById(R.id.fon_international_row).getVisibility());
        // The update page is prefilled with the stored username. Activating it here shows the
        // dialog saying the new details were not verified.
        tap(a, R.id.update_login_row);
        assertEquals("wifiuser01", text(a, R.id.emailAddressBox));
        tap(a, R.id.activateButton);
        assertEquals(a.getString(R.string.updated_creds_not_verified_message), message(dialog()));
        press(dialog(), DialogInterface.BUTTON_POSITIVE);
        // After that dialog, the settings page is opened again from the menu before the about row
        // is tapped.
        menu(a, R.string.status_dropdown_settings);
        tap(a, R.id.about_row);
        png(a.getWindow().getDecorView(), "about");
        assertEquals("App version 1.0", text(a, R.id.about_version));
        assertEquals("Config version 3.12", text(a, R.id.ssid_version));
        tap(a, R.id.software_license_row);
        png(a.getWindow().getDecorView(), "licence");
        // Only the start of the licence text is checked.
        assertTrue(text(a, R.id.licenseText).startsWith("Software licence agreement"));
    }

    @Test
    public void connectionProfileRowRemovesAskForLockOrOpensTheForm() throws Exception {
        // The keyguard is not secure by default, so the first tap takes the branch for a device
        // with no screen lock.
        signIn("wifiuser01", "secret1", false);
        DetailsActivity a = launch();
        menu(a, R.string.status_dropdown_settings);

        // no profile, no screen lock: the lock-screen advice, whose Settings button opens security settings
        tap(a, R.id.connection_profile_row);
        Dialog advice = dialog();
        assertEquals(a.getString(R.string.connection_profile_unlocked_device_body), message(advice));
        png(advice.getWindow().getDecorView(), "connection-profile-lock");
        // The negative button is the one that opens security settings, read back as the next
        // started activity.
        press(advice, DialogInterface.BUTTON_NEGATIVE);
        assertEquals(Settings.ACTION_SECURITY_SETTINGS, shadowOf(app).getNextStartedActivity().getAction());

        // a secure lock screen: the connection profile page
        shadowOf(app.getSystemService(KeyguardManager.class)).setIsKeyguardSecure(true);
        // With a secure keyguard and no profile network configured, the row opens the
        // connection-profile form, prefilled with the username.
        tap(a, R.id.connection_profile_row);
        png(a.getWindow().getDecorView(), "connection-profile");
        assertEquals(a.getString(R.string.connection_profile_label), text(a, R.id.header_label));
        assertEquals("wifiuser01", text(a, R.id.emailAddressBox));
        tap(a, R.id.activateButton);
        assertEquals(a.getString(R.string.updated_creds_not_verified_message), message(dialog()));
        press(dialog(), DialogInterface.BUTTON_POSITIVE);
        // The menu is reopened because the verification dialog left the settings page.
        menu(a, R.string.status_dropdown_settings);

        // a profile under a longer name counts as installed but the removal misses it: Wi-Fi settings
        WifiManager wifi = (WifiManager) app.getSystemService(Context.WIFI_SERVICE);
        WifiConfiguration other = new WifiConfiguration();
        // Android stores SSIDs in quotes, so the quotes are part of the value matched against the
        // profile's name.
        other.SSID = "\"BTWifi-X-5G\"";
        wifi.addNetwork(other);
        tap(a, R.id.connection_profile_row);
        // Confirming removal fails when only the longer-named network exists. The failure dialog's
        // positive button then opens Wi-Fi settings.
        press(dialog(), DialogInterface.BUTTON_POSITIVE);
        assertEquals(a.getString(R.string.connection_profile_delete_failed), message(dialog()));
        press(dialog(), DialogInterface.BUTTON_POSITIVE);
        assertEquals(Settings.ACTION_WIFI_SETTINGS, shadowOf(app).getNextStartedActivity().getAction());

        // the 802.1X profile itself: confirm removes it and returns to the status page
        WifiConfiguration profile = new WifiConfiguration();
        profile.SSID = "\"BTWifi-X\"";
        // Once the exact profile network is added, confirming removes it and leaves only the
        // longer-named network, so the count is 1.
        wifi.addNetwork(profile);
        tap(a, R.id.connection_profile_row);
        press(dialog(), DialogInterface.BUTTON_POSITIVE);
        assertEquals(1, wifi.getConfiguredNetworks().size());
        // The visible menu icon shows that the app is back on the status page.
        assertEquals(View.VISIBLE, a.findViewById(R.id.menu_icon_container).getVisibility());
    }

    @Test
    public void serviceAccountGetsTheResendRowWhichAsksForSms() throws Exception {
        // a service account as Splash's deep-link set-up leaves it: the stored WISPr pair and its service id
        signIn("", "", false).edit().putString(app.getString(R.string.smune), "c3RvcmVk").putString(app.getString(R.string.smpse), "c3RvcmVk")
                .putString("serviceID", "svc-0001").commit();
        // The service id and the two stored values set above mark this as a service account, for
        // which the resend row shows and the abroad row is hidden.
        DetailsActivity a = launch();
        menu(a, R.string.status_dropdown_settings);
        png(a.getWindow().getDecorView(), "settings-service-account");
        assertTrue(a.findViewById(R.id.resend_sms_row).isShown());
        assertEquals(View.GONE, a.findViewById(R.id.fon_international_row).getVisibility());
        // Without RECEIVE_SMS, the tap only requests that permission, which the shadow records as
        // a started activity carrying the permission names.
        tap(a, R.id.resend_sms_row);
        Intent ask = shadowOf(app).getNextStartedActivity();
        assertEquals("android.content.pm.action.REQUEST_PERMISSIONS", ask.getAction());
        assertArrayEquals(new String[]{android.Manifest.permission.RECEIVE_SMS},
                ask.getStringArrayExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES"));
        // granted: the probe passes and the trigger call names the stored WISPr user, which the
        // credential store reads back as "" here (no key), so the account API answers 31703
        shadowOf(app).grantPermissions(android.Manifest.permission.RECEIVE_SMS);
        // Once the permission is granted, the tap makes the account call. Its answer opens
        // ConsulateIncorrectDetailsPopUp, which is awaited as the next started activity and built
        // with AppRun.next.
        tap(a, R.id.resend_sms_row);
        AppRun.await(() -> shadowOf(app).peekNextStartedActivity() != null);
        Activity rejected = AppRun.next();
        png(rejected.getWindow().getDecorView(), "settings-resend-sms-rejected");
        assertTrue(rejected instanceof ConsulateIncorrectDetailsPopUp);
    }
}
