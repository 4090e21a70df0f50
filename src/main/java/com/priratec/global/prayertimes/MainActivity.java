/*
 * Hosts the app's main screen. onCreate publishes the application context and this activity
 * through AppConfig and loads the saved city. It then wires the toolbar, the drawer list and its
 * toggle before choosing the first fragment. DrawerMenu's touch listener calls back into
 * showScreen for fragment items. The fragment in R.id.container is the one that back presses and
 * permission answers are routed to.
 */
package com.priratec.global.prayertimes;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.GestureDetector;
import android.view.MotionEvent;

import com.priratec.adapters.InfoAdapter;
import com.priratec.analytics.AnalyticsHelper;
import com.priratec.global.prayertimes.adhan.qiblacompass.mosques.R;
import com.priratec.hijri.HijriFragment;
import com.priratec.navigation.AppConfig;
import com.priratec.navigation.DrawerMenu;
import com.priratec.navigation.PreferenceHelper;

/**
 * The start: the toolbar, the drawer, and the screen shown (prayer times unless the "screen"
 * extra names another drawer item).
 */
public final class MainActivity extends AppCompatActivity {
    /**
     * Read at start from the selected_city setting, falling back to the default_city string. Being
     * static, it outlives this activity instance and any class can read it.
     */
    public static String currentCity;
    /**
     * The drawer header image; InfoAdapter receives whatever value this holds when onCreate runs.
     */
    public static int drawerHeader = R.drawable.drawer_header;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        // Set before anything below that may read resources through AppConfig, such as
        // HijriConverter.formatHijri.
        AppConfig.context = getApplicationContext();
        AppConfig.activity = this;
        AnalyticsHelper.init(this);
        AnalyticsHelper.logDisplayMetrics();
        currentCity = PreferenceHelper.getString("selected_city", getString(R.string.default_city));

        Toolbar toolbar = (Toolbar) findViewById(R.id.tool_bar);
        setSupportActionBar(toolbar);
        RecyclerView listRecycler = (RecyclerView) findViewById(R.id.RecyclerView);
        listRecycler.setHasFixedSize(true);
        listRecycler.setAdapter(new InfoAdapter(DrawerMenu.menuTitles, DrawerMenu.menuIcons, getString(R.string.app_name), getString(R.string.website), drawerHeader));
        // The detector reports only taps: onSingleTapUp returning true is what makes DrawerMenu's
        // listener treat a touch as a selection.
        GestureDetector gestureDetector = new GestureDetector(this, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onSingleTapUp(MotionEvent e) {
                return true;
            }
        });
        DrawerLayout drawerLayout = (DrawerLayout) findViewById(R.id.DrawerLayout);
        // Drawer rows respond through this one listener rather than per-row click listeners, and
        // it is also what closes drawerLayout after a choice.
        listRecycler.addOnItemTouchListener(DrawerMenu.createDrawerTouchListener(this, gestureDetector, drawerLayout));
        listRecycler.setLayoutManager(new LinearLayoutManager(this));
        ActionBarDrawerToggle drawerToggle = new ActionBarDrawerToggle(this, drawerLayout, toolbar, R.string.open, R.string.close);
        drawerLayout.addDrawerListener(drawerToggle);
        // Brings the toolbar's drawer icon in line with whether the drawer is currently open.
        drawerToggle.syncState();

        // Runs only on a fresh start, because after recreation the fragment manager restores the
        // fragment already shown and replacing it would discard its state. Another activity sets
        // the screen extra when it opens a drawer fragment item; without the extra, 0 shows prayer
        // times.
        if (savedInstanceState == null) {
            showScreen(getIntent().getIntExtra("screen", 0));
        }
    }

    /**
     * Shows the fragment of drawer item 0 (prayer times), 1 (Hijri calendar) or 3 (more apps).
     */
    public void showScreen(int item) {
        // Any other number, such as 2 or 4, falls through to prayer times. DrawerMenu opens those
        // items as activities and never passes them here.
        Fragment fragment = item == 1 ? new HijriFragment() : item == 3 ? new AppListFragment() : new PrayerTimesFragment();
        getSupportFragmentManager().beginTransaction().replace(R.id.container, fragment).commit();
    }

    private Fragment shownFragment() {
        return getSupportFragmentManager().findFragmentById(R.id.container);
    }

    @Override
    public void onBackPressed() {
        Fragment fragment = shownFragment();
        // A back press first collapses an expanded panel on the prayer screen and leaves the
        // activity only otherwise.
        if (fragment instanceof PrayerTimesFragment && ((PrayerTimesFragment) fragment).isPanelExpanded()) {
            ((PrayerTimesFragment) fragment).collapsePanel();
        } else {
            super.onBackPressed();
        }
    }

    /**
     * AppConfig.requestLocationPermission asks through this activity: the answer goes on to the
     * fragment shown.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        Fragment fragment = shownFragment();
        if (fragment != null) {
            // Forwarded by hand so the shown fragment sees the answer to the request code 2 that
            // AppConfig.requestLocationPermission asks through this activity.
            fragment.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }
}
