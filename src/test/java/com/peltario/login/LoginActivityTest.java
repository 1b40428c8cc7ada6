package com.peltario.login;

import static com.bt.mnie.wispr.AppRun.*;
import static org.junit.Assert.*;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.webkit.WebView;

import androidx.appcompat.widget.SwitchCompat;

import com.bt.engine.utils.UserDetailsStorageAndRetrieval;
import com.bt.mnie.welcomescreens.SetupSuccessScreen;
import com.bt.mnie.wispr.R;
import com.bt.mnie.wispr.util.GenericUtils;
import com.peltario.softwarelicense.SoftwareLicenseActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.HashMap;

import playservices.ShadowGooglePlayServicesUtil;
import standin.server.StandInServer;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowGooglePlayServicesUtil.class)
public class LoginActivityTest {

    @Rule
    public final StandInServer servers = StandInServer.all();

    /**
     * The cast fails unless the first activity started after launch is LoginActivity.
     */
    private static LoginActivity login() {
        launch(null);
        return (LoginActivity) next();
    }

    private static void signIn(LoginActivity login, String user, String password) {
        login.emailView.setText(user);
        login.passwordView.setText(password);
        tap(login.emailSignInButton);
    }

    @Test
    public void signsInAgainstTheAccountApi() {
        LoginActivity login = login();
        // With an empty password, nothing is started.
        signIn(login, "alice.green@home-mail.example", "");
        assertNull(nextIntent());
        // An address padded with spaces and written in mixed case still signs in.
        signIn(login, " Alice.Green@home-mail.example ", "Garden-42");
        // The success intent is read only after the login screen has finished.
        await(login::isFinishing);
        Intent success = nextIntent();
        assertEquals(SetupSuccessScreen.class.getName(), success.getComponent().getClassName());
        assertTrue(success.getBooleanExtra("creds_verified", false));
        HashMap<String, String> stored = UserDetailsStorageAndRetrieval.retieveAndDecrypt(app());
        // What is stored is the username and password from the account reply, not the typed e-mail
        // and password.
        assertEquals("agreen.h4821@hotspot.example", stored.get(app().getString(R.string.HashMapUsernameKey)));
        assertEquals("q7Rt2mWx", stored.get(app().getString(R.string.HashMapPasswordKey)));
        assertEquals("https://portal.example:8443/wbacOpen", prefs().getString("SecurityURL", ""));
    }

    @Test
    public void wrongDetailsThrottlingAndAccountCodesGiveTheirDialogs() {
        LoginActivity login = login();
        String help = "Check the details you entered and try again, or view Help if you've forgotten your username or password.";
        // Attempts 1 and 2 show the help text; attempt 3 shows the three-times message and sets
        // the Login_Connection_Fail flag.
        for (int attempt = 1; attempt <= 3; attempt++) {
            signIn(login, "dev.kumar@home-mail.example", "river stone " + attempt);
            await(() -> dialog() != null);
            assertEquals(app().getString(R.string.Incorrect_Details_three_times_title) + "|"
                    + (attempt < 3 ? help : app().getString(R.string.Incorrect_Details_three_times_message)), dialogText());
            dialog().dismiss();
        }
        assertTrue(prefs().getBoolean("Login_Connection_Fail", false));
        // the fourth try is throttled (31716), which LoginErrorCodes does not name
        signIn(login, "dev.kumar@home-mail.example", "river stone 9");
        await(() -> dialog() != null);
        // A code that has no name falls back to the generic server message.
        assertEquals("Something went wrong|We couldn't reach the server. Please try again later.", dialogText());
        dialog().dismiss();
        signIn(login, "carol.jones@home-mail.example", "Winter-7");
        await(() -> dialog() != null);
        assertTrue(dialogText().startsWith("Not eligible for free Example Wi-fi|"));
        dialog().dismiss();
        signIn(login, "nina.patel@home-mail.example", "Harbour-5");
        await(() -> dialog() != null);
        assertTrue(dialogText().startsWith("We are unable to register your device"));
        // None of these failures moves on to another screen.
        assertNull(nextIntent());
    }

    @Test
    public void nonEligibleLegacyMailAndNoNetwork() {
        LoginActivity login = login();
        login.passwordView.setText("pw");
        ((SwitchCompat) login.findViewById(R.id.show_password_switch)).setChecked(true);
        // Switching show-password on removes the masking transformation from the password field.
        assertNull(login.passwordView.getTransformationMethod());
        signIn(login, "sam@legacy-mail.example", "Spring-1");
        // No await is needed: the dialog for the legacy domain is already shown when the tap
        // returns.
        assertTrue(dialogText().startsWith(app().getString(R.string.message_openzone_title) + "|"));
        dialog().dismiss();
        shadowOf(app().getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
        signIn(login, "alice.green@home-mail.example", "Garden-42");
        // Without an active network, the no-connection dialog appears at once.
        assertEquals("No connection|No internet connection was found. Connect to a network and try again.", dialogText());
        // a voucher user name is not checked by the API: it is stored and setup completes
        signIn(login, "WIFI-7731-KQ", "Voucher-8");
        Intent success = nextIntent();
        assertEquals(SetupSuccessScreen.class.getName(), success.getComponent().getClassName());
        assertTrue(success.getBooleanExtra("voucher", false));
        // The voucher path marks its credentials as stored but not verified.
        assertFalse(success.getBooleanExtra("creds_verified", true));
        assertTrue(GenericUtils.areCredentialsSet(app()));
        // The first-launch flag is now false, so setup counts as complete.
        assertFalse(prefs().getBoolean(app().getString(R.string.pref_first_launch), true));
    }

    @Test
    public void agreementAndPrivacyLinks() {
        LoginActivity login = login();
        tap(login.findViewById(R.id.agreement));
        Activity licence = next();
        assertTrue(licence instanceof SoftwareLicenseActivity);
        assertFalse(licence.isFinishing());
        WebView text = licence.findViewById(R.id.webView_software_license);
        // The licence text is loaded into the WebView as data.
        assertTrue(shadowOf(text).getLastLoadData().data.startsWith("<h3>Software licence agreement</h3>"));
        tap(login.findViewById(R.id.privacy_policy));
        Intent browser = nextIntent();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        // The privacy link opens a plain ACTION_VIEW intent for a browser, not an in-app screen.
        assertEquals("https://info.provider.example:442/terms-and-conditions/privacy-policy.jsp", browser.getDataString());
    }
}
