/*
 * Checks the more-apps page, which opens as a page on a phone and as a dialog on a tablet. Each
 * test marks the cloud app as installed before launch, expects that row to be GONE while
 * uninstalled partner apps stay listed, and expects a row tap to start a view intent whose data is
 * the store URL prefix followed by the package id.
 */
package com.bt.mnie.otherapps;

import static com.bt.mnie.settingsScreens.DetailsPages.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.view.View;

import com.bt.mnie.wispr.DetailsActivity;
import com.bt.mnie.wispr.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import playservices.ShadowGooglePlayServicesUtil;

/** More apps: the phone's page 5 and the tablet's dialog, reached from the launcher. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowGooglePlayServicesUtil.class, qualifiers = "w360dp-h640dp-hdpi")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class OtherAppsTest {

    /**
     * The shadow of this application records started activities and owns the package manager that
     * installCloud writes to.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    private void installCloud() {
        // A PackageInfo carrying only the package name is enough for the shadow package manager to
        // report the package as installed.
        PackageInfo cloud = new PackageInfo();
        cloud.packageName = app.getString(R.string.bt_cloud_package_id);
        shadowOf(app.getPackageManager()).installPackage(cloud);
    }

    @Test
    public void listsPartnerAppsNotInstalledAndOpensTheirStorePage() throws Exception {
        // The package is installed before launch so the page sees it when it decides which rows to
        // show.
        installCloud();
        signIn("jo@home.example", "pw1", true);
        DetailsActivity a = launch();
        menu(a, R.string.status_dropdown_more_apps);
        png(a.getWindow().getDecorView(), "other-apps");
        assertTrue(a.findViewById(R.id.smarttalk_row).isShown());
        assertEquals(View.GONE, a.findViewById(R.id.cloud_row).getVisibility());
        // The sport app is not installed, so its row is present and leads to its store page.
        tap(a, R.id.sport_row);
        Intent store = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals(a.getString(R.string.google_play_store_url_prefix) + a.getString(R.string.bt_sport_package_id), store.getDataString());
    }

    @Test
    @Config(qualifiers = "w1024dp-h768dp-large-land-mdpi")
    public void tabletShowsTheSameRowsInADialog() throws Exception {
        installCloud();
        signIn("jo@home.example", "pw1", true);
        DetailsActivity a = launch();
        png(a.getWindow().getDecorView(), "tablet-status");
        menu(a, R.string.status_dropdown_more_apps);
        // dialog() returns null when nothing is showing, so a missing dialog fails at the next
        // line with a NullPointerException.
        Dialog apps = dialog();
        png(apps.getWindow().getDecorView(), "tablet-more-apps");
        assertEquals(View.GONE, apps.findViewById(R.id.cloud_row).getVisibility());
        // Rows inside the dialog are clicked directly on the dialog's views, with no looper idle
        // needed before the intent is read.
        apps.findViewById(R.id.smarttalk_row).performClick();
        assertEquals(a.getString(R.string.google_play_store_url_prefix) + a.getString(R.string.bt_smattalk_package_id),
                shadowOf(app).getNextStartedActivity().getDataString());
    }
}
