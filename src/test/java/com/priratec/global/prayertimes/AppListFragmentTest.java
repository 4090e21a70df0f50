/*
 * Robolectric test of the more-apps list reached from the drawer: it checks row order, titles,
 * price labels and description, that an icon is fetched once and then reused on a second visit,
 * and that a download tap opens a view intent and logs an analytics event. StartApp prepares a
 * ReplacementServer that counts hits per path.
 */
package com.priratec.global.prayertimes;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.priratec.global.prayertimes.adhan.qiblacompass.mosques.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import replacement.server.ReplacementServer;
import replacement.start.StartApp;

@RunWith(RobolectricTestRunner.class)
public class AppListFragmentTest {

    private static View[] rows(MainActivity activity) throws Exception {
        StartApp.openDrawerItem(activity, "More apps");
        ListView list = (ListView) activity.findViewById(R.id.list1);
        // Each row is built with a null convertView, so every call inflates fresh views rather
        // than recycling.
        View[] rows = new View[list.getAdapter().getCount()];
        for (int i = 0; i < rows.length; i++) {
            rows[i] = list.getAdapter().getView(i, null, list);
        }
        StartApp.settle();
        return rows;
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    @Test
    public void listsTheEnabledAppsInRankOrderWithCachedIcons() throws Exception {
        ReplacementServer server = StartApp.prepare(21.4225, 39.8262, true);
        MainActivity activity = MainActivityTest.start();
        View[] rows = rows(activity);
        assertEquals(3, rows.length);
        assertEquals("Qibla Compass", text(rows[0], R.id.txtTitle));
        assertEquals("Ramadan Calendar", text(rows[1], R.id.txtTitle));
        assertEquals("Quran Reader", text(rows[2], R.id.txtTitle));
        assertEquals("Free", text(rows[0], R.id.btnIsfree));
        assertEquals("Paid", text(rows[1], R.id.btnIsfree));
        assertEquals("Find the direction of the Kaaba, from anywhere", text(rows[0], R.id.txtDes));
        assertTrue(((ImageView) rows[0].findViewById(R.id.img)).getDrawable() instanceof BitmapDrawable);
        assertEquals(1, server.hits("/icons/com.example.qibla.png"));

        // The second visit builds new rows; the hit count staying at 1 shows the icon came from a
        // cache, not the server.
        rows = rows(activity);
        assertTrue(((ImageView) rows[0].findViewById(R.id.img)).getDrawable() instanceof BitmapDrawable);
        assertEquals(1, server.hits("/icons/com.example.qibla.png"));

        // Row 1 is the paid app; its download button is expected to open the store page and log
        // the app name.
        rows[1].findViewById(R.id.btnDownload).performClick();
        Intent store = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals("market://details?id=com.example.ramadan", store.getDataString());
        // log() gathers ShadowLog output, where analytics calls appear as text.
        assertTrue(MainActivityTest.log().contains("logEvent moreapps_press {App Name=Ramadan Calendar}"));
        server.stop();
    }
}
