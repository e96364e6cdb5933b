/*
 * An activity subclass whose layout hook returns 0 and whose view and data hooks do nothing.
 */
package com.quarevo.quce8.activity;

public class DiscoveryActivity extends BaseActivity {
    @Override
    protected int initLayout() {
        return 0;
    }

    @Override
    protected void initView() {

    }

    @Override
    protected void initData() {

    }
}
