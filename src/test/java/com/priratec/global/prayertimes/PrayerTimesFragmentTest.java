/*
 * Robolectric tests of the prayer-times screen against a ReplacementServer: the six times, next
 * prayer, date, countdown and weather; a half-hour time zone; an unknown calculation method;
 * falling back to the saved schedule when the fetch fails; opening and closing the sliding panel;
 * and the per-prayer alarm buttons. Each test stores its server so the @After method can stop it.
 */
package com.priratec.global.prayertimes;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.SharedPreferences;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.view.MotionEvent;
import android.widget.ImageView;
import android.widget.TextView;

import com.batoulapps.adhan.CalculationMethod;
import com.batoulapps.adhan.Coordinates;
import com.batoulapps.adhan.PrayerTimes;
import com.batoulapps.adhan.data.DateComponents;
import com.priratec.global.prayertimes.adhan.qiblacompass.mosques.R;
import com.priratec.modelclasses.CityPrayers;
import com.priratec.modelclasses.PrayerSchedule;
import com.priratec.navigation.DateHelper;
import com.priratec.services.PrayerService;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import replacement.server.ReplacementServer;
import replacement.start.StartApp;

@RunWith(RobolectricTestRunner.class)
public class PrayerTimesFragmentTest {
    private ReplacementServer server;

    @After
    public void stopServer() {
        server.stop();
    }

    private static String text(MainActivity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static SharedPreferences preferences() {
        return PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
    }

    @Test
    public void showsTodaysTimesTheNextPrayerACountdownAndTheWeather() throws Exception {
        server = StartApp.prepare(21.4225, 39.8262, true);
        MainActivity activity = MainActivityTest.start();
        // Expected times come from the schedule the app itself saved under Prayer, so the test
        // does not depend on the server's values.
        CityPrayers.Timings timings = PrayerSchedule.fromString(preferences().getString("Prayer", null)).getCities().get(0).timings;
        assertEquals(timings.getFajrText(), text(activity, R.id.fajr_time));
        assertEquals(timings.getShurooqText(), text(activity, R.id.shurooq_time));
        assertEquals(timings.getZuhrText(), text(activity, R.id.zuhr_time));
        assertEquals(timings.getAsrText(), text(activity, R.id.asr_time));
        assertEquals(timings.getMaghribText(), text(activity, R.id.maghrib_time));
        assertEquals(timings.getIshaText(), text(activity, R.id.isha_time));
        // Which prayer is next depends on the real clock, so only the name's form is checked.
        assertTrue(text(activity, R.id.next_prayer).matches("Fajr|Shurooq|Zuhr|Asr|Maghrib|Isha"));
        assertEquals(DateHelper.formatDate(Calendar.getInstance()), text(activity, R.id.date_texview));
        assertEquals("Last updated moments ago", text(activity, R.id.lastUpdated_texview));
        String remaining = text(activity, R.id.time_remaining);
        assertTrue(remaining.matches("- \\d\\d:\\d\\d:\\d\\d"));
        // After settle the countdown text must differ, which shows it keeps ticking.
        StartApp.settle();
        assertNotEquals(remaining, text(activity, R.id.time_remaining));

        assertEquals("31°", text(activity, R.id.temperature_textview));
        assertEquals("Mecca", text(activity, R.id.city_texview));
        assertNotNull(((ImageView) activity.findViewById(R.id.weahter_icon)).getDrawable());
        assertTrue(MainActivityTest.log().contains("setUserProperty Mecca=Mecca"));
    }

    @Test
    public void aHalfHourZoneGetsTheTimesOfItsOwnClock() throws Exception {
        TimeZone phone = TimeZone.getDefault();
        // Asia/Kolkata sits at UTC+5:30, a half-hour offset; the phone's zone is restored in
        // finally even if an assertion fails.
        TimeZone.setDefault(TimeZone.getTimeZone("Asia/Kolkata"));
        try {
            server = StartApp.prepare(28.6139, 77.2090, true);
            MainActivity activity = MainActivityTest.start();
            // The expected value is computed with the adhan library for the same coordinates,
            // today's date and Umm al-Qura parameters.
            PrayerTimes times = new PrayerTimes(new Coordinates(28.6139, 77.2090), DateComponents.from(new Date()),
                    CalculationMethod.UMM_AL_QURA.getParameters());
            // Adding 30 s before HH:mm formatting rounds to the nearest minute: 05:12:40 becomes
            // 05:13:10 and shows 05:13, while 05:12:20 becomes 05:12:50 and shows 05:12.
            assertEquals(new SimpleDateFormat("HH:mm").format(new Date(times.fajr.getTime() + 30000)), text(activity, R.id.fajr_time));
        } finally {
            TimeZone.setDefault(phone);
        }
    }

    @Test
    public void anErrorScheduleShowsTheErrorDialog() throws Exception {
        server = StartApp.prepare(21.4225, 39.8262, true);
        // An unknown method name must make the app show the error dialog instead of times.
        preferences().edit().putString("pref_method", "NOPE").commit();
        MainActivityTest.start();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertTrue(((TextView) shadowOf(dialog).getView()).getText().toString().startsWith("Unknown calculation method: NOPE."));
    }

    @Test
    public void aFailedFetchShowsTheLastSavedSchedule() throws Exception {
        server = StartApp.prepare(21.4225, 39.8262, true);
        // Starting and stopping a server leaves a base URL with nothing listening, so the fetch
        // fails.
        ReplacementServer down = ReplacementServer.start(0);
        down.stop();
        // The saved schedule's distinct times let the assertions tell this copy apart from server
        // data.
        preferences().edit().putString("prayer_api_url", down.baseUrl())
                .putString("Prayer", "{\"success\":true,\"cities\":[{\"name\":\"Mecca\",\"timings\":{\"fajr\":\"05:01\",\"shurooq\":\"06:02\","
                        + "\"zuhr\":\"12:03\",\"asr\":\"15:04\",\"maghrib\":\"17:05\",\"isha\":\"19:06\",\"midnight\":\"23:07\"}}]}").commit();
        MainActivity activity = MainActivityTest.start();
        assertEquals("12:03", text(activity, R.id.zuhr_time));
        assertEquals("19:06", text(activity, R.id.isha_time));
    }

    @Test
    public void theBackgroundOpensThePanelAndTheGridOrBackClosesIt() throws Exception {
        server = StartApp.prepare(21.4225, 39.8262, true);
        MainActivity activity = MainActivityTest.start();
        PrayerTimesFragment fragment = (PrayerTimesFragment) MainActivityTest.shown(activity);
        long now = SystemClock.uptimeMillis();
        // A down touch on the background picture is enough to open the panel; StartApp.frames then
        // lets the animation play out.
        activity.findViewById(R.id.bg_img).dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 50, 50, 0));
        StartApp.frames(activity);
        assertTrue(fragment.isPanelExpanded());
        // Alpha 0 is what PanelSlideHandler sets once the panel reaches EXPANDED.
        assertEquals(0f, activity.findViewById(R.id.bg_img_original).getAlpha(), 0.01f);
        // Back closes the open panel instead of finishing the activity.
        activity.onBackPressed();
        StartApp.frames(activity);
        assertFalse(fragment.isPanelExpanded());
        assertFalse(activity.isFinishing());

