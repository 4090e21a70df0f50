/*
 * Robolectric tests of the main screen: the first fragment and action bar, drawer navigation to
 * every screen, the one-time home hint, and the location permission path for both a grant and a
 * denial. The static helpers start, shown and log are also used by the other test classes in this
 * package. Each test stores its ReplacementServer in server so the @After method can stop it.
 */
package com.priratec.global.prayertimes;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;
import android.view.View;
import android.widget.TextView;

import com.priratec.global.prayertimes.adhan.qiblacompass.mosques.R;
import com.priratec.hijri.HijriFragment;
import com.priratec.maps.MosqueRecyclerList;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import replacement.server.ReplacementServer;
import replacement.start.StartApp;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    /**
     * Every test must set this, since stopServer dereferences it.
     */
    private ReplacementServer server;

    @After
    public void stopServer() {
        server.stop();
    }

    static String log() {
        StringBuilder log = new StringBuilder();
        // Flattens captured log entries into tag: message lines so tests can match a substring
        // that spans both.
        for (ShadowLog.LogItem item : ShadowLog.getLogs()) {
            log.append(item.tag).append(": ").append(item.msg).append('\n');
        }
        return log.toString();
    }

    static MainActivity start() throws Exception {
        // setup() drives the activity through create, start and resume before StartApp.settle
        // runs.
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        StartApp.settle();
        return activity;
    }

    static Object shown(MainActivity activity) {
        return activity.getSupportFragmentManager().findFragmentById(R.id.container);
    }

    @Test
    public void startShowsPrayerTimesAndTheDrawerOpensEveryScreen() throws Exception {
        server = StartApp.prepare(21.4225, 39.8262, true);
        MainActivity activity = start();
        assertTrue(shown(activity) instanceof PrayerTimesFragment);
        assertNotNull(activity.getSupportActionBar());
        assertTrue(log().contains("FirebaseAnalytics: logEvent screen {display_metrics=(Display Metrics : density"));

        StartApp.openDrawerItem(activity, "Hijri calendar");
        assertTrue(shown(activity) instanceof HijriFragment);
        StartApp.openDrawerItem(activity, "More apps");
        assertTrue(shown(activity) instanceof AppListFragment);
        StartApp.openDrawerItem(activity, "Prayer times");
        assertTrue(shown(activity) instanceof PrayerTimesFragment);
        // These two items are checked through the value openDrawerItem returns rather than the
        // container fragment.
        assertTrue(StartApp.openDrawerItem(activity, "Nearby mosques") instanceof MosqueRecyclerList);
        assertTrue(StartApp.openDrawerItem(activity, "Settings") instanceof SettingsActivity);
        assertTrue(log().contains("logEvent drawer_press {Item=Hijri calendar}"));
    }

    @Test
    public void homeHintShowsOnTheFirstStartOnly() throws Exception {
        server = StartApp.prepare(21.4225, 39.8262, true);
        View content = start().findViewById(android.R.id.content);
        assertNotNull(StartApp.find(content, "Tap the picture to see all prayer times"));
        // A second start in the same test sees the preferences written by the first, so the hint
        // no longer appears.
        content = start().findViewById(android.R.id.content);
        assertNull(StartApp.find(content, "Tap the picture to see all prayer times"));
    }

    @Test
    public void locationPermissionIsAskedAndAGrantCarriesOn() throws Exception {
        // Here the third argument is false, which leads the activity to ask for location
        // permission with request code 2 and fetch nothing yet.
        server = StartApp.prepare(21.4225, 39.8262, false);
        MainActivity activity = start();
        assertEquals(2, shadowOf(activity).getLastRequestedPermission().requestCode);
        assertEquals(0, server.hits("/prayertimes"));

        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        // The result callback is called directly, as the system would after the user answers;
        // settle then lets the fetch run.
        activity.onRequestPermissionsResult(2, new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, new int[]{PackageManager.PERMISSION_GRANTED});
        StartApp.settle();
        assertTrue(server.hits("/prayertimes") > 0);
        assertTrue(((TextView) activity.findViewById(R.id.fajr_time)).getText().toString().matches("\\d\\d:\\d\\d"));
    }

    @Test
    public void aDenialLoadsNothing() throws Exception {
        server = StartApp.prepare(21.4225, 39.8262, false);
        Activity activity = start();
        activity.onRequestPermissionsResult(2, new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, new int[]{PackageManager.PERMISSION_DENIED});
        StartApp.settle();
        assertEquals(0, server.hits("/prayertimes"));
        // After a denial the fajr slot stays empty.
        assertEquals("", ((TextView) activity.findViewById(R.id.fajr_time)).getText().toString());
    }
}
