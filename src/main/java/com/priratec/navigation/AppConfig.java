/*
 * Holds process-wide state in static fields, along with small helpers: service addresses read from
 * settings with fixed defaults, a random background picker, location permission calls, an ad
 * request builder and the premium flag. context and activity are null until MainActivity.onCreate
 * assigns them, so code that uses them must not run earlier.
 */
package com.priratec.navigation;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;

import com.google.android.gms.ads.AdRequest;
import com.priratec.global.prayertimes.adhan.qiblacompass.mosques.R;

import java.util.Random;

/**
 * App-wide state and small helpers. context is set by MainActivity at start; activity is the
 * screen that is showing.
 */
public final class AppConfig {
    public static Context context;
    public static Activity activity;

    private static final int[] BACKGROUNDS = {R.drawable.bg_one, R.drawable.bg_two, R.drawable.bg_three};

    /**
     * The more-apps list, read from the apps_url setting.
     */
    public static String appsUrl() {
        return PreferenceHelper.getString("apps_url", "https://prayertimes.example/apps");
    }

    /**
     * The base of the Places, Distance Matrix and Place Details APIs, read from the maps_api_url
     * setting.
     */
    public static String mapsApiUrl() {
        return PreferenceHelper.getString("maps_api_url", "https://maps.googleapis.com/");
    }

    public static int randomImageResource() {
        // The index is 0, 1 or 2, each equally likely.
        return BACKGROUNDS[new Random().nextInt(BACKGROUNDS.length)];
    }

    public static boolean hasLocationPermission(Context context) {
        // Only fine location is checked, so a grant of coarse location alone counts as not
        // granted.
        return ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * The answer comes to the activity's onRequestPermissionsResult with request code 2.
     */
    public static void requestLocationPermission(Activity activity) {
        // Returns at once; the user's answer arrives later through the activity callback.
        ActivityCompat.requestPermissions(activity, new String[]{Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION}, 2);
    }

    public static AdRequest adRequest() {
        // A plain request with no extra settings on the builder.
        return new AdRequest.Builder().build();
    }

    /**
     * The app has no purchase flow, so nobody is premium.
     */
    public static boolean isPremium() {
        return false;
    }
}