        activity.findViewById(R.id.bg_img).dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 50, 50, 0));
        StartApp.frames(activity);
        activity.findViewById(R.id.all_prayers).performClick();
        StartApp.frames(activity);
        assertFalse(fragment.isPanelExpanded());
        // Closing through the grid restores full opacity through the COLLAPSED state.
        assertEquals(1f, activity.findViewById(R.id.bg_img_original).getAlpha(), 0.01f);
    }

    @Test
    public void aClockButtonTogglesItsAlarmAndRestartsPrayerService() throws Exception {
        server = StartApp.prepare(21.4225, 39.8262, true);
        MainActivity activity = MainActivityTest.start();
        // The empty loop drains services queued during startup, so the next one read is the
        // restart caused by the click.
        while (shadowOf(activity.getApplication()).getNextStartedService() != null) {
        }
        // Fajr's alarm defaults to on, so one click turns it off; the default true passed below
        // means false can only have been written.
        activity.findViewById(R.id.fajr_alarm_btn).performClick();
        assertEquals(R.drawable.clock_off, shadowOf(activity.findViewById(R.id.fajr_alarm_btn).getBackground()).getCreatedFromResId());
        assertFalse(preferences().getBoolean("fajr", true));
        assertEquals(PrayerService.class.getName(), shadowOf(activity.getApplication()).getNextStartedService().getComponent().getClassName());
        assertTrue(MainActivityTest.log().contains("logEvent button_press {Button Name=Fajr}"));

        // Shurooq defaults to off, so its click turns the alarm on.
        activity.findViewById(R.id.shurooq_alarm_btn).performClick();
        assertEquals(R.drawable.clock_on, shadowOf(activity.findViewById(R.id.shurooq_alarm_btn).getBackground()).getCreatedFromResId());
    }
}
