/*
 * Shows one star-match report built from the extras that AiStarActivity sends, and lets the user
 * share it as an image rendered by the server. initData fills the views and a SimilarReportForm.
 * The first share press posts that form to get an image URL, which is kept in shareReportUrl so
 * later presses open the share panel straight away. Both the back and the retest button lead to
 * AiStarActivity.
 */
package com.quarevo.quce8.activity;

import android.app.Dialog;
import android.os.Bundle;
import android.util.Log;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.quarevo.quce8.R;
import com.quarevo.quce8.api.ApiException;
import com.quarevo.quce8.form.SimilarReportForm;
import com.quarevo.quce8.http.HttpResult;
import com.quarevo.quce8.http.HttpResultSubscriber;
import com.quarevo.quce8.util.EventUtil;
import com.quarevo.quce8.util.LoadDialogUtils;
import com.quarevo.quce8.util.RetrofitUtils;
import com.quarevo.quce8.util.StringUtil;
import com.quarevo.quce8.view.CircleTransform;
import com.squareup.picasso.Picasso;
import com.umeng.socialize.ShareAction;
import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.util.Map;

/**
 * AI相似名人测试报告
 */
public class AiStarReportActivity extends BaseActivity {
    private Button returnBtn;
    private Button btnRetest;
    private ImageView picPortrait;
    private ImageView picPortraitSimilar;
    private TextView tvName;
    private TextView tvSimilarVal;
    private Button shareBtn;
    private Dialog mDialog;
    /**
     * Null until the first successful report generation, then reused for every later share on this
     * screen.
     */
    private String shareReportUrl;
    /**
     * Filled once in initData and sent unchanged on each generation request.
     */
    private SimilarReportForm similarReportForm = new SimilarReportForm();
    /**
     * Share panel callbacks: only an error gives user feedback, and success, cancel and start only
     * log or do nothing.
     */
    private UMShareListener shareListener = new UMShareListener() {
        @Override
        public void onResult(SHARE_MEDIA platform) {
            //分享成功的回调
            Log.i("successResult", "分享成功");
        }

        @Override
        public void onError(SHARE_MEDIA platform, Throwable t) {
            //分享失败的回调
            Log.e("shareFail", "分享失败： " + platform.getName());
            Log.e("shareFail", t.toString());
            // A missing client on the two WEIXIN targets is recognised by text in the error's
            // string form and gets its own install hint; every other error shows a generic failure
            // toast.
            if ((platform.equals(SHARE_MEDIA.WEIXIN) || platform.equals(SHARE_MEDIA.WEIXIN_CIRCLE)) && t.toString().contains("没有安装应用")) {
                showToast("请先安装微信客户端");
            } else {
                showToast("分享失败");
            }
        }

        @Override
        public void onCancel(SHARE_MEDIA platform) {
            //分享取消的回调
            Log.i("cancelResult", "取消分享");
        }

        @Override
        public void onStart(SHARE_MEDIA share_media) {

        }
    };

    @Override
    protected int initLayout() {
        return R.layout.activity_ai_star_report;
    }

    @Override
    protected void initView() {
        returnBtn = findViewById(R.id.btn_star_report_return);
        btnRetest = findViewById(R.id.star_btn_retest);
        // Back and retest behave the same: both go to the test screen.
        returnBtn.setOnClickListener(v -> navigateToNew(AiStarActivity.class));
        btnRetest.setOnClickListener(v -> navigateToNew(AiStarActivity.class));
        picPortrait = findViewById(R.id.pic_portrait);
        picPortraitSimilar = findViewById(R.id.pic_portrait_similar);
        tvName = findViewById(R.id.tv_name);
        tvSimilarVal = findViewById(R.id.tv_similarVal);
        shareBtn = findViewById(R.id.star_btn_share);
        shareBtn.setOnClickListener(v -> {
            downloadAndShare();
        });
    }

    @Override
    protected void initData() {
        Bundle bundle = getIntent().getExtras();
        // The defaults apply when AiStarActivity sent no match fields: name "无", similarVal "0%",
        // and no image URLs, which Picasso takes as nothing to load.
        String picUrl = bundle.getString("picUrl");
        String name = bundle.getString("name", "无");
        String similarVal = bundle.getString("similarVal", "0%");
        String faceUrl = bundle.getString("faceUrl");
        Picasso.get().load(picUrl).transform(new CircleTransform()).into(picPortrait);
        Picasso.get().load(faceUrl).transform(new CircleTransform()).into(picPortraitSimilar);
        tvName.setText(name);
        tvSimilarVal.setText(similarVal);
        // 初始化生成报告form
        similarReportForm.setType("star");
        similarReportForm.setName(name);
        similarReportForm.setOriginHead(picUrl);
        similarReportForm.setResultHead(faceUrl);
        similarReportForm.setSimilarVal(similarVal);
        // Records a report view event when the data is shown.
        EventUtil.report("QUCE8_STAR", "report", this);
    }

    /**
     * 分享前生成图片
     */
    private void downloadAndShare() {
        // A cached URL skips the network call and the loading dialog.
        if (!StringUtil.isEmpty(shareReportUrl)) {
            share();
        } else {
            mDialog = LoadDialogUtils.createLoadingDialog(this, "生成中...");
            // The request runs on the IO scheduler and delivers on the main thread, so the dialog
            // and toast calls below run there.
            RetrofitUtils.getApiService().similarReportDownload(similarReportForm)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .as(bindRxLifecycle())
                    .subscribe(new HttpResultSubscriber<HttpResult<Map<String, String>>>() {

                        @Override
                        public void onSuccess(HttpResult<Map<String, String>> result) {
                            LoadDialogUtils.closeDialog(mDialog);
                            if (result.isSuccess()) {
                                Map<String, String> data = result.getData();
                                // Stored before share() reads it, which also caches it for the
                                // next press.
                                shareReportUrl = data.get("url");
                                share();
                            } else {
                                showToast("生成失败，请把问题反馈给我们");
                            }
                        }

                        @Override
                        public void onFailure(ApiException e) {
                            LoadDialogUtils.closeDialog(mDialog);
                            showToast("网络连接失败");
                        }
                    });
        }
    }

    private void share() {
        // The full image is shared from the report URL. The thumbnail is the same URL with a
        // resize query that asks for a copy 150 pixels high.
        UMImage image = new UMImage(mContext, shareReportUrl);//可以传入bitmap类型图片
        // 分享缩略图
        image.setThumb(new UMImage(mContext, shareReportUrl + "?x-oss-process=image/resize,h_150,m_lfit"));
        // The share panel offers exactly three targets, and results are reported to shareListener.
        new ShareAction(this)
                .setDisplayList(
                        SHARE_MEDIA.WEIXIN,
                        SHARE_MEDIA.WEIXIN_CIRCLE,
                        SHARE_MEDIA.SINA)
                .withMedia(image)
                .setCallback(shareListener)
                .open();
    }
}
