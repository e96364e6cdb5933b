/*
 * Opens a page in a JavaScript bridge web view, taking the url and an optional title from the
 * intent extras. The page's scripts can close the activity by calling the goBack handler.
 */
package com.quarevo.quce8.activity;

import android.os.Bundle;
import android.webkit.WebSettings;

import com.github.lzyzsd.jsbridge.BridgeHandler;
import com.github.lzyzsd.jsbridge.BridgeWebView;
import com.github.lzyzsd.jsbridge.CallBackFunction;
import com.quarevo.quce8.R;
import com.quarevo.quce8.util.StringUtil;

public class WebActivity extends BaseTitleActivity {

    private BridgeWebView bridgeWebView;

    private String url;

    @Override
    public int getContentViewResId() {
        // Returns the same layout as initLayout.
        return R.layout.activity_web;
    }

    //绑定布局
    @Override
    protected int initLayout() {
        return R.layout.activity_web;
    }

    //初始化view
    @Override
    protected void initView() {

        bridgeWebView = findViewById(R.id.bridgeWebView);
    }

    //初始化数据
    @Override
    protected void initData() {

        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            url = bundle.getString("url");
            String title = bundle.getString("title");
            if (!StringUtil.isEmpty(title)) {
                this.setTitle(title);
            }
        }

        // The goBack handler is registered before the page is loaded, so it exists when the page's
        // scripts first run.
        registJavaHandler();
        initWebView();
    }

    private void initWebView(){


        WebSettings mWebSettings = bridgeWebView.getSettings();
        // 启用JavaScript
        mWebSettings.setJavaScriptEnabled(true);
        bridgeWebView.loadUrl(url);

    }

    private void registJavaHandler() {

        //java注册Handler给js调用
        bridgeWebView.registerHandler("goBack", new BridgeHandler() {
            @Override
            public void handler(String data, CallBackFunction function) {

                // The data and callback passed by the page are ignored; the call only closes the
                // activity.
                finish();
            }
        });
    }
}
