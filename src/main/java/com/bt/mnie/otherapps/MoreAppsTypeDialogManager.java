/*
 * Shows a title-less dialog that lists three other apps. Tapping a row opens that app's store page
 * through a VIEW intent and then closes the dialog. The one-argument constructor builds the dialog
 * at once: it inflates the layout, wires the row listeners and hides the rows of apps already
 * installed. showDialog then displays it. Only that constructor sets the context and builds the
 * dialog; the no-argument one leaves both null.
 */
package com.bt.mnie.otherapps;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.util.Log;
import android.view.View;
import android.view.Window;

import androidx.fragment.app.FragmentActivity;

import com.bt.mnie.wispr.R;
import com.bt.reporting.omniture.AMCHelper;

public class MoreAppsTypeDialogManager extends FragmentActivity {

    private View topDivider, smarttalkDivider, cloudDivider, sportDivider;
    private View smarttalkRow, cloudRow, sportRow;
    private static final String TAG = "FilterTypeDialogManager";
    /**
     * Created in buildDialog; showDialog, showAppOnStore and onBackPressed all use it.
     */
    private Dialog dialog;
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

    public MoreAppsTypeDialogManager(Context context) {

        this.context = context;

        buildDialog();
    }

    public MoreAppsTypeDialogManager() {
    }


    private void buildDialog() {

        dialog = new Dialog(context);
        // Android requires window features to be requested before content is set, so this must
        // come before setContentView.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_more_apps);

        smarttalkRow = dialog.findViewById(R.id.smarttalk_row);
        smarttalkRow.setOnClickListener(smarttalkRowOnClickListener);

        cloudRow = dialog.findViewById(R.id.cloud_row);
        cloudRow.setOnClickListener(cloudRowOnClickListener);

        sportRow = dialog.findViewById(R.id.sport_row);
        sportRow.setOnClickListener(sportRowOnClickListener);

        topDivider = dialog.findViewById(R.id.top_divider);

        smarttalkDivider = dialog.findViewById(R.id.smarttalk_divider);
        cloudDivider = dialog.findViewById(R.id.cloud_divider);
        sportDivider = dialog.findViewById(R.id.sport_divider);

        // Visibility is decided once, when the dialog is built, so apps installed or removed
        // afterwards are not reflected.
        alterVisibilityOfRows();

    }

    private void showAppOnStore(int id) {

        // The URL is the prefix string followed directly by the package id, with no separator
        // added here.
        String appUrl = context.getResources().getString(R.string.google_play_store_url_prefix) + context.getResources().getString(id);

        Intent i = new Intent(Intent.ACTION_VIEW);
        i.setData(Uri.parse(appUrl));
        context.startActivity(i);

        // The dialog is dismissed after the store intent is started, so it is gone when the user
        // returns.
        dialog.dismiss();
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

    public void showDialog() {
        dialog.show();
    }

    @Override
    public void onBackPressed() {
        // The dialog is dismissed after the default back handling.
        super.onBackPressed();

        dialog.dismiss();
    }


}
