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

/** DetailsActivity reached from the launcher with stored credentials (issue 6, jobs 1 and 3-6). */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowGooglePlayServicesUtil.class, qualifiers = "w360dp-h640dp-hdpi")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class DetailsActivityTest {

    static SharedPreferences prefs() {
        return PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
    }

    /**
     * Stores the credentials as sign-in leaves them when encryption fails (LoginDelegate.saveSettings),
     * starts the launcher and returns DetailsActivity, opened with the intent Splash sent.
     */
    static ActivityController<DetailsActivity> open(String username, String password) {
        Application app = RuntimeEnvironment.getApplication();
        prefs().edit().putBoolean(app.getString(R.string.pref_first_launch), false)
                .putBoolean(app.getString(R.string.pref_btcust), true).putString("serviceID", prefs().getString("serviceID", ""))
                .putString(app.getString(R.string.pref_username), username)
                .putString(app.getString(R.string.pref_password), password).commit();
        Robolectric.buildActivity(Splash.class, app.getPackageManager().getLaunchIntentForPackage(app.getPackageName())).setup();
        ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);
        Intent next = shadowOf(app).getNextStartedActivity();
        assertEquals(DetailsActivity.class.getName(), next.getComponent().getClassName());
        ActivityController<DetailsActivity> c = Robolectric.buildActivity(DetailsActivity.class, next).setup();
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        return c;
    }

    static void accept(Dialog d) {
        ((AlertDialog) d).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
    }

    static Object field(Object o, String name) throws Exception {
        Field f = DetailsActivity.class.getDeclaredField(name);
        f.setAccessible(true);
        return f.get(o);
    }

    static ListView menu(DetailsActivity a) throws Exception {
        a.findViewById(R.id.menu_icon_container).performClick();
        PopupWindow menu = (PopupWindow) field(a, "mDropdownMenu");
        assertTrue(menu.isShowing());
        return menu.getContentView().findViewById(R.id.dropdown_list);
    }

    static void png(Activity a, String name) throws Exception {
        png(a.getWindow().getDecorView(), name);
    }

    static void png(View v, String name) throws Exception {
        Bitmap b = Bitmap.createBitmap(v.getWidth(), v.getHeight(), Bitmap.Config.ARGB_8888);
        v.draw(new Canvas(b));
        new File("target/screens").mkdirs();
        try (FileOutputStream out = new FileOutputStream("target/screens/" + name + ".png")) {
            b.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }

    @Test
    public void phoneOpensWalksBackAndRestoresTheFaqAnswer() throws Exception {
        ActivityController<DetailsActivity> c = open("wifiuser01", "secret1");
        DetailsActivity a = c.get();
        png(a, "6-1-phone");
        ViewPager pager = a.findViewById(R.id.fragment_pager);
        assertFalse(GenericUtils.isTablet(a));
        assertEquals(13, pager.getAdapter().getCount());
        assertEquals(DetailsActivity.FragmentRequester.STATUS_FRAGMENT, pager.getCurrentItem());
        assertEquals(View.VISIBLE, a.findViewById(R.id.status_selected_indicator).getVisibility());
        // a Wi-Fi subscription user gets settings and help only; help opens page 3
        ListView items = menu(a);
        assertEquals(2, items.getCount());
        items.performItemClick(null, 1, 1);
        assertEquals(DetailsActivity.FragmentRequester.HELP_FRAGMENT, pager.getCurrentItem());
        assertEquals(View.VISIBLE, a.findViewById(R.id.back_icon_container).getVisibility());
        Bundle qa = new Bundle();
        qa.putString(DetailsActivity.FragmentRequester.QUESTION_FLAG, "Q");
        qa.putString(DetailsActivity.FragmentRequester.ANSWER_FLAG, "A");
        ((DetailsActivity.FragmentRequester) field(a, "fragmentRequester")).requestFragment(DetailsActivity.FragmentRequester.FAQ_ANSWER_FRAGMENT, qa);
        ShadowLooper.idleMainLooper();
        // re-created on the FAQ answer: it comes back on that page, then back walks to status and closes
        c.recreate();
        ShadowLooper.idleMainLooper();
        a = c.get();
        assertEquals(DetailsActivity.FragmentRequester.FAQ_ANSWER_FRAGMENT, ((ViewPager) a.findViewById(R.id.fragment_pager)).getCurrentItem());
        a.onBackPressed();
        assertEquals(DetailsActivity.FragmentRequester.STATUS_FRAGMENT, ((ViewPager) a.findViewById(R.id.fragment_pager)).getCurrentItem());
        assertFalse(a.isFinishing());
        a.onBackPressed();
        assertTrue(a.isFinishing());
    }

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
}
