/*
 * Shows a bridge web page for one paper and turns the result the page reports into a server
 * request. The page's toFateResult call hands its data to getFate, which posts it with paperId. A
 * successful reply is turned into JSON and passed to YxResultActivity; code 4301 shows
 * PopupPetalLackDialog, and other rejections show the server message. goBack closes the activity.
 */
package com.quarevo.quce8.activity;

import android.os.Bundle;
import android.util.Log;
import android.webkit.WebSettings;

import com.github.lzyzsd.jsbridge.BridgeHandler;
import com.github.lzyzsd.jsbridge.BridgeWebView;
import com.github.lzyzsd.jsbridge.CallBackFunction;
import com.google.gson.Gson;
import com.quarevo.quce8.R;
import com.quarevo.quce8.api.ApiException;
import com.quarevo.quce8.custom.PopupPetalLackDialog;
import com.quarevo.quce8.entity.FateBean;
import com.quarevo.quce8.http.HttpResult;
import com.quarevo.quce8.http.HttpResultSubscriber;
import com.quarevo.quce8.util.RetrofitUtils;
import com.quarevo.quce8.util.StringUtil;
import com.lxj.xpopup.XPopup;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import okhttp3.MediaType;
import okhttp3.RequestBody;

public class WebYxActivity extends BaseActivity {

    private BridgeWebView bridgeWebView;

    private String url;
    /**
     * Read from the extras, with 0 when the key is absent; it stays null when there are no extras
     * at all.
     */
    private Integer paperId;

    //绑定布局
    @Override
    protected int initLayout() {
        return R.layout.activity_web_yx;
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
            paperId = bundle.getInt("paperId", 0);
            url = bundle.getString("url");
            String title = bundle.getString("title");
            if (!StringUtil.isEmpty(title)) {
                this.setTitle(title);
            }
        }

        // Handlers are registered before loadUrl so the page can call them once it is loaded.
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

                finish();
            }
        });

        bridgeWebView.registerHandler("toFateResult", new BridgeHandler() {
            @Override
            public void handler(String data, CallBackFunction function) {

                // The page's data string is logged and then sent on unchanged.
                Log.i("fateResult", data);
                getFate(data);
            }
        });
    }

    private void getFate(String note) {

        // The note becomes a text/plain request body, so the server receives the string exactly as
        // the page produced it.
        RequestBody requestBody = RequestBody.create(MediaType.parse("text/plain"), note);
        RetrofitUtils.getApiService().getFate(paperId, requestBody)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .as(bindRxLifecycle())
                .subscribe(new HttpResultSubscriber<HttpResult<FateBean>>() {
                    @Override
                    public void onSuccess(HttpResult<FateBean> result) {

                        if (result.isSuccess()) {
                            FateBean fateBean = result.getData();
                            Bundle bundle = new Bundle();
                            // The whole FateBean travels as one JSON string under fateResult, and
                            // YxResultActivity parses it back with Gson.
                            bundle.putString("fateResult", new Gson().toJson(fateBean));
                            navigateToWithBundle(YxResultActivity.class, bundle);

                        }else if("4301".equals(result.getCode())) { //花瓣数不足

                            new XPopup.Builder(mContext).asCustom(new PopupPetalLackDialog(mContext)).show();
                        } else {

                            showToast(result.getMessage());
                        }
                    }

                    @Override
                    public void onFailure(ApiException e) {

                        showToast("网络开小差了");
                    }
                });
    }
}
