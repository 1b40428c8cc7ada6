/*
 * Lets a component ask its host to show one of the numbered screens, with options passed in a
 * Bundle. Screen ids run from 0 to 13, TOTAL_FRAGMENTS is their count, and the string constants
 * are Bundle keys.
 */
package com.bt.mnie.wispr;

import android.os.Bundle;

public interface FragmentRequester {
    int STATUS_FRAGMENT = 0;
    int MAP_FRAGMENT = 1;
    int WEBVIEW_FRAGMENT = 2;
    int HELP_FRAGMENT = 3;
    int SETTINGS_FRAGMENT = 4;
    int OTHER_APPS_FRAGMENT = 5;
    int ACCESSIBILITY_FRAGMENT = 6;
    int FAQ_QUESTIONS_FRAGMENT = 7;
    int FAQ_ANSWER_FRAGMENT = 8;
    int UPDATE_DETAILS_FRAGMENT = 9;
    int ABOUT_FRAGMENT = 10;
    int SOFTWARE_LICENSE_FRAGMENT = 11;
    int NEWS_WEBVIEW_FRAGMENT = 12;
    int INSTALL_CONNECTION_PROFILE_FRAGMENT = 13;
    int TOTAL_FRAGMENTS = 14;
    String URL_FLAG = "url";
    String LABEL_FLAG = "label";
    String ANSWER_FLAG   = "answer";
    String QUESTION_FLAG   = "question";
    String CAME_FROM_LINK   = "came_from_Link";
    String INSTALL_PROFILE = "install_profile";
    String VERIFY_CREDS = "verify_credentials";

    public abstract void requestFragment(int fragment, Bundle args);
}
