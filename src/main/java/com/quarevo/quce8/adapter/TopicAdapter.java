/*
 * Feeds a ViewPager from one fragment array kept from the constructor. It extends
 * FragmentStatePagerAdapter, so pages scrolled away are removed and only their saved state is
 * kept, unlike the Home category adapter.
 */
package com.quarevo.quce8.adapter;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

/**
 * One page per topic fragment, in the order of the array.
 */
public class TopicAdapter extends FragmentStatePagerAdapter {

    private Fragment[] mFragments;

    public TopicAdapter(FragmentManager fm, int behavior, Fragment[] fragments) {
        super(fm, behavior);
        mFragments = fragments;
    }

    @Override
    public int getCount() {
        return mFragments.length;
    }

    @Override
    public Fragment getItem(int position) {
        return mFragments[position];
    }

}
