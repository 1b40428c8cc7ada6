/*
 * Checks the SetupMain credential screen and Upgrade_Screen by starting them directly, with the
 * servers rule in force. SetupMain is driven through its activate helper: an empty address, an
 * account the API refuses, and a valid one, which leads to SetupSuccessScreen and stores the WiSPr
 * pair. Upgrade_Screen is checked for its seen flag, its styled text and its last control.
 */
package com.bt.mnie.welcomescreens;

import static com.bt.mnie.wispr.AppRun.*;
import static org.junit.Assert.*;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.text.Spanned;
import android.text.style.StyleSpan;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.bt.mnie.wispr.DetailsActivity;
import com.bt.mnie.wispr.R;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import playservices.ShadowGooglePlayServicesUtil;
import standin.server.StandInServer;

/** The setup screens nothing routes to: SetupMain (credential check) and Upgrade_Screen, started. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowGooglePlayServicesUtil.class)
public class SetupMainTest {

    @Rule
    public final StandInServer servers = StandInServer.all();

    /**
     * performClick runs the button's click listener directly instead of sending a touch as tap
     * does.
     */
    private static void activate(Activity setup, String user, String password) {
        ((EditText) setup.findViewById(R.id.emailAddressBox)).setText(user);
        ((EditText) setup.findViewById(R.id.passwordBox)).setText(password);
        setup.findViewById(R.id.activateButton).performClick();
    }

    @Test
    public void checksCredentialsThroughTheAccountApi() {
        Activity setup = start(new Intent(app(), SetupMain.class));
        activate(setup, "", "Garden-42");
        // dialogText gives just the message when there is no title, so this error dialog is
        // expected to have no title.
        assertEquals(app().getString(R.string.setup_emailError), dialogText());
        // an account the API refuses (31705): ErrorHandling.xml's dialog, its help button opens the named page
        activate(setup, "carol.jones@home-mail.example", "Winter-7");
        // The wait matches on the title and separator only, since the message comes from the error
        // file.
        await(() -> dialogText().startsWith("No Wi-Fi access|"));
        press(AlertDialog.BUTTON_POSITIVE);
        Activity help = next();
        // The help button of the refusal dialog opens the help screen at pager item 0.
        assertEquals(0, ((PagerContainer) help.findViewById(R.id.pager_container)).getViewPager().getCurrentItem());
        // The mixed-case address is still accepted.
        activate(setup, "Alice.Green@home-mail.example", "Garden-42");
        // The check runs in the background, so the test waits for the screen to finish before
        // reading the started intent.
        await(setup::isFinishing);
        Intent success = nextIntent();
        assertEquals(SetupSuccessScreen.class.getName(), success.getComponent().getClassName());
        assertTrue(success.getBooleanExtra("creds_verified", false));
        assertEquals("agreen.h4821@hotspot.example", prefs().getString("WisprUsername", ""));
    }

    @Test
    public void upgradeScreenShowsTheNewsAndGoesOn() {
        Activity upgrade = start(new Intent(app(), Upgrade_Screen.class));
        // Starting the screen is enough to store the seen flag.
        assertTrue(prefs().getBoolean("upgradeScreenSeen", false));
        Spanned blurb = (Spanned) ((TextView) upgrade.findViewById(R.id.blurb)).getText();
        assertEquals(3, blurb.getSpans(0, blurb.length(), StyleSpan.class).length);
        ViewGroup screen = (ViewGroup) upgrade.findViewById(R.id.blurb).getParent();
        // Clicks the last child of the layout holding the text, which is expected to lead to
        // DetailsActivity.
        screen.getChildAt(screen.getChildCount() - 1).performClick();
        assertEquals(DetailsActivity.class.getName(), nextIntent().getComponent().getClassName());
    }
}
