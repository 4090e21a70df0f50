/*
 * Reads the schedule JSON stored under Prayer, picks the selected city's six times, and for each
 * prayer cancels any earlier alarm before arming a new one. Nothing is scheduled when the stored
 * schedule is missing or unsuccessful. The loop index ties KEYS, NAMES, the times array and the
 * PendingIntent request code together, so their orders must match.
 */
package com.priratec.services;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.IBinder;
import android.preference.PreferenceManager;

import com.priratec.global.prayertimes.adhan.qiblacompass.mosques.R;
import com.priratec.modelclasses.CityPrayers;
import com.priratec.modelclasses.PrayerSchedule;
import com.priratec.modelclasses.PrayerTime;
import com.priratec.navigation.NextPrayerHelper;
import com.priratec.notifications.NotifyService;

import java.util.Calendar;

/**
 * Schedules a NotifyService start at each enabled prayer still ahead today, from the saved
 * schedule and the selected city; daily when the recurring-alarm setting is on.
 */
public final class PrayerService extends Service {
    // Keys and defaults as PrayerTimesFragment.updateAlarmButtons: all on but shurooq.
    private static final String[] KEYS = {"fajr", "shurooq", "zuhr", "asr", "maghrib", "isha"};
    private static final int[] NAMES = {R.string.fajr, R.string.shurooq, R.string.zuhr, R.string.asr, R.string.maghrib, R.string.isha};

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(this);
        PrayerSchedule schedule = PrayerSchedule.fromString(preferences.getString("Prayer", null));
        if (schedule != null && schedule.isSuccess()) {
            CityPrayers.Timings timings = NextPrayerHelper.findCity(schedule,
                    preferences.getString("selected_city", getString(R.string.default_city))).timings;
            String[] times = {timings.getFajrText(), timings.getShurooqText(), timings.getZuhrText(),
                    timings.getAsrText(), timings.getMaghribText(), timings.getIshaText()};
            boolean daily = preferences.getBoolean(getString(R.string.pref_recurring_alarm), false);
            AlarmManager alarmManager = (AlarmManager) getSystemService(ALARM_SERVICE);
            Calendar now = Calendar.getInstance();
            for (int i = 0; i < KEYS.length; i++) {
                Intent notify = new Intent(this, NotifyService.class).putExtra("prayer", getString(NAMES[i]));
                // A distinct request code per prayer gives six separate PendingIntents, so
                // rerunning the service replaces each prayer's alarm instead of adding another.
                PendingIntent pendingIntent = PendingIntent.getService(this, i, notify,
                        PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
                // Cancelling first clears alarms from an earlier run for prayers now disabled or
                // already past.
                alarmManager.cancel(pendingIntent);
                PrayerTime time = PrayerTime.parse(times[i]);
                // A clone of now keeps today's date; only the clock fields change and seconds are
                // zeroed. Example: at 14:00, zuhr 13:10 is not after now and is skipped, while asr
                // 15:00 fires today at 15:00:00.
                Calendar at = (Calendar) now.clone();
                at.set(Calendar.HOUR_OF_DAY, time.getHours());
                at.set(Calendar.MINUTE, time.getMinutes());
                at.set(Calendar.SECOND, 0);
                at.set(Calendar.MILLISECOND, 0);
                if (preferences.getBoolean(KEYS[i], i != 1) && at.after(now)) {
                    // Repeating alarms start today and recur every 24 hours; a prayer already past
                    // gets none until the service runs again.
                    if (daily) {
                        alarmManager.setRepeating(AlarmManager.RTC_WAKEUP, at.getTimeInMillis(), AlarmManager.INTERVAL_DAY, pendingIntent);
                    } else {
                        alarmManager.set(AlarmManager.RTC_WAKEUP, at.getTimeInMillis(), pendingIntent);
                    }
                }
            }
        }
        stopSelf(startId);
        return START_NOT_STICKY;
    }
}
