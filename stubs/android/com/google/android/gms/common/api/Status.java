// Stand-in for Play services' Status: a code; resolving opens location settings.
package com.google.android.gms.common.api;

import android.app.Activity;
import android.content.Intent;
import android.content.IntentSender;
import android.provider.Settings;

public class Status implements Result {
    private final int code;

    public Status(int code) { this.code = code; }

    public int getStatusCode() { return code; }

    @Override
    public Status getStatus() { return this; }

    /**
     * Opens location settings directly; the real one sends the resolution's PendingIntent.
     */
    public void startResolutionForResult(Activity activity, int requestCode)
            throws IntentSender.SendIntentException {
        activity.startActivityForResult(
                new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS), requestCode);
    }
}
