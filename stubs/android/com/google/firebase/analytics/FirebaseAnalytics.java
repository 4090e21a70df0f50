// Stand-in for Firebase's FirebaseAnalytics: writes events to the log.
package com.google.firebase.analytics;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import java.util.TreeSet;

public class FirebaseAnalytics {
    private static FirebaseAnalytics instance;
    private volatile boolean enabled = true;

    private FirebaseAnalytics() {}

    public static synchronized FirebaseAnalytics getInstance(Context context) {
        if (instance == null) instance = new FirebaseAnalytics();
        return instance;
    }

    @SuppressWarnings("deprecation") // Bundle.get, to log values of any type
    public void logEvent(String name, Bundle params) {
        StringBuilder s = new StringBuilder();
        for (String key : params == null ? new TreeSet<String>() : new TreeSet<>(params.keySet())) {
            s.append(s.length() > 0 ? ", " : "").append(key).append('=').append(params.get(key));
        }
        log("logEvent " + name + " {" + s + "}");
    }

    public void setUserProperty(String name, String value) {
        log("setUserProperty " + name + "=" + value);
    }

    public void setAnalyticsCollectionEnabled(boolean enabled) { this.enabled = enabled; }

    private void log(String message) {
        if (enabled) Log.i("FirebaseAnalytics", message);
    }
}
