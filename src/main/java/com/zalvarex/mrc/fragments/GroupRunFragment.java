/*
 * Hosts the group-run screen as a ViewPager whose pages come from GroupRunPagerAdapter, with a
 * TabLayout bound to the pager so tabs and swipes stay in step.
 */
package com.zalvarex.mrc.fragments;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.zalvarex.mrc.R;
import com.zalvarex.mrc.adapters.GroupRunPagerAdapter;

public class GroupRunFragment extends Fragment {
    public GroupRunFragment() {
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_group_run, container, false);
        ViewPager viewPager = rootView.findViewById(R.id.view_pager);
        // The child fragment manager is used because the pages are fragments nested inside this
        // one and must follow its lifecycle.
        GroupRunPagerAdapter pagerAdapter = new GroupRunPagerAdapter(getChildFragmentManager(), getContext());
        viewPager.setAdapter(pagerAdapter);
        TabLayout tabLayout = rootView.findViewById(R.id.tab_layout);
        tabLayout.setupWithViewPager(viewPager);
        return rootView;
    }
}
