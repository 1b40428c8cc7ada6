/*
 * Covers the international partner Wi-Fi opt-in screen, FONWelcome: agreeing stores true in the
 * fonInternational preference, disagreeing stores false, and both go on to SetupSuccessScreen. One
 * test seeds preferences and lets the launcher route to the screen after fetching the WiSPr pair.
 * The other starts the screen directly and checks that agreeing fills the stored country list and
 * that a later launch replaces the stored SSID list with the server's.
 */
package com.bt.mnie.welcomescreens;

import static com.bt.mnie.wispr.AppRun.*;
import static org.junit.Assert.*;

import android.app.Activity;
import android.content.Intent;
import android.widget.TextView;

import com.bt.mnie.wispr.R;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import playservices.ShadowGooglePlayServicesUtil;
import standin.server.StandInServer;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowGooglePlayServicesUtil.class)
public class FONWelcomeTest {

    @Rule
    public final StandInServer servers = StandInServer.all();

    @Test
    public void agreeAndDisagreeStoreTheChoice() {
        // a dev-API user signed in earlier, and the stored config lists 16 countries
        String pref = app().getString(R.string.pref_fonInternational);
        // commit writes before launch reads, so the launcher sees a returning, signed-in user.
        prefs().edit().putBoolean(app().getString(R.string.pref_first_launch), false)
                .putBoolean(app().getString(R.string.pref_btcust), true)
                .putString(app().getString(R.string.pref_username), "alice.green@home-mail.example")
                .putString(app().getString(R.string.pref_password), "Garden-42")
                .putString(app().getString(R.string.dynamic_country_list),
                        "France,Spain,Italy,Portugal,Germany,Belgium,Netherlands,Poland,Greece,Ireland,Austria,Sweden,Denmark,Norway,Finland,Malta")
                .commit();
        launch(null);
        // The launcher fetches the WiSPr pair before it routes on; waiting for it keeps next()
        // from running too early.
        await(() -> prefs().getString("WisprUsername", "").length() > 0);
        Activity fon = next();
        assertTrue(fon instanceof FONWelcome);
        String column2 = ((TextView) fon.findViewById(R.id.fon_international_availability_column2)).getText().toString();
        // With 16 countries, the second column is expected to run from the eighth, Poland, to the
        // fourteenth, Norway, each as a bullet line ending in a newline.
        assertTrue(column2.startsWith("\u2022 Poland\n") && column2.endsWith("\u2022 Norway\n"));
        fon.findViewById(R.id.international_welcome_agree_button).performClick();
        fon.findViewById(R.id.welcome_international_optin_button).performClick();
        // The false default means only a stored true passes.
        assertTrue(prefs().getBoolean(pref, false));
        assertEquals(SetupSuccessScreen.class.getName(), nextIntent().getComponent().getClassName());

        // Started directly, not through the launcher, to check the disagree path on its own.
        fon = start(new Intent(app(), FONWelcome.class));
        fon.findViewById(R.id.international_welcome_disagree_button).performClick();
        // The true default means only a stored false passes.
        assertFalse(prefs().getBoolean(pref, true));
        assertEquals(SetupSuccessScreen.class.getName(), nextIntent().getComponent().getClassName());
    }

    /** Agreeing fetches the partner SSIDs and countries into the stored lists; a newer SSID list keeps them. */
    @Test
    public void agreeingFetchesThePartnerListAndANewerListKeepsIt() {
        launch(null);
        Activity fon = start(new Intent(app(), FONWelcome.class));
        fon.findViewById(R.id.international_welcome_agree_button).performClick();
        fon.findViewById(R.id.welcome_international_optin_button).performClick();
        // The stored country list is expected to be replaced by the fetched codes, with a trailing
        // comma.
        await(() -> "FR,ES,PT,".equals(prefs().getString(app().getString(R.string.dynamic_country_list), null)));
        launch(null); // Splash stores the server's newer list (1.1)
        // The comparison is exact, trailing comma included, so the stored SSID list must match the
        // server's newer list in full.
        await(() -> prefs().getString(app().getString(R.string.dynamic_ssid_list), "").equals("BTWifi-X:8021X,BTWifi-with-FON:WISPR,"
                + "BTWi-fi:WISPR,BTWiFi:WISPR,BTOpenzone:WISPR,BTOpenzone-B:WISPR,FON_ZON_FREE_INTERNET:FON-WISPr,Partner-WiFi:FON-WISPr,"));
    }
}
