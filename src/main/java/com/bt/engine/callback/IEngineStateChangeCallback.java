/*
 * Declares string constants for Intent keys and values, and a single callback method through which
 * engines deliver state changes as an Intent.
 */
package com.bt.engine.callback;

import android.content.Intent;

/**
 * Callback interface to notify state of actions performed by Engines.
 *
 */
public interface IEngineStateChangeCallback {

    /**
     * Holds constants only; the interface implements nothing itself.
     */
    String RESULT = "com.bt.mnie.wispr.RESULT";
    //Actions
    String LOGIN = "com.bt.mnie.wispr.LOGIN";
    //Results
    String SSID_RESULT = "ssid_result";
    /**
     * The value differs from the constant name, so receivers must match on the string
     * "query_result".
     */
    String LOGIN_RESULT = "query_result";
    String INTERNET_RESULT = "internet_result";
    String BSSID_RESULT = "bssid_result";
    String ONE_NO_AP = "ONE_NO_AP";
    String ONE_WIFI_OFF = "ONE_WIFI_OFF";
    String ONE_PRIVATE_HOTSPOT = "ONE_PRIVATE_HOTSPOT";
    String TWO_ALREADY_CONNECTED = "TWO_ALREADY_CONNECTED";
    String THREE_CREDENTIALS_ERROR = "THREE_CREDENTIALS_ERROR";
    String THREE_LOGIN_FAILED = "THREE_LOGIN_FAILED";
    String THREE_LOGIN_SUCCESS = "THREE_LOGIN_SUCCESS";

    void onEngineStateChanged(Intent intent);
}
