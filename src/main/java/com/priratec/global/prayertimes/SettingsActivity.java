/*
 * Shows three settings pages in a swipeable pager built in code, with no layout file. Each page is
 * a SettingsPageFragment that learns its index from the "position" argument. Because the index is
 * stored in the fragment's arguments, it survives recreation.
 */
package com.priratec.global.prayertimes;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.view.View;

/**
 * The settings pager: three SettingsPageFragment pages, "position" 0, 1 and 2.
 */
public final class SettingsActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ViewPager pager = new ViewPager(this);
        // FragmentPagerAdapter tags its fragments with the container's id, so the pager needs an
        // id before the adapter is set.
        pager.setId(View.generateViewId());
        setContentView(pager);
        pager.setAdapter(new FragmentPagerAdapter(getSupportFragmentManager()) {
            @Override
            public Fragment getItem(int position) {
                // Called only for pages the fragment manager does not already hold.
                SettingsPageFragment page = new SettingsPageFragment();
                Bundle arguments = new Bundle();
                arguments.putInt("position", position);
                page.setArguments(arguments);
                return page;
            }

            @Override
            public int getCount() {
                return 3;
            }
        });
    }
}
