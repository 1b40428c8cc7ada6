/*
 * Tests DetailsActivity under Robolectric. Each test seeds the default shared preferences with
 * stored credentials and starts the app through AppRun.launch, which must hand over an intent for
 * DetailsActivity. Together the tests cover phone pager navigation across a recreate, the tablet's
 * fragment containers, the overflow menu for each user type, the contextual help topic, the rating
 * prompt counter, and the startup checks of saved Wi-Fi networks. Tests share state only through
 * the default preferences and Robolectric's shadow application, which records started activities,
 * services and dialogs. The open helper must run before any other helper, because the others
 * expect a set-up activity.
 */
package com.bt.mnie.wispr;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.bt.mnie.helpScreens.ContextualHelpDialog;
import com.bt.mnie.wispr.util.GenericUtils;
import com.peltario.oreo.ForeGroundService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.util.concurrent.TimeUnit;

import playservices.ShadowGooglePlayServicesUtil;

/** DetailsActivity reached from the launcher with stored credentials. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowGooglePlayServicesUtil.class, qualifiers = "w360dp-h640dp-hdpi")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class DetailsActivityTest {

    /**
     * Both the tests and the code under test read and write these preferences, so a value seeded
     * here is exactly what the activity sees.
     */
    static SharedPreferences prefs() {
        return PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
    }

    /**
     * Stores the credentials as sign-in leaves them when encryption fails (LoginDelegate.saveSettings),
     * starts the launcher and returns DetailsActivity, opened with the intent Splash sent.
     */
    static ActivityController<DetailsActivity> open(String username, String password) {
        Application app = RuntimeEnvironment.getApplication();
        // commit() writes synchronously, so the launcher reads these values. serviceID is
        // rewritten with its current value, or with an empty string if it was absent. The username
        // and password are stored as plain strings.
        prefs().edit().putBoolean(app.getString(R.string.pref_first_launch), false)
                .putBoolean(app.getString(R.string.pref_btcust), true).putString("serviceID", prefs().getString("serviceID", ""))
                .putString(app.getString(R.string.pref_username), username)
                .putString(app.getString(R.string.pref_password), password).commit();
        // The assertion below fails if the launcher's next started activity is anything other than
        // DetailsActivity.
        AppRun.launch(null);
        // This advances the main looper one second of device time, so delayed launcher work has
        // run before the started intent is read.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        Intent next = shadowOf(app).getNextStartedActivity();
        assertEquals(DetailsActivity.class.getName(), next.getComponent().getClassName());
        // setup() drives create, start, postCreate, resume and visible. The intent the launcher
        // sent is passed in, so its extras reach the activity.
        ActivityController<DetailsActivity> c = Robolectric.buildActivity(DetailsActivity.class, next).setup();
        // Work the activity posted during setup, such as startup dialogs, runs here before the
        // controller is returned.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        return c;
    }

    /**
     * The cast throws ClassCastException if the dialog is not an AlertDialog. Idling afterwards
     * lets work posted by the click handler finish before the caller asserts.
     */
    static void accept(Dialog d) {
        ((AlertDialog) d).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
    }

    /**
     * The lookup is on DetailsActivity's own declared fields only, so an inherited field throws
     * NoSuchFieldException and o must be a DetailsActivity.
     */
    static Object field(Object o, String name) throws Exception {
        Field f = DetailsActivity.class.getDeclaredField(name);
        f.setAccessible(true);
        return f.get(o);
    }

    /**
     * Each call clicks the icon and reopens the popup, which is why tests call menu(a) again
     * before every item click. It fails at once if mDropdownMenu is not showing.
     */
    static ListView menu(DetailsActivity a) throws Exception {
        a.findViewById(R.id.menu_icon_container).performClick();
        PopupWindow menu = (PopupWindow) field(a, "mDropdownMenu");
        assertTrue(menu.isShowing());
        return menu.getContentView().findViewById(R.id.dropdown_list);
    }

    static void png(Activity a, String name) throws Exception {
        png(a.getWindow().getDecorView(), name);
    }

    /**
     * A dialog's decor view can still have zero width here. It is then measured at most 540 by 960
     * pixels and laid out at the origin. Without that, Bitmap.createBitmap would throw on a zero
     * size.
     */
    static void png(View v, String name) throws Exception {
        ShadowLooper.idleMainLooper();
        if (v.getWidth() == 0) {
            v.measure(View.MeasureSpec.makeMeasureSpec(540, View.MeasureSpec.AT_MOST), View.MeasureSpec.makeMeasureSpec(960, View.MeasureSpec.AT_MOST));
            v.layout(0, 0, v.getMeasuredWidth(), v.getMeasuredHeight());
        }
        Bitmap b = Bitmap.createBitmap(v.getWidth(), v.getHeight(), Bitmap.Config.ARGB_8888);
        v.draw(new Canvas(b));
        // Files go under target/screens relative to the working directory. mkdirs() is a no-op
        // when the folder exists, and a file of the same name is overwritten.
        new File("target/screens").mkdirs();
        try (FileOutputStream out = new FileOutputStream("target/screens/" + name + ".png")) {
            b.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }

    /**
     * This runs with the class's default w360dp qualifiers, so the activity takes the phone layout
     * with a ViewPager.
     */
    @Test
    public void phoneOpensWalksBackAndRestoresTheFaqAnswer() throws Exception {
        ActivityController<DetailsActivity> c = open("wifiuser01", "secret1");
        DetailsActivity a = c.get();
        png(a, "6-1-phone");
        ViewPager pager = a.findViewById(R.id.fragment_pager);
        assertFalse(GenericUtils.isTablet(a));
        // Thirteen pages exist, but the assertions use only those named in FragmentRequester.
        assertEquals(13, pager.getAdapter().getCount());
        assertEquals(DetailsActivity.FragmentRequester.STATUS_FRAGMENT, pager.getCurrentItem());
        assertEquals(View.VISIBLE, a.findViewById(R.id.status_selected_indicator).getVisibility());
        // a Wi-Fi subscription user gets settings and help only; help opens page 3
        ListView items = menu(a);
        // This user gets two entries. Position 1 is help, which the next assertion confirms by the
        // pager page.
        assertEquals(2, items.getCount());
        items.performItemClick(null, 1, 1);
        assertEquals(DetailsActivity.FragmentRequester.HELP_FRAGMENT, pager.getCurrentItem());
        assertEquals(View.VISIBLE, a.findViewById(R.id.back_icon_container).getVisibility());
        Bundle qa = new Bundle();
        qa.putString(DetailsActivity.FragmentRequester.QUESTION_FLAG, "Q");
        qa.putString(DetailsActivity.FragmentRequester.ANSWER_FLAG, "A");
        ((DetailsActivity.FragmentRequester) field(a, "fragmentRequester")).requestFragment(DetailsActivity.FragmentRequester.FAQ_ANSWER_FRAGMENT, qa);
        ShadowLooper.idleMainLooper();
        // re-created on the FAQ answer: it comes back with its text on that page, then back walks to status and closes
        c.recreate();
        ShadowLooper.idleMainLooper();
        a = c.get();
        png(a, "6-1-phone-recreated");
        assertEquals(DetailsActivity.FragmentRequester.FAQ_ANSWER_FRAGMENT, ((ViewPager) a.findViewById(R.id.fragment_pager)).getCurrentItem());
        assertEquals("Q", ((TextView) a.findViewById(R.id.faq_question_text)).getText().toString());
        // The first back press returns to status without finishing. Only the second, from status,
        // finishes the activity.
        a.onBackPressed();
        assertEquals(DetailsActivity.FragmentRequester.STATUS_FRAGMENT, ((ViewPager) a.findViewById(R.id.fragment_pager)).getCurrentItem());
        assertFalse(a.isFinishing());
        a.onBackPressed();
        assertTrue(a.isFinishing());
        c.pause().stop().destroy();
    }

    /**
     * The large qualifier makes GenericUtils.isTablet true, so the status, map and nearest-hotspot
     * fragments sit in their own containers at once.
     */
    @Test
    @Config(qualifiers = "large")
    public void tabletFillsContainersAndHelpFollowsTheConnection() throws Exception {
        DetailsActivity a = open("wifiuser01", "secret1").get();
        png(a, "6-1-tablet");
        assertTrue(GenericUtils.isTablet(a));
        assertTrue(a.getSupportFragmentManager().findFragmentById(R.id.statusFragment) instanceof StatusFragment);
        assertNotNull(a.getSupportFragmentManager().findFragmentById(R.id.map));
        assertTrue(a.getSupportFragmentManager().findFragmentById(R.id.hotspotFragment) instanceof MapNearestHotspotFragment);
        a.findViewById(R.id.help_icon_container).performClick();
        ContextualHelpDialog help = (ContextualHelpDialog) ShadowDialog.getLatestDialog();
        assertEquals("Using Maps", ((TextView) help.findViewById(R.id.contextual_help_title)).getText().toString());
        // the location-settings answer reaches the tablet's status panel (no pager there)
        java.lang.reflect.Method result = DetailsActivity.class.getDeclaredMethod("onActivityResult", int.class, int.class, Intent.class);
        result.setAccessible(true);
        result.invoke(a, 17, Activity.RESULT_OK, null);
    }

    @Test
    @Config(qualifiers = "large")
    public void overflowMenuOffersWhatTheUserTypeAllows() throws Exception {
        // The stored version is set to the installed versionName before launch.
        Application app = RuntimeEnvironment.getApplication();
        // a home broadband user as sign-in leaves one whose hotspot login came from the account API
        prefs().edit().putString("WisprUsername", "w1").putString("WisprPassword", "p1")
                .putString("Saved version of app", app.getPackageManager().getPackageInfo(app.getPackageName(), 0).versionName).commit();
        // This user has an address-style username and an empty password, and gets four menu
        // entries where the subscription user above gets two.
        DetailsActivity a = open("someone@home.example", "").get();
        ListView items = menu(a);
        png(items.getRootView(), "6-3-menu");
        assertEquals(4, items.getCount());
        // Position 0 starts an ACTION_VIEW intent for the browser. Position 1 shows a dialog.
        // Position 2 swaps the settings fragment into webViewFragment and changes the header text.
        items.performItemClick(null, 0, 0);
        Intent browser = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertTrue(browser.getDataString().startsWith("https://www.provider.example/"));
        menu(a).performItemClick(null, 1, 1);
        Dialog moreApps = ShadowDialog.getLatestDialog();
        assertTrue(moreApps.isShowing());
        png(moreApps.getWindow().getDecorView(), "6-3-more-apps");
        // The more-apps dialog is dismissed so that menu(a) can open the popup again.
        moreApps.dismiss();
        menu(a).performItemClick(null, 2, 2);
        ShadowLooper.idleMainLooper();
        assertEquals(a.getString(R.string.settings_label), ((TextView) a.findViewById(R.id.header)).getText().toString());
        assertTrue(a.getSupportFragmentManager().findFragmentById(R.id.webViewFragment) instanceof com.bt.mnie.settingsScreens.SettingsFragment);
    }

    @Test
    public void helpIconShowsTheTopicOfThePage() throws Exception {
        DetailsActivity a = open("wifiuser01", "secret1").get();
        // Startup leaves a dialog showing. Accepting it lets the test reach the status page's help
        // icon.
        accept(ShadowDialog.getLatestDialog());
        View help = a.findViewById(R.id.help_icon_container);
        // The icon is INVISIBLE, not GONE, so it keeps its place in the header.
        assertEquals(View.INVISIBLE, help.getVisibility());
        // a credentials error shows the icon on the status page
        StatusFragmentTest.send("THREE_CREDENTIALS_ERROR");
        ShadowDialog.getLatestDialog().dismiss();
        assertEquals(View.VISIBLE, help.getVisibility());
        help.performClick();
        ContextualHelpDialog dialog = (ContextualHelpDialog) ShadowDialog.getLatestDialog();
        png(dialog.getWindow().getDecorView(), "6-4-help");
        assertEquals("Problems logging into hotspots", ((TextView) dialog.findViewById(R.id.contextual_help_title)).getText().toString());
        assertTrue(((android.view.ViewGroup) dialog.findViewById(R.id.contextual_help_content)).getChildCount() > 0);
        dialog.dismiss();
        // After switching to the hotspot page, the same icon opens the maps topic. The help topic
        // follows the page on show, not the page at startup.
        a.findViewById(R.id.hotspot_icon_container).performClick();
        help.performClick();
        assertEquals("Using Maps", ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.contextual_help_title)).getText().toString());
    }

    /**
     * This returns the first dialog, in the order they were shown, that is a showing AlertDialog
     * titled with the app name, or null if there is none. String.valueOf turns a null title into
     * "null", so an untitled dialog never matches.
     */
    static AlertDialog feedback(Activity a) {
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            if (d.isShowing() && d instanceof AlertDialog && a.getString(R.string.app_name).equals(String.valueOf(shadowOf((AlertDialog) d).getTitle()))) return (AlertDialog) d;
        }
        return null;
    }

    /**
     * A missing key reads as 0.
     */
    static int launches() {
        return prefs().getInt("applaunch_count", 0);
    }

    /**
     * Trace: seeded at 9, the first start leaves 10 and shows no prompt. The recreate that then
     * reads 10 shows it. Later and No each reset the count to 0. Rating stores -1000, and a
     * further start neither prompts nor changes that value.
     */
    @Test
    public void ratingPromptEveryTenthStartWithItsThreeChoices() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        prefs().edit().putInt("applaunch_count", 9).commit();
        ActivityController<DetailsActivity> c = open("wifiuser01", "secret1");
        assertNull(feedback(c.get()));
        assertEquals(10, launches());
        // 10th: later (the e-mail choice) resets the count and writes to the feedback address
        c.recreate();
        AlertDialog d = feedback(c.get());
        png(d.getWindow().getDecorView(), "6-5-rating");
        d.getButton(AlertDialog.BUTTON_NEUTRAL).performClick();
        ShadowLooper.idleMainLooper();
        // The started activity wraps the mail intent in EXTRA_INTENT, so the mailto data and
        // recipient are read from that inner intent.
        Intent mail = shadowOf(app).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("mailto:", mail.getDataString());
        assertEquals(app.getString(R.string.feedback_email_live), mail.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
        assertEquals(0, launches());
        // The count is set straight to 20 and then 30, so each recreate starts at a count that
        // shows the prompt.
        prefs().edit().putInt("applaunch_count", 20).commit();
        c.recreate();
        feedback(c.get()).getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals(0, launches());
        // rating opens the store page and the prompt never comes back
        prefs().edit().putInt("applaunch_count", 30).commit();
        c.recreate();
        feedback(c.get()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals("market://details?id=" + app.getPackageName(), shadowOf(app).getNextStartedActivity().getDataString());
        c.recreate();
        assertNull(feedback(c.get()));
        // The recreate above left -1000 unchanged, so no start counts past a rating.
        assertEquals(-1000, launches());
    }

    /**
     * Two saved networks are seeded. The first is added with its SSID unquoted. The second cannot
     * be updated, because update permission is denied for the network id that addNetwork returned.
     */
    @Test
    @Config(shadows = standin.android.ShadowWifiManagerForeignNetworks.class)
    public void startupChecksRepairHotspotSsidsAndStartAutoLogin() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        WifiManager wifi = app.getSystemService(WifiManager.class);
        WifiConfiguration broken = new WifiConfiguration();
        broken.SSID = "BTWiFi-with-FON";
        wifi.addNetwork(broken);
        WifiConfiguration locked = new WifiConfiguration();
        locked.SSID = "BTOpenzone";
        shadowOf(wifi).setUpdateNetworkPermission(wifi.addNetwork(locked), false);
        DetailsActivity a = open("wifiuser01", "secret1").get();
        // the Android 8+ disclaimer: auto-login chosen, the foreground service starts, the SSIDs are checked
        AlertDialog disclaimer = (AlertDialog) ShadowDialog.getLatestDialog();
        png(disclaimer.getWindow().getDecorView(), "6-6-disclaimer");
        ((CheckBox) disclaimer.findViewById(R.id.oreo_auto_login_cb)).setChecked(true);
        accept(disclaimer);
        assertTrue(prefs().getBoolean(DetailsActivity.PREF_OREO_AUTOLOGIN, false));
        // Other services can be started first, so the loop skips them until ForeGroundService. If
        // none was started, service ends null and the next line throws.
        Intent service = shadowOf(app).getNextStartedService();
        while (service != null && !ForeGroundService.class.getName().equals(service.getComponent().getClassName())) service = shadowOf(app).getNextStartedService();
        assertEquals("com.bt.wispr.fgs.start", service.getAction());
        // Index 0 is the first network added. Its SSID is now wrapped in quotes, which shows it
        // was repaired.
        assertEquals("\"BTWiFi-with-FON\"", wifi.getConfiguredNetworks().get(0).SSID);
        // the network the device would not let the app fix is named (the repaired one is not)
        png(AppRun.dialog().getWindow().getDecorView(), "15-2-fix-networks");
        // The prompt lists only the network whose update was refused, not the repaired one.
        assertEquals("Wi-Fi networks need fixing|These saved Wi-Fi networks have settings that stop automatic login:\nBTOpenzone\nFix them now?", AppRun.dialogText());
        // the live engine log opens in development builds only; its log follows the engine
        assertFalse(com.synevio.engine.BuildConfig.IS_DEV);
        shadowOf(wifi).setDhcpInfo(new android.net.DhcpInfo());
        // LoggerActivity is built directly here even though the build is not a development one.
        // The check is that an EngineLogger line, formatted with %d, ends up at the end of its
        // text view.
        com.peltario.LoggerActivity logger = Robolectric.buildActivity(com.peltario.LoggerActivity.class).setup().get();
        com.bt.engine.utils.EngineLogger.d("Test", "portal replied %d", 50);
        ShadowLooper.idleMainLooper();
        assertTrue(((TextView) logger.findViewById(R.id.logger_text_view)).getText().toString().endsWith("portal replied 50"));
    }
}
