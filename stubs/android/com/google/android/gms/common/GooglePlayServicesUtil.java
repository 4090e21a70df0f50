// Stand-in for Play services' GooglePlayServicesUtil: the stand-ins count as available.
package com.google.android.gms.common;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;

public class GooglePlayServicesUtil {
    public static int isGooglePlayServicesAvailable(Context context) {
        return ConnectionResult.SUCCESS;
    }

    /**
     * Ignores errorCode and requestCode; the real dialog depends on the error.
     */
    public static Dialog getErrorDialog(int errorCode, Activity activity, int requestCode) {
        return new AlertDialog.Builder(activity).setTitle("Google Play services")
                .setMessage("Google Play services are unavailable.")
                .setPositiveButton(android.R.string.ok, null).create();
    }
}
