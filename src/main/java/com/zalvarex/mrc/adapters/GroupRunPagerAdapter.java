/*
 * Supplies the two tabs of a ViewPager. Position 0 is the upcoming-runs fragment and position 1 is
 * the results fragment. Tab titles come from string resources through the stored context. getCount
 * fixes the number of pages at 2.
 */
package com.zalvarex.mrc.adapters;

import android.content.Context;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.zalvarex.mrc.R;
import com.zalvarex.mrc.fragments.GroupRunResultsFragment;
import com.zalvarex.mrc.fragments.GroupRunUpcomingFragment;

/**
 * Pager adapter for holding group run upcoming and results tabs
 */

public class GroupRunPagerAdapter extends FragmentPagerAdapter {

    private final Context mContext;

    public GroupRunPagerAdapter(FragmentManager fm, Context context) {
        super(fm);
        this.mContext = context;
    }

    @Override
    public Fragment getItem(int position) {
        switch (position) {
            case 0:
                return new GroupRunUpcomingFragment();
            case 1:
                return new GroupRunResultsFragment();
            // Any position other than 0 or 1 falls back to the upcoming fragment.
            default:
                return new GroupRunUpcomingFragment();
        }
    }

    @Nullable
    @Override
    public CharSequence getPageTitle(int position) {
        switch (position) {
            case 0:
                return mContext.getString(R.string.upcoming);
            case 1:
                return mContext.getString(R.string.results);
        }
        // Positions outside 0 and 1 get no title.
        return null;
    }

    @Override
    public int getCount() {
        // Must match the cases in getItem and getPageTitle; adding a tab means extending all
        // three.
        return 2;
    }
}
