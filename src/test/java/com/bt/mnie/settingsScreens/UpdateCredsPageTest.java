/*
 * Exercises the settings page for changing the saved log-in details, reached in DetailsActivity
 * through sign-in, the settings menu and the update-login row, with the servers rule in force for
 * each test. Each test opens the page with open, types details with type, then checks what follows
 * in the default shared preferences, the started login service and the dialog on screen. activate
 * and errorTitle both dismiss any showing dialog first, so the dialog read afterwards answers this
 * step. activate waits for the network answer, while errorTitle hands a built WisprInfo straight
 * to the page's download callback.
 */
package com.bt.mnie.settingsScreens;

import static com.bt.mnie.settingsScreens.DetailsPages.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.LinearLayout;

import androidx.fragment.app.Fragment;

import com.bt.mnie.helpScreens.ContextualHelpDialog;
import com.bt.mnie.welcomescreens.SelectUserGroupActivity;
import com.bt.mnie.welcomescreens.TR_more_info;
import com.bt.mnie.welcomescreens.WisprInfo;
import com.bt.mnie.wispr.AppRun;
import com.bt.mnie.wispr.DetailsActivity;
import com.bt.mnie.wispr.R;
import com.bt.mnie.wispr.WisprLoginManager;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

import playservices.ShadowGooglePlayServicesUtil;
import standin.server.StandInServer;

