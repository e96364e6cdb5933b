package com.quarevo.quce8.adapter;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

/**
 * Titles are read by the same index as fragments, so both arrays must have the same length.
 */
public class DiscoveryFragmentAdapter extends FragmentPagerAdapter {

    private Fragment[] mFragments;
    private String[] mTitles;

    public DiscoveryFragmentAdapter(FragmentManager fm, int behavior, Fragment[] fragments, String[] titles) {
        super(fm, behavior);
        mFragments = fragments;
        mTitles = titles;
    }

    @Override
    public int getCount() {
        return mFragments.length;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return mTitles[position];
    }

    @Override
    public Fragment getItem(int position) {
        return mFragments[position];
    }

}
