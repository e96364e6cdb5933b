/*
 * Shows one message's title, content, author and creation time, each passed as a string in the
 * launching intent's extras, with no network call.
 */
package com.quarevo.quce8.activity;

import android.os.Bundle;
import android.widget.TextView;

import com.quarevo.quce8.R;

public class MyMessageDetailActivity extends BaseTitleActivity {
    private TextView title;
    private TextView content;
    private TextView author;
    private TextView createTime;

    @Override
    protected void initView() {
        setTitle("消息详情");
        title = findViewById(R.id.title);
        content = findViewById(R.id.content);
        author = findViewById(R.id.author);
        createTime = findViewById(R.id.createTime);
    }

    @Override
    protected void initData() {
        // Extras are read without a null check, so this screen must be started with a bundle; any
        // missing key falls back to an empty string.
        Bundle extras = getIntent().getExtras();
        String title = extras.getString("title", "");
        String content = extras.getString("content", "");
        String author = extras.getString("author", "");
        String createTime = extras.getString("createTime", "");
        this.title.setText(title);
        this.content.setText(content);
        this.author.setText(author);
        this.createTime.setText(createTime);
    }

    @Override
    public int getContentViewResId() {
        return R.layout.activity_my_messasge_detail;
    }

    @Override
    protected int initLayout() {
        // Returns the same layout as getContentViewResId.
        return R.layout.activity_my_messasge_detail;
    }
}
