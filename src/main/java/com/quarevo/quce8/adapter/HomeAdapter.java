/*
 * Feeds a view pager with fragments and tab titles from two caller-supplied collections, matched
 * by page index. The page count comes from the fragment list alone, so the titles array needs at
 * least that many entries or getPageTitle will throw.
 */
package com.quarevo.quce8.adapter;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import java.util.ArrayList;

public class HomeAdapter extends FragmentPagerAdapter {


    private String[] mTitles;
    private ArrayList<Fragment> mFragments;

    public HomeAdapter(FragmentManager fm, int behavior, String[] titles, ArrayList<Fragment> fragments) {
        super(fm, behavior);
        mTitles = titles;
        mFragments = fragments;
    }

    @Override
    public int getCount() {
        return mFragments.size();
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return mTitles[position];
    }

    @Override
    public Fragment getItem(int position) {
        return mFragments.get(position);
    }

}
