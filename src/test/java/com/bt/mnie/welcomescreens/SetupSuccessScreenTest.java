/*
 * Checks the Done button of SetupSuccessScreen on its two paths. After a voucher-style sign-in,
 * Done opens DetailsActivity and closes the screen. When a package with the expected name is
 * installed and its shared content provider holds a return address, the button's text changes and
 * Done views that address.
 */
package com.bt.mnie.welcomescreens;

import static com.bt.mnie.wispr.AppRun.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.bt.mnie.wispr.DetailsActivity;
import com.bt.mnie.wispr.R;
import com.bt.mnie.wispr.sharedcontentprovider.SharedValuesContentProvider;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import playservices.ShadowGooglePlayServicesUtil;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowGooglePlayServicesUtil.class)
public class SetupSuccessScreenTest {

    @Test
    public void doneOpensTheDetailsScreenOrReturnsToThePartnerApp() {
        launch(null);
        Activity login = next();
        ((EditText) login.findViewById(R.id.email)).setText("WIFI-7731-KQ");
        ((EditText) login.findViewById(R.id.password)).setText("Voucher-8");
        // tap sends a real touch, so the sign-in button must be clickable for the sign-in to
        // start.
        tap(login.findViewById(R.id.email_sign_in_button));
        Activity success = next();
        assertEquals(app().getString(R.string.other_setup_complete_title),
                ((TextView) success.findViewById(R.id.setupCompleteTitle)).getText().toString());
        success.findViewById(R.id.doneButton).performClick();
        assertEquals(DetailsActivity.class.getName(), nextIntent().getComponent().getClassName());
        // Done also finishes the success screen.
        assertTrue(success.isFinishing());

        // the partner app is installed and left the address to return to in its shared provider
        PackageInfo partner = new PackageInfo();
        partner.packageName = "com.bt.voiceapps.spring";
        // Installing the package makes it appear installed to the package manager.
        shadowOf(app().getPackageManager()).installPackage(partner);
        String authority = "com.bt.voiceapps.spring.provider.shared";
        // Registers the app's own provider class under the other package's authority, so the
        // inserted value is what the screen reads.
        Robolectric.setupContentProvider(SharedValuesContentProvider.class, authority);
        ContentValues value = new ContentValues();
        value.put(SharedValuesContentProvider.NAME, "com.bt.voiceapps.spring.shared.wifiAppToReturnControl");
        value.put(SharedValuesContentProvider.VALUE, "partner://wifi/done");
        // The row goes to the Values path of that authority.
        app().getContentResolver().insert(Uri.parse("content://" + authority + "/Values"), value);
        // Started directly, with creds_verified set, after the provider has been filled.
        success = start(new Intent(app(), SetupSuccessScreen.class).putExtra("creds_verified", true));
        Button done = success.findViewById(R.id.doneButton);
        assertEquals(app().getString(R.string.springReturnButtonText), done.getText().toString());
        done.performClick();
        Intent back = nextIntent();
        assertEquals(Intent.ACTION_VIEW, back.getAction());
        // Done views the stored return address instead of opening DetailsActivity.
        assertEquals("partner://wifi/done", back.getDataString());
    }
}
