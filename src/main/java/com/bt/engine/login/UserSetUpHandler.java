/*
 * Reads login credentials from shared preferences, where they may be held under several key sets.
 * isUserSetUp only checks whether any usable pair exists. retrieveCredentals copies a pair into an
 * AuthRequest, decrypting through UserDetailsStorageAndRetrieval when the nwsm or sm keys are
 * present. When only plain-text pairs exist, it stores them encrypted and blanks the plain-text
 * keys once that succeeds. An empty string stands for an absent value throughout.
 */
package com.bt.engine.login;

import android.content.Context;
import android.content.SharedPreferences;

import com.bt.engine.authentication.AuthRequest;
import com.bt.engine.storage.StorageHandler;
import com.bt.engine.utils.UserDetailsStorageAndRetrieval;
import com.synevio.engine.R;

import java.util.HashMap;

public class UserSetUpHandler {

    /**
     * Determines if a user is set up. A user has entered their credentials within the app and
     * thereafter stored in the prefrences.
     *
     */
    public static boolean isUserSetUp(Context context) {
        boolean isSetUp = false;
        SharedPreferences mPref;
        mPref = StorageHandler.getInstance().getPreference(context);
        String userNameNWSM = mPref.getString(context.getString(R.string.nwsmune), "");
        String passwordNWSM = mPref.getString(context.getString(R.string.nwsmpse), "");

        // A pair counts only if both parts are non-empty; a half-filled nwsm pair falls back to
        // the pref_username and pref_password pair.
        if (userNameNWSM.equals("") || passwordNWSM.equals("")) {
            userNameNWSM = mPref.getString(context.getString(R.string.pref_username), "");
            passwordNWSM = mPref.getString(context.getString(R.string.pref_password), "");
        }

        // Uses the literal keys "smune" and "smpse", while retrieveCredentals reads the keys named
        // by R.string.smune and R.string.smpse.
        String userNameSM = mPref.getString("smune", "");
        String passwordSM = mPref.getString("smpse", "");

        if (userNameSM.equals("") || passwordSM.equals("")) {
            userNameSM = mPref.getString("WisprUsername", "");
            passwordSM = mPref.getString("WisprPassword", "");
        }

        // Returns true if either pair is complete; for example, empty nwsm keys with WisprUsername
        // and WisprPassword set still give true.
        if (userNameNWSM.length() > 0 && passwordNWSM.length() > 0) {
            isSetUp = true;
        } else if (userNameSM.length() > 0 && passwordSM.length() > 0) {
            isSetUp = true;
        }
        return isSetUp;
    }


    /**
     * Leaves authRequest unchanged if no complete pair is found or if decryption returns null.
     */
    public static void retrieveCredentals(Context context, AuthRequest authRequest) {
        SharedPreferences mPref;
        mPref = StorageHandler.getInstance().getPreference(context);
        String userNameNWSM = mPref.getString(context.getString(R.string.nwsmune), "");
        String passwordNWSM = mPref.getString(context.getString(R.string.nwsmpse), "");

        String userNameSM = mPref.getString(context.getString(R.string.smune), "");
        String passwordSM = mPref.getString(context.getString(R.string.smpse), "");

        String userNameEncryptApi;
        String passwordEncryptedApi;
        String userNameNonEncryptApi;
        String passwordNonEncryptedApi;
        String userNameBtCustomerOld;
        String passwordBTCustomerOld;

        HashMap<String, String> credentialsMap;

        // Encrypted NWSM credentials
        if (!userNameNWSM.equals("") && !passwordNWSM.equals("")) {

            // The nwsm values are only tested for presence; the credentials set on the request
            // come from this decrypted map.
            credentialsMap = UserDetailsStorageAndRetrieval.retieveAndDecrypt(context);

            if(credentialsMap != null) {

                userNameEncryptApi = credentialsMap.get(context.getString(R.string.HashMapUsernameKey));
                passwordEncryptedApi = credentialsMap.get(context.getString(R.string.HashMapPasswordKey));
                authRequest.setUserName(userNameEncryptApi);
                authRequest.setPassword(passwordEncryptedApi);
            }


        } // Encrypted SM credentials
        else if (!userNameSM.equals("") && !passwordSM.equals("")) {

            // Same call as the nwsm branch; retieveAndDecrypt takes only the context, so both
            // branches read the same map.
            credentialsMap = UserDetailsStorageAndRetrieval.retieveAndDecrypt(context);

            if(credentialsMap != null) {

                userNameEncryptApi = credentialsMap.get(context.getString(R.string.HashMapUsernameKey));
                passwordEncryptedApi = credentialsMap.get(context.getString(R.string.HashMapPasswordKey));
                authRequest.setUserName(userNameEncryptApi);
                authRequest.setPassword(passwordEncryptedApi);
            }

        }  else {//plain-text credentials block

            // Reached only when neither the nwsm nor the sm pair is complete.
            userNameNonEncryptApi = mPref.getString(context.getString(R.string.pref_username), "");
            passwordNonEncryptedApi = mPref.getString(context.getString(R.string.pref_password), "");

            userNameBtCustomerOld = mPref.getString("WisprUsername", "");
            passwordBTCustomerOld = mPref.getString("WisprPassword", "");

            //Migrate plain-text credentials to encrypted storage
            if (!userNameNonEncryptApi.equals("") && !passwordNonEncryptedApi.equals("")) {

                // Passes an empty third argument and the "non dev api" tag, unlike the WISPr
                // branch below.
                boolean isEncrypted = UserDetailsStorageAndRetrieval.encodeAndStore(userNameNonEncryptApi, passwordNonEncryptedApi, "", context, "non dev api");

                // Plain-text values are blanked only after encryption succeeds, so a failed
                // attempt leaves them for the next call to try again.
                if (isEncrypted) {
                    mPref.edit().putString(context.getString(R.string.pref_username), "").commit();
                    mPref.edit().putString(context.getString(R.string.pref_password), "").commit();
                }

                // The request gets the plain-text values read above, whether or not encryption
                // succeeded.
                authRequest.setUserName(userNameNonEncryptApi);
                authRequest.setPassword(passwordNonEncryptedApi);


            }//Migrate plain-text WISPr credentials to encrypted storage
            else if (!userNameBtCustomerOld.equals("") && !passwordBTCustomerOld.equals("")) {

                // Passes the pref_username value as the third argument; it may be empty, since
                // this branch runs whenever pref_username or pref_password is empty.
                boolean isEncrypted = UserDetailsStorageAndRetrieval.encodeAndStore(userNameBtCustomerOld, passwordBTCustomerOld, userNameNonEncryptApi, context, "dev api");

                if (isEncrypted) {

                    // On success this also blanks pref_username but leaves pref_password as it
                    // was.
                    mPref.edit().putString("WisprUsername", "").commit();
                    mPref.edit().putString("WisprPassword", "").commit();
                    mPref.edit().putString(context.getString(R.string.pref_username), "").commit();
                }

                authRequest.setUserName(userNameBtCustomerOld);
                authRequest.setPassword(passwordBTCustomerOld);

            }


        }
    }

}
