/*
 * Hands callers the FirebaseAnalytics instance for a context; the class suppresses lint's
 * MissingPermission check and keeps no state beyond a log tag.
 */
package com.bt.engine.reporting;

import android.annotation.SuppressLint;
import android.content.Context;

import com.google.firebase.analytics.FirebaseAnalytics;

@SuppressLint("MissingPermission")
public class ReportingManager {
    private static final String TAG = ReportingManager.class.getSimpleName();

    public static FirebaseAnalytics geFirebaseAnalyticsInstance(Context context) {
        return FirebaseAnalytics.getInstance(context);
    }

}
