/*
 * Immutable time of day in hours, minutes and seconds. Its name field is filled by
 * CityPrayers.Timings when a parsed time is stored.
 */
package com.priratec.modelclasses;

import java.util.Locale;

/**
 * A time of day; parsed prayer times carry the prayer's name.
 */
public final class PrayerTime {
    String name;
    private final int hours;
    private final int minutes;
    private final int seconds;

    public PrayerTime(int hours, int minutes, int seconds) {
        this.hours = hours;
        this.minutes = minutes;
        this.seconds = seconds;
    }

    /**
     * Reads "HH:mm" as the API sends it; anything after the minutes is ignored.
     */
    public static PrayerTime parse(String text) {
        String[] parts = text.trim().split(":");
        // "05:12" gives 5, 12, 0, and "05:12 (EET)" gives the same because only two minute
        // characters are read. Text without a colon, or with a one-digit minute, throws.
        return new PrayerTime(Integer.parseInt(parts[0]), Integer.parseInt(parts[1].substring(0, 2)), 0);
    }

    public String getName() {
        return name;
    }

    public int getHours() {
        return hours;
    }

    public int getMinutes() {
        return minutes;
    }

    public int getSeconds() {
        return seconds;
    }

    @Override
    public String toString() {
        return String.format(Locale.US, "%02d:%02d", hours, minutes);
    }

    public String to12HourString() {
        // Hours 0 and 12 both show as 12: 0:05 gives "12:05 AM", 12:05 gives "12:05 PM" and 13:05
        // gives "1:05 PM".
        int hour = hours % 12 == 0 ? 12 : hours % 12;
        return String.format(Locale.US, "%d:%02d %s", hour, minutes, hours < 12 ? "AM" : "PM");
    }
}
