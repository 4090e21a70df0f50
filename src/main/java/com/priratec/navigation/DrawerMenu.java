/*
 * Defines the drawer's five items and what selecting each does. MainActivity gives menuTitles and
 * menuIcons to InfoAdapter and installs the listener from createDrawerTouchListener. A tap on row
 * n closes the drawer and opens item n - 1, either by starting an activity or by asking
 * MainActivity to swap its fragment. The item numbers here must stay in step with
 * MainActivity.showScreen.
 */
package com.priratec.navigation;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.widget.RecyclerView;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

import com.priratec.analytics.AnalyticsHelper;
import com.priratec.global.prayertimes.MainActivity;
import com.priratec.global.prayertimes.SettingsActivity;
import com.priratec.global.prayertimes.adhan.qiblacompass.mosques.R;
import com.priratec.maps.MosqueRecyclerList;

/**
 * The drawer's items. Row 0 of the drawer is InfoAdapter's header, so row n is item n - 1.
 */
public final class DrawerMenu {
    /**
     * The order sets the item numbers: 0 prayer times, 1 Hijri calendar, 2 nearby mosques, 3 more
     * apps, 4 settings. menuIcons must match it entry for entry.
     */
    public static final String[] menuTitles = {"Prayer times", "Hijri calendar", "Nearby mosques", "More apps", "Settings"};
    public static final int[] menuIcons = {R.drawable.ic_drawer_prayer, R.drawable.ic_drawer_hijri, R.drawable.ic_drawer_mosque, R.drawable.ic_drawer_apps, R.drawable.ic_drawer_settings};

    public static RecyclerView.OnItemTouchListener createDrawerTouchListener(final Activity activity, final GestureDetector gestureDetector, final DrawerLayout drawerLayout) {
        return new RecyclerView.SimpleOnItemTouchListener() {
            @Override
            public boolean onInterceptTouchEvent(RecyclerView recyclerView, MotionEvent event) {
                View child = recyclerView.findChildViewUnder(event.getX(), event.getY());
                // Only a touch over a row that the detector reports as a tap counts; other touches
                // pass on to the list, so scrolling still works.
                if (child != null && gestureDetector.onTouchEvent(event)) {
                    int position = recyclerView.getChildAdapterPosition(child);
                    // Row 0 is the header, whose tap is consumed but opens nothing; row 3 opens
                    // item 2, the mosques screen.
                    if (position > 0) {
                        drawerLayout.closeDrawers();
                        open(activity, position - 1);
                    }
                    // Returning true intercepts the event, so the list does not also handle the
                    // tap.
                    return true;
                }
                return false;
            }
        };
    }

    /**
     * Mosques and settings are activities; the other screens are fragments shown in MainActivity.
     */
    private static void open(Activity activity, int item) {
        // Logged by title, so renaming an entry changes its analytics label.
        AnalyticsHelper.logDrawerPress(menuTitles[item]);
        if (item == 2) {
            activity.startActivity(new Intent(activity, MosqueRecyclerList.class));
        } else if (item == 4) {
            activity.startActivity(new Intent(activity, SettingsActivity.class));
        } else if (activity instanceof MainActivity) {
            ((MainActivity) activity).showScreen(item);
        } else {
            // From any other activity, a fragment item is shown by starting MainActivity with the
            // screen extra, which it reads on a fresh start.
            activity.startActivity(new Intent(activity, MainActivity.class).putExtra("screen", item));
        }
    }
}