/** Update log-in details (page 9), reached from the launcher through settings. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowGooglePlayServicesUtil.class, qualifiers = "w360dp-h640dp-hdpi")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class UpdateCredsPageTest {

    /**
     * JUnit runs this rule around every test, so all servers from StandInServer.all() are in place
     * before open signs in.
     */
    @Rule
    public final StandInServer servers = StandInServer.all();

    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * The order matters: sign in first, then launch, then the settings menu entry, then the row,
     * so the page is reached the way a user reaches it; devApi is passed through to signIn
     * unchanged.
     */
    private DetailsActivity open(String username, String password, boolean devApi) throws Exception {
        signIn(username, password, devApi);
        DetailsActivity a = launch();
        menu(a, R.string.status_dropdown_settings);
        tap(a, R.id.update_login_row);
        return a;
    }

    /**
     * Sets both boxes in turn; the clickable checks on Activate that follow show that typing here
     * updates the button's state.
     */
    private static void type(DetailsActivity a, String username, String password) {
        ((EditText) a.findViewById(R.id.emailAddressBox)).setText(username);
        ((EditText) a.findViewById(R.id.passwordBox)).setText(password);
    }

    @Test
    public void savesNewDetailsStartsALoginAndReturns() throws Exception {
        DetailsActivity a = open("wifiuser01", "secret1", false);
        View activate = a.findViewById(R.id.activateButton);
        assertTrue(activate.isClickable());
        // the mistake: an empty password disables Activate, and Done reports it
        type(a, "wifiuser02", "");
        assertFalse(activate.isClickable());
        ((EditText) a.findViewById(R.id.passwordBox)).onEditorAction(EditorInfo.IME_ACTION_DONE);
        ShadowLooper.idleMainLooper();
        Dialog mistake = dialog();
        assertEquals(a.getString(R.string.setup_passwordError), message(mistake));
        png(a.getWindow().getDecorView(), "update-details-empty-password");
        // Dismissed so the next dialog() call finds the save dialog, not this one.
        mistake.dismiss();

        type(a, "wifiuser02", "secret2");
        assertTrue(activate.isClickable());
        tap(a, R.id.activateButton);
        SharedPreferences prefs = android.preference.PreferenceManager.getDefaultSharedPreferences(app);
        assertEquals("wifiuser02", prefs.getString(a.getString(R.string.pref_username), ""));
        assertEquals("secret2", prefs.getString(a.getString(R.string.pref_password), ""));
        Intent login = shadowOf(app).getNextStartedService();
        assertEquals(WisprLoginManager.class.getName(), login.getComponent().getClassName());
        assertEquals("com.bt.mnie.wispr.LOGIN", login.getAction());
        // getIntExtra falls back to 0, so a login intent without StartupType fails here instead of
        // matching 3.
        assertEquals(3, login.getIntExtra("StartupType", 0));
        Dialog saved = dialog();
        png(saved.getWindow().getDecorView(), "update-details-saved");
        assertEquals(a.getString(R.string.updated_creds_not_verified_message), message(saved));
        // Accepting the save dialog is expected to leave the page, with the menu icon visible
        // again.
        press(saved, DialogInterface.BUTTON_POSITIVE);
        assertEquals(View.VISIBLE, a.findViewById(R.id.menu_icon_container).getVisibility());
    }

    @Test
    public void devApiCheckStoresTheWisprPairAndStartsALogin() throws Exception {
        DetailsActivity a = open("jo@home.example", "pw1", true);
        assertEquals("Log-in details updated", activate(a, "alice.green@home-mail.example", "Garden-42"));
        png(dialog().getWindow().getDecorView(), "update-details-verified");
        SharedPreferences prefs = android.preference.PreferenceManager.getDefaultSharedPreferences(app);
        // The stored WiSPr pair differs from the typed details, so these values can only come from
        // the account API's answer, not from the boxes.
        assertEquals("agreen.h4821@hotspot.example", prefs.getString("WisprUsername", ""));
        assertEquals("q7Rt2mWx", prefs.getString("WisprPassword", ""));
        assertEquals("alice.green@home-mail.example", prefs.getString(a.getString(R.string.pref_username), ""));
        assertEquals("https://portal.example:8443/wbacOpen", prefs.getString("SecurityURL", ""));
        assertEquals(a.getString(R.string.updated_creds_verified_message), message(dialog()));
        Intent login = shadowOf(app).getNextStartedService();
        assertEquals(WisprLoginManager.class.getName(), login.getComponent().getClassName());
        assertEquals(3, login.getIntExtra("StartupType", 0));
    }

    @Test
    public void warnsBeforeADowngrade() throws Exception {
        DetailsActivity a = open("jo@home.example", "pw1", true);
        SharedPreferences prefs = android.preference.PreferenceManager.getDefaultSharedPreferences(app);
        // home broadband to a business address: the business warning; Cancel keeps the old details
        type(a, "bo@btconnect.com", "pw2");
        tap(a, R.id.activateButton);
        Dialog warning = dialog();
        assertEquals(a.getString(R.string.change_to_bus_creds_message), message(warning));
        // Negative is Cancel: the stored user name stays at the one open signed in with.
        press(warning, DialogInterface.BUTTON_NEGATIVE);
        assertEquals("jo@home.example", prefs.getString(a.getString(R.string.pref_username), ""));
        // to a voucher: the voucher warning; Continue saves it (no dev API for vouchers)
        type(a, "voucher123", "pw3");
        tap(a, R.id.activateButton);
        warning = dialog();
        assertEquals(a.getString(R.string.change_to_voucher_creds_message), message(warning));
        png(warning.getWindow().getDecorView(), "update-details-downgrade");
        press(warning, DialogInterface.BUTTON_POSITIVE);
        assertEquals("voucher123", prefs.getString(a.getString(R.string.pref_username), ""));
        assertEquals(a.getString(R.string.updated_creds_not_verified_message), message(dialog()));
    }

    @Test
    public void devApiCheckAgainstTheAccountApiAndHelp() throws Exception {
        DetailsActivity a = open("jo@home.example", "pw1", true);
        // three wrong passwords: 31703 twice, then the help dialog; a fourth try is throttled (31716)
        assertEquals("Incorrect details", activate(a, "dev.kumar@home-mail.example", "river stone 1"));
        assertEquals("Incorrect details", activate(a, "dev.kumar@home-mail.example", "river stone 2"));
        // The titles depend on how many wrong tries came before in this test, so these four calls
        // must stay in this order.
        assertEquals(a.getString(R.string.Incorrect_Details_three_times_title), activate(a, "dev.kumar@home-mail.example", "river stone 3"));
        assertEquals(a.getString(R.string.service_throttled_error_title), activate(a, "dev.kumar@home-mail.example", "river stone 9"));
        // an account that is not eligible (31705): its help button opens the home broadband page
        assertEquals("No Wi-Fi access", activate(a, "carol.jones@home-mail.example", "Winter-7"));
        png(dialog().getWindow().getDecorView(), "update-details-not-eligible");
        // The neutral button is the not-eligible dialog's help button.
        press(dialog(), DialogInterface.BUTTON_NEUTRAL);
        Intent moreInfo = shadowOf(app).getNextStartedActivity();
        assertEquals(TR_more_info.class.getName(), moreInfo.getComponent().getClassName());
        assertEquals("homeBB", moreInfo.getStringExtra("More_info_page"));
        // Takes the last UpdateCredsFragment the activity holds; if there were none, page would
        // stay null and errorTitle would fail on it.
        UpdateCredsFragment page = null;
        for (Fragment f : a.getSupportFragmentManager().getFragments())
            if (f instanceof UpdateCredsFragment) page = (UpdateCredsFragment) f;
        // answers the account API does not give: a code the error file lacks, an unreadable reply
        errorTitle(page, "http error", "99999", "Server says no");
        // For a code the error file lacks, the server's description is the dialog's message.
        assertEquals("Server says no", message(dialog()));
        // An empty code and description give the generic error title.
        assertEquals(a.getString(R.string.generic_error_title), errorTitle(page, "SAXException error", "", ""));

        // an invalid e-mail: the need-help link opens the user groups at the subscription page
        type(a, "jo@", "pw1");
        tap(a, R.id.needHelpText);
        Intent groups = shadowOf(app).getNextStartedActivity();
        assertEquals(SelectUserGroupActivity.class.getName(), groups.getComponent().getClassName());
        // getIntExtra falls back to 0, so the extra must be present and equal 3.
        assertEquals(3, groups.getIntExtra("layout", 0));

        tap(a, R.id.help_icon_container);
        Dialog help = dialog();
        assertTrue(help instanceof ContextualHelpDialog);
        // The help dialog is expected to have filled its content layout with at least one child.
        assertTrue(((LinearLayout) help.findViewById(R.id.contextual_help_content)).getChildCount() > 0);
        png(help.getWindow().getDecorView(), "update-details-help");
    }

    /** Types the details, taps Activate and waits for the account API's answer; the dialog's title. */
    private static String activate(DetailsActivity a, String username, String password) {
        // Clearing an earlier answer keeps the wait below from returning at once on a dialog left
        // over from the previous call.
        if (dialog() != null) dialog().dismiss();
        type(a, username, password);
        tap(a, R.id.activateButton);
        // A ProgressDialog shows while the account API is asked; the wait ends only on another
        // dialog, and AppRun.await throws after about 20 seconds.
        AppRun.await(() -> dialog() != null && !(dialog() instanceof ProgressDialog));
        // The cast needs the answer to be a platform AlertDialog, which makes its title readable
        // through the shadow.
        return String.valueOf(shadowOf((AlertDialog) dialog()).getTitle());
    }

    private static String errorTitle(UpdateCredsFragment page, String error, String code, String description) {
        Dialog before = dialog();
        if (before != null) before.dismiss();
        WisprInfo info = new WisprInfo();
        info.setError(error);
        info.setHttp_error_code(code);
        info.setError_description(description);
        // Calling the callback directly skips the network, so any error, code and description pair
        // can be tried.
        page.onWisprInfoDownloadComplete(info);
        // Lets whatever the callback posts to the main thread run before the dialog is read.
        ShadowLooper.idleMainLooper();
        return String.valueOf(shadowOf((AlertDialog) dialog()).getTitle());
    }
}
