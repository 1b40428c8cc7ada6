package com.peltario.login;

import static com.bt.mnie.wispr.AppRun.*;
import static org.junit.Assert.*;

import com.bt.reporting.DiagnosticsTest;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import playservices.ShadowGooglePlayServicesUtil;
import standin.server.StandInServer;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowGooglePlayServicesUtil.class)
public class ScreenTrackingTest {

    @Rule
    public final StandInServer servers = StandInServer.all();

    /** Screen states go to Adobe one call in four: the fourth failed sign-in is the first sent. */
    @Test
    public void failedSignInsReachAdobeOneInFour() {
        launch(null);
        LoginActivity login = (LoginActivity) next();
        String state = "pageName=Con%3ABT-WiFi%3AXML%20Gateway%20Credential%20Retrieval%20Failed";
        // Each attempt uses a different wrong password.
        for (int attempt = 1; attempt <= 4; attempt++) {
            login.emailView.setText("alice.green@home-mail.example");
            login.passwordView.setText("wrong-" + attempt);
            tap(login.emailSignInButton);
            // The lambda below needs an effectively final copy of the loop counter.
            int tracked = attempt;
            // Splitting on the marker and subtracting one counts its occurrences, so this waits
            // until one tracking entry per attempt so far has been logged.
            await(() -> DiagnosticsTest.log().split("Tracking state: XML Gateway").length - 1 == tracked);
            // Dismisses the failure dialog before the next attempt taps sign-in again.
            dialog().dismiss();
        }
        await(() -> DiagnosticsTest.log().contains(state));
        // The limit -1 keeps trailing empty pieces, so a match at the very end of the log is still
        // counted: a log ending in the state splits into two pieces, giving 1.
        assertEquals(1, DiagnosticsTest.log().split(state, -1).length - 1);
    }
}
