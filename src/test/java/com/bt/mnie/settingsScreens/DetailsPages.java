package com.bt.mnie.settingsScreens;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.bt.mnie.wispr.AppRun;
import com.bt.mnie.wispr.DetailsActivity;
import com.bt.mnie.wispr.R;
import com.bt.mnie.wispr.Splash;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;
import java.util.concurrent.TimeUnit;

/**
 * Test steps shared by the settings, help and other-apps tests: the prefs a sign-in leaves, the
 * launcher's route into DetailsActivity, its menu, taps, dialogs and a PNG of each page.
 */
public class DetailsPages {

    /**
     * The prefs LoginDelegate leaves when the credential store can't encrypt (the JVM has no such
     * key factory): a dev-API sign-in keeps the WISPr pair and the typed e-mail, any other the
     * typed pair. The saved app version is what the first launch stored.
     */
    public static SharedPreferences signIn(String username, String password, boolean devApi) throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(app);
        prefs.edit().putBoolean(app.getString(R.string.pref_first_launch), false)
                .putBoolean(app.getString(R.string.pref_btcust), true)
                .putBoolean("Login_Connection_Fail", false).putString("serviceID", "")
                .putString("Saved version of app", app.getPackageManager().getPackageInfo(app.getPackageName(), 0).versionName)
                .putString(app.getString(R.string.pref_username), username)
                .putString(app.getString(R.string.pref_password), devApi ? "" : password)
                .putString("WisprUsername", devApi ? "wispr-" + password : "")
                .putString("WisprPassword", devApi ? password : "").commit();
        return prefs;
    }

    /** Starts the launcher as Android does and opens the activity it routes to (DetailsActivity). */
    public static DetailsActivity launch() {
        Application app = RuntimeEnvironment.getApplication();
        AppRun.launch(null);
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        Intent next = shadowOf(app).getNextStartedActivity();
        assertNotNull(next);
        assertEquals(DetailsActivity.class.getName(), next.getComponent().getClassName());
        DetailsActivity activity = Robolectric.buildActivity(DetailsActivity.class, next).setup().get();
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        Dialog shown = ShadowDialog.getLatestDialog();
        if (shown != null) shown.dismiss();
        while (shadowOf(app).getNextStartedService() != null) ;
        // the user closes the location permission request the status page makes
        for (Intent started; (started = shadowOf(app).getNextStartedActivity()) != null; )
            if ("android.content.pm.action.REQUEST_PERMISSIONS".equals(started.getAction()))
                shadowOf(activity).receiveResult(started, Activity.RESULT_CANCELED, null);
        ShadowLooper.idleMainLooper();
        shown = ShadowDialog.getLatestDialog();
        if (shown != null) shown.dismiss();
        return activity;
    }

    /** Opens the status bar's menu and taps the item with this label. */
    public static void menu(Activity a, int label) {
        a.findViewById(R.id.menu_icon_container).performClick();
        ShadowLooper.idleMainLooper();
        ListView list = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.dropdown_list);
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (a.getString(label).equals(list.getAdapter().getItem(i))) {
                list.performItemClick(null, i, i);
                ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
                return;
            }
        }
        throw new AssertionError("no menu item " + a.getString(label));
    }

    public static void tap(Activity a, int id) {
        View view = a.findViewById(id);
        assertNotNull(a.getResources().getResourceEntryName(id), view);
        view.performClick();
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
    }

    public static void back(Activity a) {
        a.onBackPressed();
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
    }

    public static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /** The dialog on top, or null when none shows. */
    public static Dialog dialog() {
        Dialog d = ShadowDialog.getLatestDialog();
        return d != null && d.isShowing() ? d : null;
    }

    public static String message(Dialog d) {
        return shadowOf((AlertDialog) d).getMessage().toString();
    }

    public static void press(Dialog d, int button) {
        ((AlertDialog) d).getButton(button).performClick();
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
    }

    /** A PNG of the window under target/screens/, to look at. */
    public static void png(View view, String name) throws Exception {
        if (view.getWidth() == 0 || view.getHeight() == 0) return;
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        new File("target/screens").mkdirs();
        try (FileOutputStream out = new FileOutputStream("target/screens/" + name + ".png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }
}
