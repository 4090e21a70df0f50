/*
 * Converts a Hijri date chosen in the picker into the text of its Gregorian date.
 */
package com.priratec.hijri;

import java.text.SimpleDateFormat;
import java.time.LocalDate;
import java.time.chrono.HijrahDate;
import java.util.GregorianCalendar;
import java.util.Locale;

/**
 * Hijri (Umm al-Qura, through java.time's HijrahDate) to Gregorian.
 */
public final class GregorianConverter {

    /**
     * The month counts from 0, as the Hijri picker gives it; the text is formatted as the
     * Gregorian date view shows dates.
     */
    public static String fromHijri(int year, int month, int day) {
        // A picker month of 8 becomes Hijri month 9. HijrahDate.of throws DateTimeException for
        // dates outside its supported range.
        LocalDate date = LocalDate.from(HijrahDate.of(year, month + 1, day));
        // GregorianCalendar counts months from 0, hence the minus one when the LocalDate is
        // carried over.
        return new SimpleDateFormat("EEE, dd MMM yyyy", Locale.getDefault())
                .format(new GregorianCalendar(date.getYear(), date.getMonthValue() - 1, date.getDayOfMonth()).getTime());
    }
}
