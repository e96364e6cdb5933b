/*
 * Builds the main screen by putting the four tab fragments into a ViewPager and linking the
 * SlidingTabLayout to it. The titles and the fragments are matched by position.
 */
package com.quarevo.quce8.activity;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.flyco.tablayout.SlidingTabLayout;
import com.quarevo.quce8.R;
import com.quarevo.quce8.adapter.HomeAdapter;
import com.quarevo.quce8.fragment.DiscoveryFragment;
import com.quarevo.quce8.fragment.HomeFragment;
import com.quarevo.quce8.fragment.MessageFragment;
import com.quarevo.quce8.fragment.MyFragment;

import java.util.ArrayList;

/**
 * The main screen: the 首页, 发现, 消息 and 我的 tabs over one pager.
 */
public class TabLayoutActivity extends BaseActivity {

    /**
     * The order must match the order of mFragments below, because title i labels fragment i.
     */
    private String[] mTitles = new String[]{"首页", "发现", "消息", "我的"};

    private ArrayList<Fragment> mFragments = new ArrayList<>();

    private ViewPager viewPager;

    private SlidingTabLayout tabLayout;

    @Override
    protected int initLayout() {
        return R.layout.activity_tab_layout;
    }

    @Override
    protected void initView() {
        viewPager = findViewById(R.id.mainViewPager);
        tabLayout = findViewById(R.id.mainTabLayout);
    }

    @Override
    protected void initData() {
        // Added in tab order: the home page is index 0 and opens first.
        mFragments.add(HomeFragment.newInstance());
        mFragments.add(DiscoveryFragment.newInstance());
        mFragments.add(MessageFragment.newInstance());
        mFragments.add(MyFragment.newInstance());
        // Only the shown tab is resumed, so MessageFragment and MyFragment reload each time their
        // tab is chosen. The limit keeps every tab alive once created.
        viewPager.setOffscreenPageLimit(mFragments.size());
        // HomeAdapter receives the titles and fragments, and only the visible page moves to the
        // resumed state.
        viewPager.setAdapter(new HomeAdapter(getSupportFragmentManager(), FragmentPagerAdapter.BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT, mTitles, mFragments));
        // Tab titles come from the adapter, and a tap on a tab switches the page.
        tabLayout.setViewPager(viewPager);
    }

}
