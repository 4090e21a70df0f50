/*
 * Checks Hijri and Gregorian conversion in two ways: directly through the static HijriConverter
 * and GregorianConverter, and through the Hijri calendar screen opened from MainActivity's drawer,
 * where a date picked in a dialog is converted to the other calendar. The helpers drive that
 * screen: touch sends a tap, pickGregorian fills and confirms the date dialog, and pickers
 * collects the NumberPickers of the Hijri dialog. The last test counts interstitial ads through
 * the static fields of the InterstitialAd class on the test classpath, so it resets and restores
 * those fields itself.
 */
package com.priratec.hijri;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.NumberPicker;
import android.widget.TextView;

import com.google.android.gms.ads.InterstitialAd;
import com.priratec.global.prayertimes.MainActivity;
import com.priratec.global.prayertimes.adhan.qiblacompass.mosques.R;
import com.priratec.navigation.AppConfig;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.Locale;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import replacement.server.ReplacementServer;
import replacement.start.StartApp;

@RunWith(RobolectricTestRunner.class)
public class HijriFragmentTest {

    @Test
    public void convertsBothWaysAcrossAMonthEnd() {
        // This test starts no activity, so the static AppConfig.context is set to the application
        // before the converters are called.
        AppConfig.context = RuntimeEnvironment.getApplication();
        assertEquals("7 Rajab 1448 AH", HijriConverter.fromGregorian(new GregorianCalendar(2026, 11, 16)));
        // GregorianCalendar months count from 0. The two calls, 23 days apart, take 7 Rajab to 30
        // Rajab, so the following day must open the next month with 1 Shaban.
        assertEquals("30 Rajab 1448 AH", HijriConverter.fromGregorian(new GregorianCalendar(2027, 0, 8)));
        assertEquals("1 Shaban 1448 AH", HijriConverter.fromGregorian(new GregorianCalendar(2027, 0, 9)));
        // fromHijri answers in the same EEE, dd MMM yyyy pattern that the screen's Gregorian text
        // is checked against.
        assertEquals("Mon, 08 Feb 2027", GregorianConverter.fromHijri(1448, 8, 1));
        assertEquals("Wed, 27 May 2026", GregorianConverter.fromHijri(1447, 11, 10));
    }

    private static void touch(View view) {
        long now = SystemClock.uptimeMillis();
        // Only an ACTION_UP at 5,5 inside the view is sent, with no ACTION_DOWN before it; the
        // tests rely on the views acting on that lone event to open their dialogs.
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 5, 5, 0));
    }

    private static void pickGregorian(TextView gregorian, int year, int month, int day) throws Exception {
        touch(gregorian);
        // The latest dialog is taken to be the one the tap opened, and updateDate takes a 0-based
        // month, as DatePickerDialog does.
        DatePickerDialog dialog = (DatePickerDialog) ShadowDialog.getLatestDialog();
        dialog.updateDate(year, month, day);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The converted text is read by the callers only after StartApp.settle returns.
        StartApp.settle();
    }

    private static void pickers(View view, List<NumberPicker> found) {
        // Walks depth-first in child order, so the list holds the pickers as they sit in the
        // dialog's view tree; the caller reads them as day, month and year.
        if (view instanceof NumberPicker) {
            found.add((NumberPicker) view);
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                pickers(((ViewGroup) view).getChildAt(i), found);
            }
        }
    }

    @Test
    public void showsTodayAndConvertsPickedDatesWithTheDayOffset() throws Exception {
        ReplacementServer server = StartApp.prepare(21.4225, 39.8262, true);
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        StartApp.openDrawerItem(activity, "Hijri calendar");
        TextView gregorian = (TextView) activity.findViewById(R.id.gregdatetv);
        TextView hijri = (TextView) activity.findViewById(R.id.tv);
        assertEquals(new SimpleDateFormat("EEE, dd MMM yyyy", Locale.getDefault()).format(new Date()), gregorian.getText().toString());
        assertEquals(HijriConverter.fromGregorian(new GregorianCalendar()), hijri.getText().toString());
        assertNotNull(StartApp.find(activity.findViewById(android.R.id.content), "Tap a date to convert it to the other calendar"));

        pickGregorian(gregorian, 2027, 0, 8);
        // These picks repeat the dates of the first test, so the screen must agree with
        // HijriConverter across the same month end.
        assertEquals("30 Rajab 1448 AH", hijri.getText().toString());
        pickGregorian(gregorian, 2027, 0, 9);
        assertEquals("1 Shaban 1448 AH", hijri.getText().toString());

        touch(hijri);
        List<NumberPicker> dayMonthYear = new ArrayList<NumberPicker>();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        pickers(dialog.getWindow().getDecorView(), dayMonthYear);
        // Month value 9 with day 1 must give the Gregorian text that fromHijri(1448, 8, 1) gives
        // in the first test, so the dialog's month value runs one above that argument.
        dayMonthYear.get(2).setValue(1448);
        dayMonthYear.get(1).setValue(9);
        dayMonthYear.get(0).setValue(1);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        StartApp.settle();
        assertEquals("Mon, 08 Feb 2027", gregorian.getText().toString());
        assertEquals("1 Ramadan 1448 AH", hijri.getText().toString());

        // commit writes at once, before the next pick; the offset is stored as the string -1, not
        // as a number.
        PreferenceManager.getDefaultSharedPreferences(activity).edit().putString("prefManu", "-1").commit();
        pickGregorian(gregorian, 2027, 0, 9);
        assertEquals("Sat, 09 Jan 2027", gregorian.getText().toString());
        // With the offset of -1, the Gregorian day that showed 1 Shaban earlier now shows the day
        // before, 30 Rajab, while the Gregorian text keeps the picked date.
        assertEquals("30 Rajab 1448 AH", hijri.getText().toString());
        server.stop();
    }

    @Test
    public void anAdThatLoadsAfterTheSecondPickShowsOnTheThird() throws Exception {
        ReplacementServer server = StartApp.prepare(21.4225, 39.8262, true);
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        StartApp.openDrawerItem(activity, "Hijri calendar");
        TextView gregorian = (TextView) activity.findViewById(R.id.gregdatetv);
        // shown is static and keeps counts from earlier tests in the same run, so it is zeroed
        // before the picks.
        InterstitialAd.shown = 0;
        pickGregorian(gregorian, 2027, 0, 8);
        pickGregorian(gregorian, 2027, 0, 9);
        // fills stays false during the first two picks, so isLoaded gives false and any load
        // reports failure; only from here on does the ad count as loaded.
        InterstitialAd.fills = true;
        try {
            pickGregorian(gregorian, 2027, 0, 10);
            assertEquals(1, InterstitialAd.shown);
        } finally {
            // Reset in finally, so that a failing assert does not leave ads filling for later
            // tests.
            InterstitialAd.fills = false;
            server.stop();
        }
    }
}
