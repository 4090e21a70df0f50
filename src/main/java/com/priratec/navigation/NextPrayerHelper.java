/*
 * Picks one city's timings out of a saved schedule, finds which of that day's six times comes
 * next, and measures the wait until it. Both calculations run on seconds since midnight from
 * secondsOfDay, so dates are ignored and the day wraps by falling back to fajr or by adding 24
 * hours. Each public time method passes the current clock to a package-private overload that takes
 * the Calendar as a parameter.
 */
package com.priratec.navigation;

import com.priratec.modelclasses.CityPrayers;
import com.priratec.modelclasses.PrayerSchedule;
import com.priratec.modelclasses.PrayerTime;

import java.util.Calendar;

public final class NextPrayerHelper {
    /**
     * Preference key of the last city name the weather API gave.
     */
    public static final String weatherCityKey = "weather_city";

    /**
     * The entry of the named city, else the schedule's first.
     */
    public static CityPrayers findCity(PrayerSchedule schedule, String city) {
        for (CityPrayers cityPrayers : schedule.getCities()) {
            // A null city never matches, since equalsIgnoreCase(null) is false, so it also ends at
            // the first entry.
            if (cityPrayers.getName() != null && cityPrayers.getName().equalsIgnoreCase(city)) {
                return cityPrayers;
            }
        }
        return schedule.getCities().get(0);
    }

    public static PrayerTime getNextPrayer(CityPrayers cityPrayers) {
        return getNextPrayer(cityPrayers, Calendar.getInstance());
    }

    /**
     * The first of today's six times still ahead of now; after isha, tomorrow's fajr.
     */
    static PrayerTime getNextPrayer(CityPrayers cityPrayers, Calendar now) {
        CityPrayers.Timings timings = cityPrayers.timings;
        // The loop returns the first time later than now, so this array must stay in day order; a
        // time equal to now counts as passed.
        PrayerTime[] day = {timings.getFajr(), timings.getShurooq(), timings.getZuhr(), timings.getAsr(), timings.getMaghrib(), timings.getIsha()};
        for (PrayerTime prayerTime : day) {
            if (secondsOfDay(prayerTime) > secondsOfDay(now)) {
                return prayerTime;
            }
        }
        return timings.getFajr();
    }

    public static PrayerTime getTimeRemaining(PrayerTime prayerTime) {
        return getTimeRemaining(prayerTime, Calendar.getInstance());
    }

    /**
     * Hours, minutes and seconds from now until the time, tomorrow's when it has passed today.
     */
    static PrayerTime getTimeRemaining(PrayerTime prayerTime, Calendar now) {
        int remaining = secondsOfDay(prayerTime) - secondsOfDay(now);
        // Example: a time of 05:00:00 and now 22:30:00 give 18000 - 81000 = -63000, plus 86400 =
        // 23400 seconds, which the next line splits into 6 h 30 min 0 s; equal times give zero.
        if (remaining < 0) {
            remaining += 24 * 60 * 60;
        }
        return new PrayerTime(remaining / 3600, remaining / 60 % 60, remaining % 60);
    }

    private static int secondsOfDay(PrayerTime prayerTime) {
        return prayerTime.getHours() * 3600 + prayerTime.getMinutes() * 60 + prayerTime.getSeconds();
    }

    private static int secondsOfDay(Calendar calendar) {
        return calendar.get(Calendar.HOUR_OF_DAY) * 3600 + calendar.get(Calendar.MINUTE) * 60 + calendar.get(Calendar.SECOND);
    }
}
