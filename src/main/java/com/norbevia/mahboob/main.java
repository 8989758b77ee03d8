/*
 * Builds the home screen from one ViewPager whose adapter creates a fresh fragment for each page
 * index: 0 sounds, 1 books, and any other index the dashboard, with DepthTransformation animating
 * page changes.
 */
package com.norbevia.mahboob;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;

/**
 * Home screen: the sound subjects, the book subjects and the dashboard of bought items as the
 * three pages of a ViewPager.
 */
public class main extends FragmentActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.main);

        ViewPager pager = (ViewPager) findViewById(R.id.vpMain);
        // true draws the pages from last to first.
        pager.setPageTransformer(true, new DepthTransformation());
        pager.setAdapter(new FragmentPagerAdapter(getSupportFragmentManager()) {
            @Override
            public Fragment getItem(int position) {
                switch (position) {
                    case 0:
                        return new SoundFragment();
                    case 1:
                        return new BookFragment();
                    default:
                        return new DashboardFragment();
                }
            }

            @Override
            public int getCount() {
                // A count of 3 limits positions to 0 through 2, so the default branch serves only
                // position 2.
                return 3;
            }
        });
    }
}
