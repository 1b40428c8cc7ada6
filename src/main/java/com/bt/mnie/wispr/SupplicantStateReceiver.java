/*
 * Adds only its own log tag; every behaviour comes from NetworkConnectivityReceiver.
 */
package com.bt.mnie.wispr;

public class SupplicantStateReceiver extends NetworkConnectivityReceiver {

    private static String TAG = "com.bt.mnie.wispr.SupplicantStateReceiver";

}
