package com.bt.mnie.wispr;

import static com.bt.mnie.wispr.AppRun.*;
import static org.junit.Assert.*;

import android.app.Activity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

/** Without the Play services stand-in, Robolectric's check fails and Splash stops at its dialog. */
@RunWith(RobolectricTestRunner.class)
public class SplashWithoutPlayServicesTest {

    @Test
    public void showsThePlayServicesDialogAndGoesNoFurther() {
        Activity splash = launch(null);
        assertNotNull(dialog());
        assertNull(nextIntent());
        dialog().dismiss();
        ShadowLooper.idleMainLooper();
        assertTrue(splash.isFinishing());
    }
}
