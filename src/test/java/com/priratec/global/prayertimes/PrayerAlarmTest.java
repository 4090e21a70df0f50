/*
 * Tests the alarm path end to end: PrayerService turns a stored schedule into AlarmManager alarms,
 * and NotifyService posts a notification whose tap intent opens MainActivity, which then clears
 * it. The default time zone is swapped before each test so local time starts at about noon, and
 * the saved one is put back afterwards.
 */
package com.priratec.global.prayertimes;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.preference.PreferenceManager;

import com.priratec.notifications.NotifyService;
import com.priratec.services.PrayerService;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;
import java.util.SimpleTimeZone;
import java.util.TimeZone;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowDialog;

import replacement.server.ReplacementServer;
import replacement.start.StartApp;

@RunWith(RobolectricTestRunner.class)
public class PrayerAlarmTest {
    private final TimeZone zone = TimeZone.getDefault();

    /** A zone where it is now about noon, so that the day's alarms are the same at any hour. */
    @Before
    public void aroundNoon() {
        // sinceMidnight is the UTC time of day in ms. At 18:30 UTC it is 66,600,000, so the offset
        // is 43,200,000 - 66,600,000 = -23,400,000, i.e. UTC-6:30, where it is 12:00; the offset
        // always lies within plus or minus 12 hours.
        long sinceMidnight = System.currentTimeMillis() % (24 * 3600 * 1000L);
        TimeZone.setDefault(new SimpleTimeZone((int) (12 * 3600 * 1000L - sinceMidnight), "noon"));
    }

    @After
    public void restoreZone() {
        TimeZone.setDefault(zone);
    }

    /**
     * Builds a time today in the current default zone the same way PrayerService does, by setting
     * clock fields on the present Calendar, so the expected millis match exactly.
     */
    private static long today(int hours, int minutes) {
        Calendar at = Calendar.getInstance();
        at.set(Calendar.HOUR_OF_DAY, hours);
        at.set(Calendar.MINUTE, minutes);
        at.set(Calendar.SECOND, 0);
        at.set(Calendar.MILLISECOND, 0);
        return at.getTimeInMillis();
    }

    private static List<ShadowAlarmManager.ScheduledAlarm> alarms() {
        Context app = RuntimeEnvironment.getApplication();
        // Starts one service run with flags 0 and startId 1, then reads every alarm the shadow
        // holds.
        Robolectric.buildService(PrayerService.class).create().startCommand(0, 1);
        return shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE)).getScheduledAlarms();
    }

    @Test
    public void prayerServiceSchedulesEachEnabledPrayerLeftToday() {
        // At local noon fajr at 05:00 is past, shurooq is off by default, and maghrib is switched
        // off here, so only zuhr, asr and isha should be armed.
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putString("Prayer", "{\"success\":true,\"cities\":[{\"name\":\"Mecca\",\"timings\":{\"fajr\":\"05:00\",\"shurooq\":\"13:00\","
                        + "\"zuhr\":\"13:10\",\"asr\":\"15:00\",\"maghrib\":\"18:00\",\"isha\":\"20:00\",\"midnight\":\"23:00\"}}]}")
                .putBoolean("maghrib", false).commit();
        List<Long> times = new ArrayList<Long>();
        for (ShadowAlarmManager.ScheduledAlarm alarm : alarms()) {
            times.add(alarm.triggerAtTime);
            // An interval of 0 marks a one-shot alarm set with set().
            assertEquals(0, alarm.interval);
        }
        assertEquals(Arrays.asList(today(13, 10), today(15, 0), today(20, 0)), times);

        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putBoolean("pref_recurring_alarm", true).commit();
        // The second run cancels each prayer's earlier PendingIntent before setting it again, so
        // there are still 3 alarms, not 6.
        List<ShadowAlarmManager.ScheduledAlarm> daily = alarms();
        assertEquals(3, daily.size());
        for (ShadowAlarmManager.ScheduledAlarm alarm : daily) {
            assertEquals(AlarmManager.INTERVAL_DAY, alarm.interval);
        }
    }

    @Test
    public void theNotificationOpensTheAppWhichClearsIt() throws Exception {
        ReplacementServer server = StartApp.prepare(21.4225, 39.8262, true);
        Context app = RuntimeEnvironment.getApplication();
        Robolectric.buildService(NotifyService.class, new Intent().putExtra("prayer", "Asr")).create().startCommand(0, 1);
        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification notification = shadowOf(manager).getAllNotifications().get(0);
        assertEquals("It is time for Asr", shadowOf(notification).getContentText().toString());
        Intent open = shadowOf(notification.contentIntent).getSavedIntent();
        assertEquals(MainActivity.class.getName(), open.getComponent().getClassName());
        assertTrue(open.getBooleanExtra("from_notification", false));

        // Opening MainActivity with the saved intent must remove the notification and leave no
        // dialog showing.
        Robolectric.buildActivity(MainActivity.class, open).setup();
        StartApp.settle();
        assertEquals(0, shadowOf(manager).getAllNotifications().size());
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        server.stop();
    }
}
