/*
 * Checks PrayerSchedule's text round trip and PrayerTime's two time forms with plain JUnit and no
 * Android runtime. A schedule read by fromString must give the same string back through toString
 * and fromString again, keeping its city, timings and lastUpdated, and error replies must survive
 * the same trip.
 */
package com.priratec.modelclasses;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import java.util.Date;

import org.junit.Test;

public class PrayerScheduleTest {

    @Test
    public void aSavedScheduleReadsBackWhole() {
        PrayerSchedule schedule = PrayerSchedule.fromString("{\"success\":true,\"cities\":[{\"name\":\"Mecca\",\"timings\":"
                + "{\"fajr\":\"05:29\",\"shurooq\":\"06:51\",\"zuhr\":\"12:16\",\"asr\":\"15:20\",\"maghrib\":\"17:41\",\"isha\":\"19:11\",\"midnight\":\"23:36\"}}]}");
        schedule.setLastUpdated(new Date(1797400000000L));
        // The saved form must also carry lastUpdated, which the input JSON lacks.
        PrayerSchedule saved = PrayerSchedule.fromString(schedule.toString());
        assertEquals(schedule.toString(), saved.toString());
        assertEquals("Mecca", saved.getCities().get(0).getName());
        assertEquals("15:20", saved.getCities().get(0).timings.getAsrText());
        assertEquals(new Date(1797400000000L), saved.getLastUpdated());
        // fromString(null) gives null, not an empty schedule.
        assertNull(PrayerSchedule.fromString(null));

        // Two round trips of an error reply must keep success false and the message.
        PrayerSchedule error = PrayerSchedule.fromString(PrayerSchedule.fromString("{\"success\":false,\"errorMessage\":\"Unknown calculation method: X\"}").toString());
        assertFalse(error.isSuccess());
        assertEquals("Unknown calculation method: X", error.getErrorMessage());
    }

    @Test
    public void timesShowIn24And12HourForm() {
        assertEquals("05:29", PrayerTime.parse("05:29").toString());
        // Hour 00 shows as 12 AM, hour 12 as 12 PM, and hour 19 as 7 PM with no leading zero,
        // while toString keeps the 24-hour 05:29 form.
        assertEquals("12:05 AM", PrayerTime.parse("00:05").to12HourString());
        assertEquals("12:16 PM", PrayerTime.parse("12:16").to12HourString());
        assertEquals("7:11 PM", PrayerTime.parse("19:11").to12HourString());
    }
}
