/*
 * Shows the age-test result picture passed in by the previous screen and lets the user save it to
 * the gallery or share a server-generated report image. initData copies the launching intent's
 * values into ageReportForm, and that form is the request body for the report download used by
 * sharing. The generated report address is kept in shareReportUrl, so only the first share tap
 * calls the server and later taps reuse it. Saving downloads the result picture itself, writes it
 * through StorageUtils and registers it with the media store.
 */
package com.quarevo.quce8.activity;

import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.Log;
import android.widget.Button;
import android.widget.ImageView;

import com.quarevo.quce8.R;
import com.quarevo.quce8.api.ApiException;
import com.quarevo.quce8.form.AgeReportForm;
import com.quarevo.quce8.http.HttpResult;
import com.quarevo.quce8.http.HttpResultSubscriber;
import com.quarevo.quce8.util.CropTransformation;
import com.quarevo.quce8.util.EventUtil;
import com.quarevo.quce8.util.FileDownloadUtils;
import com.quarevo.quce8.util.LoadDialogUtils;
import com.quarevo.quce8.util.RetrofitUtils;
import com.quarevo.quce8.util.StorageUtils;
import com.quarevo.quce8.util.StringUtil;
import com.squareup.picasso.Picasso;
import com.umeng.socialize.ShareAction;
import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.Map;
import java.util.UUID;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

public class AiAgeReportActivity extends BaseActivity {
    private Button returnBtn;
    private Button reTestBtn;
    private Button shareBtn;
    private Button saveBtn;
    private ImageView reportPicIv;
    /**
     * initData fills in age, originUrl and resultUrl; downloadAndShare sends the form as it
     * stands.
     */
    private AgeReportForm ageReportForm = new AgeReportForm();
    private Dialog mDialog;
    /**
     * Empty until the first successful report request; once set, later share taps skip the network
     * and go straight to share().
     */
    private String shareReportUrl;

    @Override
    protected void initView() {
        returnBtn = findViewById(R.id.btn_age_report_return);
        reTestBtn = findViewById(R.id.age_btn_retest);
        shareBtn = findViewById(R.id.age_btn_share);
        reportPicIv = findViewById(R.id.age_report_pic_url);
        saveBtn = findViewById(R.id.age_btn_save);
        // Return and retest both lead back to AiAgeActivity through navigateToNew.
        returnBtn.setOnClickListener(view -> navigateToNew(AiAgeActivity.class));
        reTestBtn.setOnClickListener(view -> navigateToNew(AiAgeActivity.class));
        saveBtn.setOnClickListener(view -> downloadPic());
        shareBtn.setOnClickListener(view -> downloadAndShare());
    }

