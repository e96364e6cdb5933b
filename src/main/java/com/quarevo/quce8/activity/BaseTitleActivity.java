/*
 * Wraps each subclass's content in a shared title bar by replacing setContentView.
 */
package com.quarevo.quce8.activity;

import android.widget.TextView;

import com.quarevo.quce8.R;

/**
 * A screen with a title bar above its content: the bar's back button finishes the screen and
 * setTitle fills its title.
 */
public abstract class BaseTitleActivity extends BaseActivity {

    private TextView titleBarText;

    /**
     * 内容布局，与initLayout返回同一布局
     */
    public abstract int getContentViewResId();

    /**
     * BaseActivity.onCreate calls this before initView, so the bar and the content exist when the
     * subclass looks up its views.
     */
    @Override
    public void setContentView(int layoutResID) {
        // layoutResID is ignored. The bar layout is set, and the content comes from
        // getContentViewResId, inflated into title_bar_content.
        super.setContentView(R.layout.layout_title_bar);
        getLayoutInflater().inflate(getContentViewResId(), findViewById(R.id.title_bar_content), true);
        titleBarText = findViewById(R.id.title_bar_text);
        findViewById(R.id.title_bar_back).setOnClickListener(v -> finish());
    }

    public void setTitle(String title) {
        // titleBarText exists only after setContentView, so calling this before onCreate has set
        // the layout throws NullPointerException.
        titleBarText.setText(title);
    }
}
