/*
 * Chooses one credential source from the default SharedPreferences and sends a single login to a
 * portal URL read from preferences, with a built-in fallback URL. Sources are checked in a fixed
 * order. If either of two stored-key pairs is present, the credentials come from the map decrypted
 * by CredentialStorageAndRetrieval; otherwise the plain preference username and password are used,
 * and then a second plain pair. Plain credentials are first passed to encodeAndStore, and their
 * preference entries are blanked only if that call reports success. The login response is only
 * logged.
 */
package com.peltario.displayloginchecker;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.util.Log;

import com.bt.mnie.wispr.R;
import com.bt.mnie.wispr.util.CredentialStorageAndRetrieval;
import com.velralin.wispr.logger.WISPrLogger;

import java.util.HashMap;

public class SilentLoginManager {

    private static final String TAG = SilentLoginManager.class.getSimpleName();

    public void startLogin(Context context) {
        Log.d(TAG, "startLogin() called with: context = [" + context + "]");

        SharedPreferences sharedPrefs = PreferenceManager.getDefaultSharedPreferences(context.getApplicationContext());
        WISPrLogger wisprLogin = new WISPrLogger(context.getApplicationContext());

        // Every branch uses this URL; if the preference is unset, the built-in default applies.
        String url = sharedPrefs.getString("AppDirectLoginUrl", "https://portal.example:8443/wbacOpen");

        String wisprUsername;
        String wisprPassword;
        String WisprUsername = sharedPrefs.getString("WisprUsername", "");
        String WisprPassword = sharedPrefs.getString("WisprPassword", "");
        String pref_username;
        String pref_password;

        String storedMiniHubUsername = sharedPrefs.getString(context.getString(R.string.nwsmune), "");
        String storedMiniHubPassword = sharedPrefs.getString(context.getString(R.string.nwsmpse), "");
        String storedETHIdKey = sharedPrefs.getString(context.getString(R.string.smune), "");
        String storedETHpasswordKey = sharedPrefs.getString(context.getString(R.string.smpse), "");
        String response = null;

        // A pair counts as present only when both strings are non-empty. A missing key reads as
        // empty because of the default value.
        if (!storedMiniHubUsername.equals("") && !storedMiniHubPassword.equals("")) {
            // Both encrypted branches read the same decrypted map with the same keys; the stored
            // pairs only decide whether to look there. A null map means no login is attempted and
            // the response stays null.
            HashMap<String, String> store = CredentialStorageAndRetrieval.retieveAndDecrypt(context.getApplicationContext());
            if (store != null) {
                wisprUsername = store.get(context.getApplicationContext().getString(R.string.HashMapUsernameKey));
                wisprPassword = store.get(context.getApplicationContext().getString(R.string.HashMapPasswordKey));
                response = wisprLogin.login(wisprUsername, wisprPassword, url, context.getApplicationContext());
            }
        } else if (!storedETHIdKey.equals("") && !storedETHpasswordKey.equals("")) {
            HashMap<String, String> store = CredentialStorageAndRetrieval.retieveAndDecrypt(context.getApplicationContext());
            if (store != null) {
                wisprUsername = store.get(context.getApplicationContext().getString(R.string.HashMapUsernameKey));
                wisprPassword = store.get(context.getApplicationContext().getString(R.string.HashMapPasswordKey));
                response = wisprLogin.login(wisprUsername, wisprPassword, url, context.getApplicationContext());
            }
        } else {
            // This branch is reached only when neither stored pair is complete.
            pref_username = sharedPrefs.getString(context.getApplicationContext().getString(R.string.pref_username), "");
            pref_password = sharedPrefs.getString(context.getApplicationContext().getString(R.string.pref_password), "");

            if (!pref_username.equals("") && !pref_password.equals("")) {
                // Blanking only after a successful encodeAndStore keeps the plain values for the
                // next attempt if storing fails. The login goes ahead with them either way.
                if (CredentialStorageAndRetrieval.encodeAndStore(pref_username, pref_password, "", context.getApplicationContext(), "non dev api")) {
                    sharedPrefs.edit().putString(context.getApplicationContext().getString(R.string.pref_username), "").apply();
                    sharedPrefs.edit().putString(context.getApplicationContext().getString(R.string.pref_password), "").apply();
                }
                response = wisprLogin.login(pref_username, pref_password, url, context.getApplicationContext());
            } else if (!WisprUsername.equals("") && !WisprPassword.equals("")) {
                // This value is read before the blanking step below, so its current content is
                // passed to storage together with this pair.
                String wispr_id = sharedPrefs.getString(context.getApplicationContext().getString(R.string.pref_username), "");
                if (CredentialStorageAndRetrieval.encodeAndStore(WisprUsername, WisprPassword, wispr_id, context.getApplicationContext(), "dev api")) {
                    sharedPrefs.edit().putString("WisprUsername", "").apply();
                    sharedPrefs.edit().putString("WisprPassword", "").apply();
                    sharedPrefs.edit().putString(context.getApplicationContext().getString(R.string.pref_username), "").apply();
                }
                // The login uses the values read at the start of the method, which the blanking
                // above does not change.
                response = wisprLogin.login(WisprUsername, WisprPassword, url, context.getApplicationContext());
            }
        }

        // The response is null when no source had a complete pair or when the decrypted map was
        // null.
        Log.i(TAG, "startLogin: " + response);
    }

}
