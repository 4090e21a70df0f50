/*
 * Checks NextPrayerHelper's city lookup, its choice of the next prayer and its time remaining
 * against a fixed schedule of two cities, Cairo first and Mecca second. The parsed helper looks a
 * city up and fills each PrayerTime field from its text through PrayerTime.parse before the prayer
 * and remaining-time calls; midnight is left as text.
 */
package com.priratec.navigation;

import static org.junit.Assert.assertEquals;

import com.priratec.modelclasses.CityPrayers;
import com.priratec.modelclasses.PrayerSchedule;
import com.priratec.modelclasses.PrayerTime;

import java.util.GregorianCalendar;

import org.junit.Test;

public class NextPrayerHelperTest {
    private static final PrayerSchedule SCHEDULE = PrayerSchedule.fromString("{\"success\":true,\"cities\":["
            + "{\"name\":\"Cairo\",\"timings\":{\"fajr\":\"05:07\",\"shurooq\":\"06:38\",\"zuhr\":\"11:52\",\"asr\":\"14:42\",\"maghrib\":\"17:00\",\"isha\":\"18:23\",\"midnight\":\"23:30\"}},"
            + "{\"name\":\"Mecca\",\"timings\":{\"fajr\":\"05:29\",\"shurooq\":\"06:51\",\"zuhr\":\"12:16\",\"asr\":\"15:20\",\"maghrib\":\"17:41\",\"isha\":\"19:11\",\"midnight\":\"23:36\"}}]}");

    private static CityPrayers parsed(String city) {
        CityPrayers cityPrayers = NextPrayerHelper.findCity(SCHEDULE, city);
        CityPrayers.Timings timings = cityPrayers.timings;
        timings.setFajr(PrayerTime.parse(timings.getFajrText()));
        timings.setShurooq(PrayerTime.parse(timings.getShurooqText()));
        timings.setZuhr(PrayerTime.parse(timings.getZuhrText()));
        timings.setAsr(PrayerTime.parse(timings.getAsrText()));
        timings.setMaghrib(PrayerTime.parse(timings.getMaghribText()));
        timings.setIsha(PrayerTime.parse(timings.getIshaText()));
        return cityPrayers;
    }

    @Test
    public void findsTheNamedCityElseTheFirst() {
        // Matching ignores case, as mecca finds Mecca, and a name that matches no city falls back
        // to the first one, Cairo.
        assertEquals("Mecca", NextPrayerHelper.findCity(SCHEDULE, "mecca").getName());
        assertEquals("Cairo", NextPrayerHelper.findCity(SCHEDULE, "Lisbon").getName());
    }

    @Test
    public void theNextPrayerIsTheFirstStillAheadAndAfterIshaTomorrowsFajr() {
        CityPrayers mecca = parsed("Mecca");
        // At 12:16:30, Zuhr at 12:16 has begun, so the next prayer is Asr at 15:20. At 03:00 it is
        // Fajr at 05:29. At 19:12, past Isha at 19:11, it is Fajr again, of the next day.
        assertEquals("Asr", NextPrayerHelper.getNextPrayer(mecca, new GregorianCalendar(2026, 11, 16, 12, 16, 30)).getName());
        assertEquals("Fajr", NextPrayerHelper.getNextPrayer(mecca, new GregorianCalendar(2026, 11, 16, 3, 0, 0)).getName());
        assertEquals("Fajr", NextPrayerHelper.getNextPrayer(mecca, new GregorianCalendar(2026, 11, 16, 19, 12, 0)).getName());
    }

    @Test
    public void theTimeRemainingCountsAcrossMidnight() {
        PrayerTime fajr = parsed("Mecca").timings.getFajr();
        // From 23:00 to Fajr at 05:29 the next day: 1 hour to midnight plus 5:29 gives 06:29:00;
        // at 05:28:59 one second is left.
        assertEquals("06:29:00", text(NextPrayerHelper.getTimeRemaining(fajr, new GregorianCalendar(2026, 11, 16, 23, 0, 0))));
        assertEquals("00:00:01", text(NextPrayerHelper.getTimeRemaining(fajr, new GregorianCalendar(2026, 11, 16, 5, 28, 59))));
    }

    private static String text(PrayerTime time) {
        // Each part is padded to two digits, so the results compare as hh:mm:ss text.
        return String.format("%02d:%02d:%02d", time.getHours(), time.getMinutes(), time.getSeconds());
    }
}
