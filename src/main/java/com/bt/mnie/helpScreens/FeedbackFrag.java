/*
 * A fragment type that only holds feedback constants: a view identifier, an email subject, test
 * and live address arrays, a forum link, and a flag that chooses between the live and test
 * addresses.
 */
package com.bt.mnie.helpScreens;

import androidx.fragment.app.Fragment;

public class FeedbackFrag extends Fragment {
    public static final String VIEW = "com.bt.mnie.wispr.helpScreens.Feedback";
    // useLiveEmail: true = live feedback email, false = tester feedback email
    
    
    private final String EMAIL_SUBJECT = "Example Wi-fi App Feedback";
    private final String[] EMAIL_ADDRESS_TEST = {"tester@example.com"};
    private final String[] EMAIL_ADDRESS_LIVE = {"app.feedback@example.com"};
    private final String FORUM_URL = "http://community.example/";
    private boolean useLiveEmail = true;
}
