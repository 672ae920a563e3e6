/*
 * Stand-in for Firebase Analytics (com.google.firebase.analytics.FirebaseAnalytics): nothing is
 * sent; the current screen is recorded in the log (tag "FA"), as the SDK's debug log shows it.
 */
package com.google.firebase.analytics;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

public class FirebaseAnalytics {
    private static final FirebaseAnalytics _instance = new FirebaseAnalytics();

    private FirebaseAnalytics() {
    }

    public static FirebaseAnalytics getInstance(Context context) {
        return _instance;
    }

    public void setCurrentScreen(Activity activity, String screenName, String screenClassOverride) {
        Log.i("FA", "Setting current screen to " + screenName);
    }
}
