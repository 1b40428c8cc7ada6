/*
 * Shows the same three-app list as a fragment screen. Each row opens the app's store page through
 * a VIEW intent, and rows for apps already installed are hidden when the view is created. Unlike
 * the dialog version, tapping a row does not close anything. Resource and package lookups use the
 * context passed to the constructor, not the fragment's attached context, and only the
 * one-argument constructor sets it.
 */
package com.bt.mnie.otherapps;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import com.bt.mnie.wispr.R;
import com.bt.reporting.omniture.AMCHelper;

public class OtherAppsFragment extends Fragment {

    private static final String TAG = "OtherAppsFragment";
    private View topDivider, smarttalkDivider, cloudDivider, sportDivider;
    private View smarttalkRow, cloudRow, sportRow;
    /**
     * The context from the constructor; it stays null when the no-argument constructor is used.
     */
    private Context context;

    private View.OnClickListener smarttalkRowOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {

            AMCHelper.getInstance(context);

            // Each row listener differs only in the package-id resource it passes.
            showAppOnStore(R.string.bt_smattalk_package_id);
        }
    };

    private View.OnClickListener cloudRowOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {

            AMCHelper.getInstance(context);

            showAppOnStore(R.string.bt_cloud_package_id);
        }
    };

    private View.OnClickListener sportRowOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {

            AMCHelper.getInstance(context);

            showAppOnStore(R.string.bt_sport_package_id);
        }
    };

    public OtherAppsFragment(Context context) {

        this.context = context;
    }

    public OtherAppsFragment() {

    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // With no container there is nothing to attach to, so no view is created and no lookups
        // are made.
        if (container == null) {
            return null;
        }

        // Passing false inflates the layout without adding it to the container; the fragment
        // framework attaches the returned root.
        ViewGroup root = (ViewGroup) inflater.inflate(R.layout.fragment_other_apps, container, false);

        if (root != null) {

            smarttalkRow = root.findViewById(R.id.smarttalk_row);
            smarttalkRow.setOnClickListener(smarttalkRowOnClickListener);

            cloudRow = root.findViewById(R.id.cloud_row);
            cloudRow.setOnClickListener(cloudRowOnClickListener);

            sportRow = root.findViewById(R.id.sport_row);
            sportRow.setOnClickListener(sportRowOnClickListener);

            topDivider = root.findViewById(R.id.top_divider);

            smarttalkDivider = root.findViewById(R.id.smarttalk_divider);
            cloudDivider = root.findViewById(R.id.cloud_divider);
            sportDivider = root.findViewById(R.id.sport_divider);

            // Installed apps are checked again each time the view is created, so the list reflects
            // installs made since the last time.
            alterVisibilityOfRows();
        }

        return root;

    }

    private void showAppOnStore(int id) {

        // The URL is the prefix string followed directly by the package id, with no separator
        // added here.
        String appUrl = context.getResources().getString(R.string.google_play_store_url_prefix) + context.getResources().getString(id);

        Intent i = new Intent(Intent.ACTION_VIEW);
        i.setData(Uri.parse(appUrl));
        // The store activity starts from the stored context; the fragment stays in place behind
        // it.
        context.startActivity(i);
    }

    private void alterVisibilityOfRows() {


        // An installed app has its row and divider set to GONE, so neither takes up space in the
        // layout.
        if (isAppInstalled(R.string.bt_smattalk_package_id)) {
            smarttalkRow.setVisibility(View.GONE);
            smarttalkDivider.setVisibility(View.GONE);
        }

        if (isAppInstalled(R.string.bt_cloud_package_id)) {
            cloudRow.setVisibility(View.GONE);
            cloudDivider.setVisibility(View.GONE);
        }

        if (isAppInstalled(R.string.bt_sport_package_id)) {
            sportRow.setVisibility(View.GONE);
            sportDivider.setVisibility(View.GONE);
        }

    }

    /**
     * Returns true only when the package manager returns info for the id; an unknown package is
     * logged and gives false.
     */
    private boolean isAppInstalled(int id) {

        String packageID = context.getResources().getString(id);

        PackageManager pm = context.getPackageManager();
        try {
            PackageInfo info = pm.getPackageInfo(packageID, 0);
            if (info != null) {
                return true;
            }
        } catch (PackageManager.NameNotFoundException e) {
            Log.e(TAG, "Package ID: " + packageID + ", not found, app not installed");
        }
        return false;
    }
}
