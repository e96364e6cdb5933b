/*
 * Fragment that uses fragment_discovery_mine as its layout and makes its paperIssue row open
 * PaperIssueActivity; initData and onResume add no behaviour of their own.
 */
package com.quarevo.quce8.fragment;

import android.widget.LinearLayout;

import com.quarevo.quce8.R;
import com.quarevo.quce8.activity.PaperIssueActivity;

public class DiscoveryMineFragment extends BaseFragment{

    private static final String TAG = "DiscoveryMineFragment";

    private LinearLayout paperIssue;

    @Override
    protected void initView() {
        // mRootView must already hold the layout from initLayout when initView runs, or this
        // lookup returns null.
        paperIssue = mRootView.findViewById(R.id.paperIssue);
        paperIssue.setOnClickListener(v -> {
            navigateTo(PaperIssueActivity.class);
        });


    }

    @Override
    public void onResume() {
        super.onResume();
    }
    @Override
    protected void initData() {

    }

    @Override
    protected int initLayout() {
        return R.layout.fragment_discovery_mine;
    }
}
