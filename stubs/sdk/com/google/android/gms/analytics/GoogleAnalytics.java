// Plain stand-in for Google Analytics (an analytics service): reports nothing.
package com.google.android.gms.analytics;

import android.app.Activity;
import android.content.Context;

/**
 * One lazily made shared instance whose activity reports have empty bodies and send nothing.
 */
public class GoogleAnalytics {

    private static GoogleAnalytics instance;

    public static GoogleAnalytics getInstance(Context context) {
        if (instance == null) {
            instance = new GoogleAnalytics();
        }
        return instance;
    }

    public void reportActivityStart(Activity activity) {
    }

    public void reportActivityStop(Activity activity) {
    }
}
