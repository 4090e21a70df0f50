/*
 * Formats dates for display in the device's language.
 */
package com.priratec.navigation;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

public final class DateHelper {

    /**
     * The prayer screen's date line, e.g. "Wednesday, 16 December 2026".
     */
    public static String formatDate(Calendar calendar) {
        return new SimpleDateFormat("EEEE, d MMMM yyyy", Locale.getDefault()).format(calendar.getTime());
    }
}
