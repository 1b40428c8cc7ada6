package com.bt.mnie.wispr;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.os.SystemClock;
import android.telephony.TelephonyManager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

/** Runs the app as Android does for the tests: the launcher, the screens it starts, taps, dialogs. */
public final class AppRun {

    private AppRun() {
    }

    public static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    public static SharedPreferences prefs() {
        return PreferenceManager.getDefaultSharedPreferences(app());
    }

    /** The device's SIM: a UK operator (MCC 234) with that network code. */
    public static void sim(String mnc) {
        shadowOf(app().getSystemService(TelephonyManager.class)).setSimOperator("234" + mnc);
    }

    /** Starts the launcher activity with that link (or none) and lets Splash's 2 s pass. */
    public static Activity launch(String link) {
        if (app().getSystemService(TelephonyManager.class).getSimOperator().isEmpty()) {
            sim("15");
        }
        Intent intent = app().getPackageManager().getLaunchIntentForPackage(app().getPackageName());
        if (link != null) {
            intent = new Intent(Intent.ACTION_VIEW, android.net.Uri.parse(link)).setClassName(app(), Splash.class.getName());
        }
        Activity splash = start(intent);
        awaitVersionCheck(splash);
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
        return splash;
    }

    /** Splash routes on once its version check (on a thread of its own) has answered. */
    public static void awaitVersionCheck(Activity activity) {
        await(() -> !(activity instanceof Splash) || !Boolean.TRUE.equals(field(activity, "mVersionChecking")));
    }

    private static Object field(Object object, String name) {
        try {
            java.lang.reflect.Field field = object.getClass().getDeclaredField(name);
            field.setAccessible(true);
            return field.get(object);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    public static Activity start(Intent intent) {
        try {
            Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
            Activity activity = Robolectric.buildActivity(type, intent).setup().get();
            ShadowLooper.idleMainLooper();
            return activity;
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    /** The next activity the app started, or null; the system's permission request is skipped. */
    public static Intent nextIntent() {
        Intent intent = shadowOf(app()).getNextStartedActivity();
        while (intent != null && "android.content.pm.action.REQUEST_PERMISSIONS".equals(intent.getAction())) {
            intent = shadowOf(app()).getNextStartedActivity();
        }
        return intent;
    }

    /** Starts the next activity the app asked for; fails when there is none. */
    public static Activity next() {
        Intent intent = nextIntent();
        if (intent == null) {
            throw new AssertionError("no activity started");
        }
        return start(intent);
    }

    /** Runs the main looper, while background work (AsyncTask, RxJava) goes on, until done holds. */
    public static void await(BooleanSupplier done) {
        long end = System.currentTimeMillis() + 20000;
        while (!done.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out");
            }
            ShadowLooper.idleMainLooper(50, TimeUnit.MILLISECONDS);
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** A finger tap: a non-clickable view ignores it, as on a device. */
    public static void tap(View view) {
        long now = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 1, 1, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, 1, 1, 0));
        ShadowLooper.idleMainLooper();
    }

    /** The dialog on screen, or null. */
    public static Dialog dialog() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        return dialog != null && dialog.isShowing() ? dialog : null;
    }

    /** Title and message of the dialog on screen ("" when none). */
    public static String dialogText() {
        Dialog dialog = dialog();
        if (dialog == null) {
            return "";
        }
        TextView title = dialog.findViewById(app().getResources().getIdentifier("alertTitle", "id", "android"));
        if (title == null) {
            title = dialog.findViewById(androidx.appcompat.R.id.alertTitle);
        }
        TextView message = dialog.findViewById(android.R.id.message);
        return (title == null || title.getText().length() == 0 ? "" : title.getText() + "|") + (message == null ? "" : message.getText());
    }

    /** Presses a dialog button (AlertDialog.BUTTON_POSITIVE, ...). */
    public static void press(int which) {
        Dialog dialog = dialog();
        if (dialog instanceof AlertDialog) {
            ((AlertDialog) dialog).getButton(which).performClick();
        } else {
            ((androidx.appcompat.app.AlertDialog) dialog).getButton(which).performClick();
        }
        ShadowLooper.idleMainLooper();
    }
}
