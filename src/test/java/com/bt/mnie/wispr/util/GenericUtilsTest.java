/*
 * Exercises static helpers of GenericUtils against the Robolectric application and its default
 * shared preferences. It covers e-mail and username eligibility, whether stored credentials exist,
 * device and network checks, decoding of deep-link URLs and the field map for the device API call.
 * Several checks write to the preferences and then call the Context forms of the same helpers, so
 * the order of writes within a test decides each expected value.
 */
package com.bt.mnie.wispr.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.util.Base64;

import com.bt.mnie.wispr.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBuild;

import java.net.URLEncoder;
import java.util.HashMap;

@RunWith(RobolectricTestRunner.class)
public class GenericUtilsTest {

    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * These are the preferences the Context-based helpers read, so the writes below change their
     * answers.
     */
    private final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(app);

    @Test
    public void emailAndAccountTypeRules() {
        assertTrue(GenericUtils.isValidEmail("jo@home.example"));
        assertFalse(GenericUtils.isValidEmail("jo.home.example"));
        // null is answered with false instead of an exception.
        assertFalse(GenericUtils.isValidEmail(null));
        // home broadband e-mail accounts only: not business, not a bare Wi-Fi username
        assertTrue(GenericUtils.usernameEligibleForFONInternational("jo@home.example"));
        // The business domain is refused even when written in mixed case.
        assertFalse(GenericUtils.usernameEligibleForFONInternational("Jo@BTConnect.com"));
        assertFalse(GenericUtils.usernameEligibleforDevApiCall(prefs, "wifi12345"));

        // the Context forms read the stored username
        assertFalse(GenericUtils.usernameEligibleForFONInternational(app));
        prefs.edit().putString(app.getString(R.string.pref_username), "jo@home.example").commit();
        assertTrue(GenericUtils.usernameEligibleForFONInternational(app));
        assertTrue(GenericUtils.usernameEligibleforDevApiCall(prefs, app));
        prefs.edit().putString(app.getString(R.string.pref_username), "jo@btconnect.com").commit();
        assertFalse(GenericUtils.usernameEligibleforDevApiCall(prefs, app));

        // credentials count only as a whole pair
        assertFalse(GenericUtils.areCredentialsSet(app));
        prefs.edit().putString(app.getString(R.string.pref_password), "secret").commit();
        // The username stored earlier plus this password form a complete pair.
        assertTrue(GenericUtils.areCredentialsSet(app));
        // After the clear, the separate WisprUsername and WisprPassword keys also count as a
        // complete pair.
        prefs.edit().clear().putString("WisprUsername", "w1").putString("WisprPassword", "p1").commit();
        assertTrue(GenericUtils.areCredentialsSet(app));
    }

    @Test
    public void deviceChecks() {
        assertFalse(GenericUtils.isTablet(app));
        // Adding the large screen qualifier turns the answer to true.
        RuntimeEnvironment.setQualifiers("+large");
        assertTrue(GenericUtils.isTablet(app));

        assertTrue(GenericUtils.isNetworkAvailable(app));
        // When there is no active network info, the helper reports no network.
        shadowOf(app.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
        assertFalse(GenericUtils.isNetworkAvailable(app));

        // a phone call needs both the telephony feature and an app that dials
        PackageManager pm = app.getPackageManager();
        Intent dial = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:"));
        ResolveInfo dialer = new ResolveInfo();
        dialer.activityInfo = new ActivityInfo();
        dialer.activityInfo.packageName = "dialer.example";
        // A dialer resolves for the dial intent but telephony is off, so the answer is false;
        // switching only the feature on turns it to true.
        shadowOf(pm).setSystemFeature(PackageManager.FEATURE_TELEPHONY, false);
        shadowOf(pm).addResolveInfoForIntent(dial, dialer);
        assertFalse(GenericUtils.canMakePhoneCall(app));
        shadowOf(pm).setSystemFeature(PackageManager.FEATURE_TELEPHONY, true);
        assertTrue(GenericUtils.canMakePhoneCall(app));
    }

    @Test
    public void deepLinkUrlDecodesToHttpOnly() throws Exception {
        String url = "https://www.provider.example/offer?a=1&b=2";
        // An https URL with a query string comes back unchanged.
        assertEquals(url, GenericUtils.decrypt(link(url)));
        assertEquals("http://h.example/", GenericUtils.decrypt(link("http://h.example/")));
        // The file scheme decodes to null, because only http and https pass.
        assertNull(GenericUtils.decrypt(link("file:///sdcard/x.html")));
        // Input that is not valid Base64 gives null instead of an exception.
        assertNull(GenericUtils.decrypt("%%%not-base64"));
        assertNull(GenericUtils.decrypt(null));
    }

    /**
     * Builds a link parameter in the form decrypt accepts: the URL's UTF-8 bytes are
     * Base64-encoded with DEFAULT flags, which end in a line break, and the result is URL-encoded,
     * so characters such as = and that line break are percent-encoded.
     */
    private static String link(String url) throws Exception {
        return URLEncoder.encode(Base64.encodeToString(url.getBytes("UTF-8"), Base64.DEFAULT), "UTF-8");
    }

    @Test
    public void devApiFieldsStayPlainForWisprInfoHandlerToEscape() {
        // A model name containing <, > and & shows that constructHashMap passes values through
        // raw, just as the password p&w stays unescaped.
        ShadowBuild.setModel("Tab <S> & Co");
        HashMap<String, String> map = GenericUtils.constructHashMap(app, "jo@home.example", "p&w", null);
        assertEquals("p&w", map.get("password"));
        assertEquals("Tab <S> & Co", map.get("model"));
        assertEquals(app.getPackageName(), map.get("packageId"));
        // Only the presence of these keys is checked, not their values.
        assertTrue(map.keySet().containsAll(java.util.Arrays.asList("userName", "make", "deviceId", "version")));
    }
}
