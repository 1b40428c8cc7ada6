/*
 * Checks that on a device able to call, the consulate screen's phone number is a link that starts
 * a call and closes the screen. Telephony and a dialler are declared, the SIM operator is set to
 * 234 followed by 08, and the launcher is expected to route to Consulate_Info.
 */
package com.bt.mnie.welcomescreens;

import static com.bt.mnie.wispr.AppRun.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.widget.TextView;

import com.bt.mnie.wispr.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import playservices.ShadowGooglePlayServicesUtil;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowGooglePlayServicesUtil.class)
public class Consulate_InfoTest {

    @Test
    public void theNumberStartsACallWhereTheDeviceCanCall() {
        // a phone: telephony and a dialler
        shadowOf(app().getPackageManager()).setSystemFeature(PackageManager.FEATURE_TELEPHONY, true);
        ResolveInfo dialler = new ResolveInfo();
        dialler.activityInfo = new android.content.pm.ActivityInfo();
        dialler.activityInfo.packageName = "com.example.dialler";
        dialler.activityInfo.name = "Dial";
        // Registers an activity for ACTION_DIAL on a tel: address, so the device seems to have a
        // dialler.
        shadowOf(app().getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_DIAL, Uri.parse("tel:")), dialler);
        sim("08");
        launch(null);
        Activity info = next();
        assertTrue(info instanceof Consulate_Info);
        TextView number = info.findViewById(R.id.ConsulatetextView4);
        ClickableSpan[] spans = ((Spanned) number.getText()).getSpans(0, number.getText().length(), ClickableSpan.class);
        // Exactly one clickable span is expected over the whole number text.
        assertEquals(1, spans.length);
        spans[0].onClick(number);
        Intent call = nextIntent();
        assertEquals(Intent.ACTION_CALL, call.getAction());
        assertEquals("tel:01632960000", call.getDataString());
        // Starting the call also finishes the screen.
        assertTrue(info.isFinishing());
    }
}