    private void downloadAndShare() {
        if (!StringUtil.isEmpty(shareReportUrl)) {
            share();
        } else {
            mDialog = LoadDialogUtils.createLoadingDialog(this, "生成中...");
            // Requested on the io scheduler and observed on the main thread, so both callbacks can
            // close the dialog and show toasts directly; the subscription is tied to this screen
            // through bindRxLifecycle.
            RetrofitUtils.getApiService().ageReportDownload(ageReportForm)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .as(bindRxLifecycle())
                    .subscribe(new HttpResultSubscriber<HttpResult<Map<String, String>>>() {
                        @Override
                        public void onSuccess(HttpResult<Map<String, String>> result) {
                            LoadDialogUtils.closeDialog(mDialog);
                            if (result.isSuccess()) {
                                Map<String, String> resultMap = result.getData();
                                // The report address comes under the "url" key of the data map and
                                // is cached before share() reads it.
                                shareReportUrl = resultMap.get("url");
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
        UMImage image = new UMImage(mContext, shareReportUrl);
        // Same address with an image-processing query asking the file store for a copy scaled to
        // 150 pixels high, used only as the share thumbnail.
        UMImage thumb = new UMImage(mContext, shareReportUrl + "?x-oss-process=image/resize,h_150,m_lfit");
        image.setThumb(thumb);

        // The share panel offers WeChat chat, WeChat Moments and Sina Weibo; every outcome comes
        // back through shareListener.
        new ShareAction(this).setDisplayList(SHARE_MEDIA.WEIXIN, SHARE_MEDIA.WEIXIN_CIRCLE, SHARE_MEDIA.SINA)
                .withText("测吧")
                .withMedia(image)
                .setCallback(shareListener)
                .open();
    }

    private UMShareListener shareListener = new UMShareListener() {
        /**
         * @descrption 分享开始的回调
         * @param platform 平台类型
         */
        @Override
        public void onStart(SHARE_MEDIA platform) {
        }

        /**
         * @descrption 分享成功的回调
         * @param platform 平台类型
         */
        @Override
        public void onResult(SHARE_MEDIA platform) {
            Log.i("successResult", "分享成功");
        }

        /**
         * @descrption 分享失败的回调
         * @param platform 平台类型
         */
        @Override
        public void onError(SHARE_MEDIA platform, Throwable t) {
            Log.e("shareFail", "分享失败： " + platform.getName());
            Log.e("shareFail", t.toString());
            // The install hint is shown only when the platform is WeChat or Moments and the error
            // text contains the not-installed phrase; any other platform or error text gets the
            // generic failure toast, e.g. a WEIXIN error without that phrase takes the first
            // branch.
            if (!(platform.equals(SHARE_MEDIA.WEIXIN) || platform.equals(SHARE_MEDIA.WEIXIN_CIRCLE)) || !t.toString().contains("没有安装应用")) {
                showToast("分享失败");
            } else {
                showToast("请先安装微信客户端");
            }
        }
        /**
         * @descrption 分享取消的回调
         * @param platform 平台类型
         */
        @Override
        public void onCancel(SHARE_MEDIA platform) {
            Log.i("cancelResult", "取消分享");
        }
    };

    private void downloadPic() {
        mDialog = LoadDialogUtils.createLoadingDialog(this, "保存中...");
        // A UUID with its dashes removed gives a 32-character hex part, as in quce8_age_<32
        // hex>.jpg, so repeated saves get distinct names.
        String fileName = "quce8_age_" + UUID.randomUUID().toString().replace("-", "") + ".jpg";
        // Downloads resultUrl, the picture shown on screen, not the generated share report.
        FileDownloadUtils.downloadFile(ageReportForm.getResultUrl(), new Callback() {
            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // An error status or a failed write saves nothing and, like a failure, only closes
                // the dialog.
                try (Response r = response) {
                    if (r.isSuccessful()) {
                        // The body stream is handed to StorageUtils to be written under fileName;
                        // the surrounding try-with-resources closes the response whether or not
                        // that write throws.
                        File file = StorageUtils.getFile(mContext, r.body().byteStream(), fileName);
                        galleryAddPic(file, fileName);
                        showToastSync("已保存到相册");
                    }
                } finally {
                    LoadDialogUtils.closeDialog(mDialog);
                }
            }

            @Override
            public void onFailure(Call call, IOException e) {
                LoadDialogUtils.closeDialog(mDialog);
            }
        });
    }

    @Override
    protected void initData() {
        // Extras missing from the intent fall back to an empty string for both URLs and 0 for age.
        Bundle extras = getIntent().getExtras();
        String resultUrl = extras.getString("resultUrl", "");
        String originUrl = extras.getString("originUrl", "");
        Long age = extras.getLong("age", 0);
        ageReportForm.setAge(age);
        ageReportForm.setOriginUrl(originUrl);
        ageReportForm.setResultUrl(resultUrl);
        Picasso.get().load(resultUrl)
                .transform(new CropTransformation(1, CropTransformation.GravityHorizontal.CENTER, CropTransformation.GravityVertical.CENTER))
                .into(reportPicIv);

        EventUtil.report("QUCE8_AGE", "report", this);
    }

    @Override
    protected int initLayout() {
        return R.layout.activity_ai_age_report;
    }

    private void galleryAddPic(File file, String fileName) {
        try {
            // insertImage adds a copy of the file to the media store under fileName; a missing
            // file is only logged, and the scan broadcast below still runs.
            MediaStore.Images.Media.insertImage(mContext.getContentResolver(), file.getAbsolutePath(), fileName, null);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        }
        // 最后通知图库更新
        Intent mediaScanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
        // The scan broadcast points at the written file itself so it is indexed at the path
        // StorageUtils used.
        Uri contentUri = Uri.fromFile(file);
        mediaScanIntent.setData(contentUri);
        sendBroadcast(mediaScanIntent);
    }
}
