/*
 * Reads stored login details from the default shared preferences. Three cases are checked in
 * order: both nwsmune and nwsmpse entries present, both smune and smpse entries present, or
 * neither pair. In the third case, plain username and password entries are migrated into encrypted
 * storage through UserDetailsStorageAndRetrieval. The plain entries are blanked only once that
 * storage reports success.
 */
package com.bt.engine.authentication;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.util.Log;

import com.bt.engine.utils.UserDetailsStorageAndRetrieval;
import com.synevio.engine.R;

import java.util.HashMap;

public class SilentLoginManager {

    private static final String TAG = SilentLoginManager.class.getSimpleName();

    public void startLogin(Context context) {
        Log.d(TAG, "startLogin() called with: context = [" + context + "]");


        String loginUrl;

        SharedPreferences prefs = PreferenceManager
                .getDefaultSharedPreferences(context.getApplicationContext());
        // Falls back to a built-in default portal URL when AppDirectLoginUrl is unset.
        loginUrl = prefs.getString("AppDirectLoginUrl", "https://www.hotspot-portal.example:8443/wbacOpen");

        // The four preference keys come from string resources, and an empty string marks an entry
        // that was never stored.
        String stringEncryptedNwsmune = prefs.getString(context.getString(R.string.nwsmune), "");
        String stringEncryptedNwsmpse = prefs.getString(context.getString(R.string.nwsmpse), "");
        String stringEncryptedUserEmail = prefs.getString(context.getString(R.string.smune), "");
        String stringEncryptedUserPassword = prefs.getString(context.getString(R.string.smpse), "");

        String username = "";
        // Both halves of a pair must be non-empty. A pair with only one half set falls through to
        // the next case.
        if (!stringEncryptedNwsmune.equals("") && !stringEncryptedNwsmpse.equals("")) {
            //One id is extracted and stored..
            UserDetailsStorageAndRetrieval.retieveAndDecrypt(context.getApplicationContext());


        } else if (!stringEncryptedUserEmail.equals("") && !stringEncryptedUserPassword.equals("")) {
            //User has entered email and password
            HashMap<String, String> userDetails = UserDetailsStorageAndRetrieval.retieveAndDecrypt(context.getApplicationContext());
            // retieveAndDecrypt can return null, in which case username stays empty.
            if (userDetails != null) {
                String key1 = context.getApplicationContext().getString(R.string.HashMapUsernameKey);
                username = userDetails.get(key1);
            }
        } else {

            //email and password has been retrieved from the preferences.
            //If it exists lets store it in the new format
            String userNameKey = context.getApplicationContext().getString(R.string.pref_username);
            String passwordKey = context.getApplicationContext().getString(R.string.pref_password);

            String nonDevAPIUsername = prefs.getString(userNameKey, "");
            String nonDevAPIPassword = prefs.getString(passwordKey, "");
            String devAPIUsername = prefs.getString("WisprUsername", "");
            String devAPIPassword = prefs.getString("WisprPassword", "");

            // The pref_username and pref_password pair takes priority over the WisprUsername and
            // WisprPassword pair when both are complete.
            if (!nonDevAPIUsername.equals("") && !nonDevAPIPassword.equals("")) {
                //user has entered username and password.
                //if they are already saved from before, replace with encrypted versions.
                boolean success = UserDetailsStorageAndRetrieval.encodeAndStore(
                        nonDevAPIUsername, nonDevAPIPassword, "", context.getApplicationContext(), "non dev api");
                // A failed encodeAndStore leaves the plain entries in place, so the migration is
                // tried again on the next call.
                if (success) {
                    prefs.edit()
                            .putString(context.getApplicationContext()
                                    .getString(R.string.pref_username), "").apply();
                    prefs.edit()
                            .putString(context.getApplicationContext()
                                    .getString(R.string.pref_password), "").apply();
                }
            } else if (!devAPIUsername.equals("") && !devAPIPassword.equals("")) {

                //user has entered one id
                boolean success = UserDetailsStorageAndRetrieval.encodeAndStore(
                        devAPIUsername, devAPIPassword, nonDevAPIUsername, context.getApplicationContext(),
                        "dev api"
                );
                // On success, the Wispr pair and pref_username are blanked, while pref_password is
                // left as it is in this branch.
                if (success) {
                    prefs.edit().putString("WisprUsername", "").apply();
                    prefs.edit().putString("WisprPassword", "").apply();
                    prefs.edit().putString(context.getApplicationContext()
                            .getString(R.string.pref_username), "").apply();

                }
            }

        }

        Log.i(TAG, "startLogin: "+null);
    }

}
