/*
 * Host page for the discovery tab: a search button, an add button that pops a menu, and a
 * ViewPager of two child pages, "推荐" and "关注", linked to a SlidingTabLayout. initView wires the
 * buttons once; the pager and its child fragments are built on the first onResume, and the isLoad
 * flag keeps later resumes from building them again.
 */
package com.quarevo.quce8.fragment;

import android.widget.ImageView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.flyco.tablayout.SlidingTabLayout;
import com.quarevo.quce8.R;
import com.quarevo.quce8.activity.MyIssueActivity;
import com.quarevo.quce8.activity.PaperIssueActivity;
import com.quarevo.quce8.activity.SearchActivity;
import com.quarevo.quce8.adapter.DiscoveryFragmentAdapter;
import com.quarevo.quce8.custom.PopupAddDialog;

public class DiscoveryFragment extends BaseFragment {

    private static final String TAG = "DiscoveryFragment";

    private boolean isLoad = false;

    private ImageView searchBtn;
    private ImageView addBtn;
    SlidingTabLayout tabLayout;
    ViewPager viewPager;

    /**
     * Order must match the fragments array built in onResume: index 0 is the recommend page, index
     * 1 the focus page.
     */
    private String[] nameList = new String[]{"推荐","关注"};
    private Fragment[] fragments;
    private DiscoveryFragmentAdapter adapter;

    public static DiscoveryFragment newInstance() {
        return new DiscoveryFragment();
    }

    public DiscoveryFragment() {

    }

    @Override
    protected int initLayout() {
        return R.layout.fragment_discovery;
    }

    @Override
    protected void initView() {
        searchBtn = mRootView.findViewById(R.id.searchBtn);
        addBtn = mRootView.findViewById(R.id.addBtn);
        tabLayout = mRootView.findViewById(R.id.discoverySlidingTabLayout);
        viewPager = mRootView.findViewById(R.id.viewPager);

        // 跳转搜索页
        searchBtn.setOnClickListener(v -> {
            navigateTo(SearchActivity.class);
        });

        // 弹出添加菜单
        addBtn.setOnClickListener(v -> {
            PopupAddDialog popupAddDialog = new PopupAddDialog(getContext());
            popupAddDialog.setClickedView(addBtn);
            popupAddDialog.setClickListener(new PopupAddDialog.OnItemListener() {
                @Override
                public void onClick(int type) {
                    // Type 1 opens PaperIssueActivity and any other type opens
                    // MyIssueActivity. Both need a login.
                    if (type == 1) {
                        navigateToByAuth(PaperIssueActivity.class, null);
                    } else {
                        navigateToByAuth(MyIssueActivity.class, null);
                    }
                    // The dialog is dismissed after navigation starts, whichever option was
                    // chosen.
                    popupAddDialog.dismiss();
                }
            });
            popupAddDialog.show();
        });
    }

    @Override
    protected void initData() {

    }

    @Override
    public void onResume() {
        super.onResume();
        if (!isLoad) {
            fragments = new Fragment[2];
            fragments[0] = new DiscoveryRecommendFragment();
            fragments[1] = new DiscoveryFocusFragment();

            // BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT lets only the visible child reach RESUMED, so
            // DiscoveryFocusFragment's onResume reload runs when its tab is selected rather than
            // while it sits offscreen.
            adapter = new DiscoveryFragmentAdapter(getChildFragmentManager(), FragmentPagerAdapter.BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT, fragments, nameList);
            // With a limit of 2 and only two pages, both child fragments stay created while the
            // user swipes between tabs.
            viewPager.setOffscreenPageLimit(nameList.length);
            viewPager.setAdapter(adapter);
            // The tab layout is attached after the adapter is set, using the same titles array.
            tabLayout.setViewPager(viewPager, nameList);
            isLoad = true;
        }
    }
}
