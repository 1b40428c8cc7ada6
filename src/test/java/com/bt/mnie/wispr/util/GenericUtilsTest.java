package com.bt.mnie.wispr.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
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
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowBuild;

import java.net.URLEncoder;
import java.util.HashMap;

@RunWith(RobolectricTestRunner.class)
public class GenericUtilsTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(app);

    @Test
    public void emailAndAccountTypeRules() {
        assertTrue(GenericUtils.isValidEmail("jo@home.example"));
        assertFalse(GenericUtils.isValidEmail("jo.home.example"));
        assertFalse(GenericUtils.isValidEmail(""));
        assertFalse(GenericUtils.isValidEmail(null));

        // home broadband e-mail accounts only: not business, not a bare Wi-Fi username
        assertTrue(GenericUtils.usernameEligibleForFONInternational("jo@home.example"));
        assertFalse(GenericUtils.usernameEligibleForFONInternational("Jo@BTConnect.com"));
        assertFalse(GenericUtils.usernameEligibleForFONInternational("wifi12345"));
        assertFalse(GenericUtils.usernameEligibleforDevApiCall(prefs, "jo@btconnect.com"));
        assertTrue(GenericUtils.usernameEligibleforDevApiCall(prefs, "jo@home.example"));
    }

    @Test
    public void storedUsernameDecidesTheContextForms() {
        assertFalse(GenericUtils.usernameEligibleForFONInternational(app));
        assertFalse(GenericUtils.usernameEligibleforDevApiCall(prefs, app));
        prefs.edit().putString(app.getString(R.string.pref_username), "jo@home.example").commit();
        assertTrue(GenericUtils.usernameEligibleForFONInternational(app));
        assertTrue(GenericUtils.usernameEligibleforDevApiCall(prefs, app));
        prefs.edit().putString(app.getString(R.string.pref_username), "jo@btconnect.com").commit();
        assertFalse(GenericUtils.usernameEligibleforDevApiCall(prefs, app));
    }

    @Test
    public void credentialsSetOnlyWithAWholePair() {
        prefs.edit().putString(app.getString(R.string.pref_username), "jo@home.example").commit();
        assertFalse(GenericUtils.areCredentialsSet(app));
        prefs.edit().putString(app.getString(R.string.pref_password), "secret").commit();
        assertTrue(GenericUtils.areCredentialsSet(app));
        prefs.edit().clear().putString("WisprUsername", "w1").putString("WisprPassword", "p1").commit();
        assertTrue(GenericUtils.areCredentialsSet(app));
    }

    @Test
    @Config(qualifiers = "large")
    public void largeScreenIsTablet() {
        assertTrue(GenericUtils.isTablet(app));
    }

    @Test
    public void deviceChecks() {
        assertFalse(GenericUtils.isTablet(app));

        assertTrue(GenericUtils.isNetworkAvailable(app));
        shadowOf(app.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
        assertFalse(GenericUtils.isNetworkAvailable(app));

        // a phone call needs both the telephony feature and an app that dials
        PackageManager pm = app.getPackageManager();
        ResolveInfo dialer = new ResolveInfo();
        dialer.activityInfo = new ActivityInfo();
        dialer.activityInfo.packageName = "dialer.example";
        dialer.activityInfo.name = "dialer.example.Dial";
        shadowOf(pm).setSystemFeature(PackageManager.FEATURE_TELEPHONY, false);
        shadowOf(pm).addResolveInfoForIntent(new Intent(Intent.ACTION_DIAL, Uri.parse("tel:")), dialer);
        assertFalse(GenericUtils.canMakePhoneCall(app));
        shadowOf(pm).setSystemFeature(PackageManager.FEATURE_TELEPHONY, true);
        assertTrue(GenericUtils.canMakePhoneCall(app));
        shadowOf(pm).removeResolveInfosForIntent(new Intent(Intent.ACTION_DIAL, Uri.parse("tel:")), "dialer.example");
        assertFalse(GenericUtils.canMakePhoneCall(app));
    }

    @Test
    public void deepLinkUrlDecodesToHttpOnly() throws Exception {
        String url = "https://www.provider.example/offer?a=1&b=2";
        assertEquals(url, GenericUtils.decrypt(link(url)));
        assertEquals("http://h.example/", GenericUtils.decrypt(link("http://h.example/")));
        assertNull(GenericUtils.decrypt(link("javascript:alert(1)")));
        assertNull(GenericUtils.decrypt(link("file:///sdcard/x.html")));
        assertNull(GenericUtils.decrypt("%%%not-base64"));
        assertNull(GenericUtils.decrypt(null));
    }

    private static String link(String url) throws Exception {
        return URLEncoder.encode(Base64.encodeToString(url.getBytes("UTF-8"), Base64.DEFAULT), "UTF-8");
    }

    @Test
    public void devApiFieldsStayPlainForWisprInfoHandlerToEscape() {
        ShadowBuild.setModel("Tab <S> & Co");
        HashMap<String, String> map = new HashMap<String, String>();
        assertSame(map, GenericUtils.constructHashMap(app, "jo@home.example", "p&w", map));
        assertEquals("jo@home.example", map.get("userName"));
        assertEquals("p&w", map.get("password"));
        // WisprInfoHandler escapes each value once as it writes the request
        assertEquals("Tab <S> & Co", map.get("model"));
        assertEquals("Tab <S> & Co", map.get("friendlyname"));
        assertEquals(app.getPackageName(), map.get("packageId"));
        for (String key : new String[]{"make", "deviceId", "version"}) {
            assertTrue(key, map.containsKey(key));
        }
    }
}
