/*
 * Needs AppConfig.activity to hold a live activity; the null OK listener means tapping OK only
 * dismisses the dialog.
 */
package com.priratec.ui;

import android.app.AlertDialog;

import com.priratec.navigation.AppConfig;

public final class AboutDialogHelper {

    /**
     * Shows the message in a dialog over the current screen.
     */
    public static void showMessage(String message) {
        new AlertDialog.Builder(AppConfig.activity)
                .setMessage(message)
                .setPositiveButton(android.R.string.ok, null)
                .show();
    }
}
