/*
 * Sends Firebase Analytics events and user properties through static methods, building each event
 * from string resource ids or plain strings. init stores the context and the FirebaseAnalytics
 * handle in static fields, and every logging method reads that shared handle. Only logScreen and
 * logButtonPress call init themselves, with AppConfig.context, when the handle is still null; the
 * other methods use the handle as it is. Event names and most bundle keys are string resources
 * read through AppConfig.context, not through the context given to init, so AppConfig.context must
 * be set before anything is logged.
 */
package com.priratec.analytics;

import android.content.Context;
import android.os.Bundle;
import android.util.DisplayMetrics;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.priratec.navigation.AppConfig;
import com.priratec.global.prayertimes.adhan.qiblacompass.mosques.R;

public final class AnalyticsHelper {
    private static AnalyticsHelper instance;
    /**
     * Read only by logDisplayMetrics, which logs nothing while this is still null.
     */
    private static Context context;
    private static FirebaseAnalytics firebaseAnalytics;

    /*
        Private constructor; the single instance is created through init()
     */
    private AnalyticsHelper(FirebaseAnalytics firebaseAnalytics){
        // The field is static, so this writes the same shared handle that init has just fetched.
        this.firebaseAnalytics = firebaseAnalytics;
    }
    // Stores the context, initializes Firebase and creates the single instance.
    public static void init(Context context){
        //set local static context
        AnalyticsHelper.context = context;
        //init firebase
        firebaseAnalytics = FirebaseAnalytics.getInstance(context);
        //init singleton
        if(instance == null)instance = new AnalyticsHelper(firebaseAnalytics);
    }

    /**
     * The handle is not created here, so init must have run first.
     */
    public static void setCollectionEnabled(boolean enabled){
        firebaseAnalytics.setAnalyticsCollectionEnabled(enabled);
    }

    public static void logDisplayMetrics(){
        if(context != null){
            final DisplayMetrics metrics = context.getResources().getDisplayMetrics();
            Bundle bundle = new Bundle();
            String title = AppConfig.context.getString(R.string.display_metrics);
            String note;
            float density = metrics.density;
            int dpi = metrics.densityDpi;
            String dpiSize = "Default";
            // Turns the density bucket into a label; a dpi that matches none of the listed
            // constants, for example 420, keeps "Default".
            switch(dpi){
                case DisplayMetrics.DENSITY_LOW:
                    dpiSize = "LDPI";
                    break;
                case DisplayMetrics.DENSITY_MEDIUM:
                    dpiSize = "MDPI";
                    break;
                case DisplayMetrics.DENSITY_TV:
                    dpiSize = "TVDPI";
                    break;
                case DisplayMetrics.DENSITY_HIGH:
                    dpiSize = "HDPI";
                    break;
                case DisplayMetrics.DENSITY_XHIGH:
                    dpiSize = "XHDPI";
                    break;
                case DisplayMetrics.DENSITY_XXHIGH:
                    dpiSize = "XXHDPI";
                    break;
                case DisplayMetrics.DENSITY_XXXHIGH:
                    dpiSize = "XXXHDPI";
                    break;
            }
            // Example: density 3.0 at 480 dpi gives "(Display Metrics : density = 3.0 dpi =
            // 480{XXHDPI})".
            note = "(Display Metrics : density = "+density +" dpi = "+dpi +"{"+dpiSize+"})";
            bundle.putString(title, note);
            // Uses the same screen event name as logScreen, so display metrics arrive as a screen
            // event keyed by the display_metrics string.
            firebaseAnalytics.logEvent(AppConfig.context.getString(R.string.screen), bundle);
        }
    }
    /*
        Logs screen views
     */
    public static void logScreen(int resId){
        if(firebaseAnalytics != null){
            Bundle bundle = new Bundle();
            // The screen string serves as both the event name and the bundle key; the value is the
            // text of the given resource.
            bundle.putString(AppConfig.context.getString(R.string.screen), AppConfig.context.getString(resId));
            firebaseAnalytics.logEvent(AppConfig.context.getString(R.string.screen), bundle);
        }
        else {
            try {
                // If init or a resource lookup throws, the exception is swallowed and this screen
                // view is not logged.
                init(AppConfig.context);//implicit initialization
                Bundle bundle = new Bundle();
                bundle.putString(AppConfig.context.getString(R.string.screen), AppConfig.context.getString(resId));
                firebaseAnalytics.logEvent(AppConfig.context.getString(R.string.screen), bundle);
            }
            catch (Exception e){
            }
        }
    }
    /*
       Logs Button Press
    */
    public static void logButtonPress(int resId){
        // Unlike the screen event, the bundle key here is the literal "Button Name", not a
        // resource.
        if(firebaseAnalytics != null){
            Bundle bundle = new Bundle();
            bundle.putString("Button Name", AppConfig.context.getString(resId));
            firebaseAnalytics.logEvent(AppConfig.context.getString(R.string.button_press), bundle);
        }
        else {
            try {
                init(AppConfig.context);//implicit initialization
                Bundle bundle = new Bundle();
                bundle.putString("Button Name", AppConfig.context.getString(resId));
                firebaseAnalytics.logEvent(AppConfig.context.getString(R.string.button_press), bundle);
            }
            catch (Exception e){
            }
        }
    }
    /*
        Log Button Clicks
     */
    public static void logButtonClick(int resId){
        // Delegates as is, so clicks and presses share one event name and one bundle key.
        logButtonPress(resId);
    }

    /**
     * Uses the stored handle without checking it, so init must have run before this is called.
     */
    public static void logDrawerPress(String item){
        Bundle bundle = new Bundle();
        bundle.putString("Item", item);
        firebaseAnalytics.logEvent(AppConfig.context.getString(R.string.drawer_press), bundle);
    }

    public static void logMoreAppsPress(String appName){
        Bundle bundle = new Bundle();
        bundle.putString("App Name", appName);
        firebaseAnalytics.logEvent(AppConfig.context.getString(R.string.moreapps_press), bundle);
    }

    /**
     * The app name itself becomes the event name, and the rating value is stored under the
     * "Rating" key.
     */
    public static void logRating(String appName, String val){
        Bundle bundle = new Bundle();
        bundle.putString("Rating", val);
        firebaseAnalytics.logEvent(appName, bundle);
    }

    /**
     * Forwards straight to Firebase and needs init to have run first.
     */
    public static void setUserProperty(String propName, String value){
         firebaseAnalytics.setUserProperty(propName, value);
    }

}
