/*
 * Converts a Calendar's day to a Hijri date and formats it as the day, the month name from the
 * hijri_months resource, the year and "AH".
 */
package com.priratec.hijri;

import com.priratec.global.prayertimes.adhan.qiblacompass.mosques.R;
import com.priratec.navigation.AppConfig;

import java.time.LocalDate;
import java.time.chrono.HijrahDate;
import java.time.temporal.ChronoField;
import java.util.Calendar;

/**
 * Gregorian to Hijri (Umm al-Qura, through java.time's HijrahDate).
 */
public final class HijriConverter {

    public static String fromGregorian(Calendar calendar) {
        // Calendar.MONTH counts from 0 and LocalDate from 1, hence the plus one. Only year, month
        // and day are read, so the calendar's time of day plays no part.
        HijrahDate date = HijrahDate.from(LocalDate.of(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH) + 1, calendar.get(Calendar.DAY_OF_MONTH)));
        return formatHijri(date.get(ChronoField.DAY_OF_MONTH), date.get(ChronoField.MONTH_OF_YEAR), date.get(ChronoField.YEAR));
    }

    /**
     * The month counts from 1, e.g. "7 Rajab 1448 AH".
     */
    public static String formatHijri(int day, int month, int year) {
        // Reads resources through AppConfig.context, so MainActivity must already have set it.
        // Month 7 picks hijri_months[6], and a month outside 1 to the array's length throws.
        return day + " " + AppConfig.context.getResources().getStringArray(R.array.hijri_months)[month - 1] + " " + year + " AH";
    }
}
