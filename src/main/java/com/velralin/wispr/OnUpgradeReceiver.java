package com.velralin.wispr;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.preference.PreferenceManager;

import com.bt.mnie.wispr.R;
import com.bt.mnie.wispr.sharedcontentprovider.ContentProviderAccessor;
import com.bt.mnie.wispr.util.CredentialStorageAndRetrieval;
import com.bt.mnie.wispr.util.GenericUtils;

import java.util.HashMap;

/**
 * Handles package broadcasts; when the broadcast concerns this app it shares
 * the app version and authentication type and flags that an upgrade happened.
 */
public class OnUpgradeReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {

        /* Only act when the broadcast concerns this app's own package
         */
        PackageInfo pInfo;
        String appVersion = "";
        String appAuthType = "";

        HashMap<String, String> details  = new HashMap<>();

        // For package broadcasts the data string has the form "package:<name>"; MY_PACKAGE_REPLACED
        // has none, it is only ever sent to the replaced package itself.
        String intentData = intent.getDataString();
        if (Intent.ACTION_MY_PACKAGE_REPLACED.equals(intent.getAction()) || intentData.contains(context.getPackageName())) {

            try {
                pInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
                appVersion = pInfo.versionName;

            } catch (PackageManager.NameNotFoundException e) {
                // Without a version, nothing is shared and the upgrade flag is not set.
                return;
            }

            if (GenericUtils.areCredentialsSet(context)) {
                String userName = PreferenceManager.getDefaultSharedPreferences(context).getString(context.getString(R.string.nwsmune), "");
                // A non-empty value under nwsmune means the username is stored encrypted.
                // Otherwise the plain pref_username value is used.
                if (!userName.equals("")) {
                    userName = CredentialStorageAndRetrieval.retieveAndDecryptIndividualVariable(context.getApplicationContext(), R.string.nwsmune);
                } else {
                    userName = PreferenceManager.getDefaultSharedPreferences(context).getString(context.getString(R.string.pref_username), "");
                }
                if (userName.equals("")){
                    appAuthType = "";
                }
                else{
                    // An empty username leaves the type empty. Otherwise the username's format
                    // decides "email" or "subscription".
                    appAuthType = GenericUtils.isValidEmail(userName) ? "email" : "subscription";
                }
            }

            details.put("com.bt.mnie.wispr.shared.version", appVersion);
            details.put("com.bt.mnie.wispr.shared.AuthenticationType", appAuthType);
            ContentProviderAccessor.setValues(context,details);

            // Read by WISPrLoggerService when it chooses notification settings.
            PreferenceManager.getDefaultSharedPreferences(context).edit().putBoolean("appUpgrade", true).commit();
        }

    }

}
