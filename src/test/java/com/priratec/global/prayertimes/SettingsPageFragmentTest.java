/*
 * Runs the settings pages end to end under Robolectric. After StartApp.prepare and
 * MainActivityTest.start, it opens Settings from the drawer, clicks four choices, moves the pager
 * to its last page and presses start. It then follows the finishing settings activity into
 * MainActivity. There it checks each choice where it is read: the stored preference, the 12-hour
 * prayer times, the temperature text and the distance row of the nearby mosques list.
 */
package com.priratec.global.prayertimes;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.support.v4.view.ViewPager;
import android.view.ViewGroup;
import android.widget.TextView;

import com.priratec.global.prayertimes.adhan.qiblacompass.mosques.R;
import com.priratec.maps.MosqueRecyclerList;
import com.priratec.modelclasses.CityPrayers;
import com.priratec.modelclasses.PrayerSchedule;
import com.priratec.modelclasses.PrayerTime;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import replacement.server.ReplacementServer;
import replacement.start.StartApp;

@RunWith(RobolectricTestRunner.class)
public class SettingsPageFragmentTest {

    @Test
    public void startSavesTheChoicesWhichTakeEffectWhereTheyAreRead() throws Exception {
        ReplacementServer server = StartApp.prepare(21.4225, 39.8262, true);
        Activity settings = StartApp.openDrawerItem(MainActivityTest.start(), "Settings");
        // The cast assumes the pager is the first child of the content view; the assert below
        // expects three pages, so index 2 is the last one.
        ViewPager pager = (ViewPager) ((ViewGroup) settings.findViewById(android.R.id.content)).getChildAt(0);
        assertEquals(3, pager.getAdapter().getCount());
        settings.findViewById(R.id.chkrepeatalarm).performClick();
        settings.findViewById(R.id.imperial).performClick();
        settings.findViewById(R.id.time_twelve_hour).performClick();
        settings.findViewById(R.id.walking).performClick();
        pager.setCurrentItem(2);
        StartApp.settle();
        settings.findViewById(R.id.start).performClick();
        // The settings activity must close itself on start before StartApp.follow can reach the
        // MainActivity it started.
        assertTrue(settings.isFinishing());
        MainActivity main = (MainActivity) StartApp.follow(settings);

        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(main);
        assertTrue(preferences.getBoolean("pref_recurring_alarm", false));
        // A 24-hour text such as 05:29 would fail this pattern, which wants one or two hour
        // digits, two minute digits and an AM or PM suffix.
        assertTrue(((TextView) main.findViewById(R.id.fajr_time)).getText().toString().matches("\\d{1,2}:\\d\\d (AM|PM)"));
        CityPrayers.Timings timings = PrayerSchedule.fromString(preferences.getString("Prayer", null)).getCities().get(0).timings;
        // Reads the same saved schedule, so a Zuhr of 12:16 must show as 12:16 PM; with no Prayer
        // preference, fromString gives null and this line throws.
        assertEquals(PrayerTime.parse(timings.getZuhrText()).to12HourString(), ((TextView) main.findViewById(R.id.zuhr_time)).getText().toString());
        assertEquals("88°", ((TextView) main.findViewById(R.id.temperature_textview)).getText().toString());
        MosqueRecyclerList mosques = (MosqueRecyclerList) StartApp.openDrawerItem(main, "Nearby mosques");
        TextView distance = (TextView) mosques.mosqueRecycler.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.distance);
        // Miles here, where the same list without these settings shows km in
        // MosqueRecyclerListTest.
        assertEquals("0.5 mi · 10 mins", distance.getText().toString());
        server.stop();
    }
}
