/*
 * Runs ScreenStateReceiverService while the Wi-Fi connection is stuck in SCANNING and sends a
 * screen-on broadcast twice, the second time with the test thread's interrupt flag set. After each
 * round, a service must have been started with the action CLEAN and Wi-Fi must be enabled again,
 * so an interrupted wait still ends with Wi-Fi back on.
 */
package com.bt.mnie.wispr.util;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.wifi.SupplicantState;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowWifiInfo;

/** Screen on with Wi-Fi stuck before COMPLETED: Wi-Fi goes off, the notification is cleaned, Wi-Fi comes back. */
@RunWith(RobolectricTestRunner.class)
public class ScreenStateReceiverServiceTest {

    @Test
    public void screenOnTurnsAStuckWiFiOffAndOnAgainAlsoWhenTheWaitIsCutShort() {
        Application app = RuntimeEnvironment.getApplication();
        WifiManager wifi = (WifiManager) app.getSystemService(Context.WIFI_SERVICE);
        WifiInfo scanning = ShadowWifiInfo.newInstance();
        shadowOf(scanning).setSupplicantState(SupplicantState.SCANNING);
        shadowOf(wifi).setConnectionInfo(scanning);
        // The service is only created, not started; the broadcasts below depend on what creation
        // sets up.
        Robolectric.buildService(ScreenStateReceiverService.class).create();
        for (boolean interrupted : new boolean[] {false, true}) {
            // A set interrupt flag cuts short any wait made on this thread while the broadcast is
            // handled.
            if (interrupted) Thread.currentThread().interrupt();
            app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_ON));
            ShadowLooper.idleMainLooper();
            // Clears the flag so that it cannot leak into the next round or into later tests.
            Thread.interrupted();
            assertEquals("CLEAN", shadowOf(app).getNextStartedService().getAction());
            assertTrue("interrupted: " + interrupted, wifi.isWifiEnabled());
        }
    }
}
