/*
 * Shows a beauty-test report built from intent extras, and lets the user save or share a
 * server-rendered image of it. initData fills the views and builds reportForm; the download and
 * share buttons then use reportForm to ask the API for a report image URL. That URL is kept in
 * reportUrl, so later taps skip the API call. Saving fetches the image with OkHttp and registers
 * it with the media store; sharing hands the URL to the Umeng share panel. One loading dialog
 * field, mDialog, is shared by whichever request is running.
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
import android.widget.TextView;

import com.quarevo.quce8.R;
import com.quarevo.quce8.api.ApiException;
import com.quarevo.quce8.form.BeautyReportForm;
import com.quarevo.quce8.http.HttpResult;
import com.quarevo.quce8.http.HttpResultSubscriber;
import com.quarevo.quce8.util.EventUtil;
import com.quarevo.quce8.util.FileDownloadUtils;
import com.quarevo.quce8.util.LoadDialogUtils;
import com.quarevo.quce8.util.RetrofitUtils;
import com.quarevo.quce8.util.SquareCornerTransform;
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

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

/**
 * The base class drives setup: initLayout supplies the layout, initView binds the views, and
 * initData reads the extras. initData must run after initView because it writes into the bound
 * views.
 */
public class AiBeautyReportActivity extends BaseActivity {
    private static final String TAG = "AiBeautyReportActivity";
    private Button returnBtn;
    private Button retestBtn;
    private Button downloadBtn;
    private Button shareBtn;
    /**
     * This starts empty and is set from the "url" entry of a successful report call. Once it is
     * non-empty, both save and share reuse it instead of calling the API again.
     */
    private String reportUrl;
    /**
     * This is built once in initData, and it is the only input to beautyReportDownload in both
     * download paths.
     */
    private BeautyReportForm reportForm;

    /**
     * A tap replaces this field with a new dialog, so a callback closes whichever dialog was
     * created last.
     */
    private Dialog mDialog;

    private ImageView reportPic;
    private TextView reportBeauty;
    private TextView reportGender;
    private TextView reportBeautyKeyword;
    private TextView reportExceedPercent;
    private TextView reportAge;
    private TextView reportFitness;
    private TextView reportExpression;
    private TextView reportGlass;
    private TextView reportOther;

    @Override
    protected int initLayout() {
        return R.layout.activity_ai_beauty_report;
    }

    @Override
    protected void initView() {
        returnBtn = findViewById(R.id.btn_report_return);
        retestBtn = findViewById(R.id.btn_report_retest);
        downloadBtn = findViewById(R.id.btn_report_download);
        shareBtn = findViewById(R.id.btn_report_share);

        // The return and retest buttons do the same thing: both navigate to AiBeautyActivity.
        returnBtn.setOnClickListener(v -> navigateToNew(AiBeautyActivity.class));
        retestBtn.setOnClickListener(v -> navigateToNew(AiBeautyActivity.class));
        downloadBtn.setOnClickListener(v -> downloadAndSave());
        shareBtn.setOnClickListener(v -> downloadAndShare());

        reportPic = findViewById(R.id.report_picUrl);
        reportBeauty = findViewById(R.id.report_beauty);
        reportBeautyKeyword = findViewById(R.id.report_beautyKeyword);
        reportExceedPercent = findViewById(R.id.report_exceedPercent);
        reportAge = findViewById(R.id.report_age);
        reportGender = findViewById(R.id.report_gender);
        reportExpression = findViewById(R.id.report_expression);
        reportFitness = findViewById(R.id.report_fitness);
        reportGlass = findViewById(R.id.report_glass);
        reportOther = findViewById(R.id.report_other);
    }


    /**
     * The report URL is requested only when none is cached yet; otherwise the share panel opens at
     * once.
     */
    private void downloadAndShare() {
        if (!StringUtil.isEmpty(reportUrl)) {
            share(reportUrl);
        } else {
            mDialog = LoadDialogUtils.createLoadingDialog(this, "报告生成中...");
            RetrofitUtils.getApiService()
                    .beautyReportDownload(reportForm)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .as(bindRxLifecycle())
                    .subscribe(new HttpResultSubscriber<HttpResult<Map<String, String>>>() {
                        @Override
                        public void onSuccess(HttpResult<Map<String, String>> result) {
                            LoadDialogUtils.closeDialog(mDialog);
                            // When the server answers but isSuccess is false, the dialog is closed
                            // and nothing else happens.
                            if (result.isSuccess()) {
                                Map<String, String> map = result.getData();
                                reportUrl = map.get("url");
                                share(reportUrl);
                            }
                        }

                        @Override
                        public void onFailure(ApiException e) {
                            showToast("网络连接失败");
                            LoadDialogUtils.closeDialog(mDialog);
                        }
                    });
        }
    }

    /**
     * This listener is the callback for every share action. The start and result events are
     * ignored, and only errors and cancels show a toast.
     */
    private UMShareListener shareListener = new UMShareListener() {
        @Override
        public void onStart(SHARE_MEDIA share_media) {

        }

        @Override
        public void onResult(SHARE_MEDIA share_media) {

        }

        @Override
        public void onError(SHARE_MEDIA share_media, Throwable throwable) {
            Log.e("shareFail", "分享失败： " + share_media.getName());
            Log.e("shareFail", throwable.toString());
            // An install-related failure is singled out only for the WEIXIN and WEIXIN_CIRCLE
            // targets. It is detected by a substring of the throwable's text, and the method
            // returns early so the generic failure toast is not shown as well. Any other platform
            // or error falls through to the generic toast.
            if (share_media.equals(SHARE_MEDIA.WEIXIN) || share_media.equals(SHARE_MEDIA.WEIXIN_CIRCLE)) {
                if (throwable.toString().contains("没有安装应用")) {
                    showToast("请先安装微信客户端");
                    return;
                }
            }
            showToast("分享失败");
        }

        @Override
        public void onCancel(SHARE_MEDIA share_media) {
            showToast("取消分享");
        }
    };

    /**
     * The parameter shadows the field, so the URL passed in is the one used. The full image is the
     * media. The thumbnail is the same URL with an image-resize query appended, so the preview is
     * a smaller copy served from the same place.
     */
    private void share(String reportUrl) {
        UMImage image = new UMImage(mContext, reportUrl);
        image.setThumb(new UMImage(mContext, reportUrl + "?x-oss-process=image/resize,h_150,m_lfit"));
        new ShareAction(AiBeautyReportActivity.this).setDisplayList(SHARE_MEDIA.WEIXIN,
                SHARE_MEDIA.WEIXIN_CIRCLE, SHARE_MEDIA.SINA)
                .withText("测吧")
                .withMedia(image)
                .setCallback(shareListener).open();
    }

    /**
     * The dialog is created before the branch, so each outcome must close it: the HTTP failure,
     * the HTTP response, an unsuccessful API result, and an API failure.
     */
    private void downloadAndSave() {
        mDialog = LoadDialogUtils.createLoadingDialog(this, "报告保存中...");
        if (!StringUtil.isEmpty(reportUrl)) { // 走缓存
            // The file name is the text after the last slash, so "a/b/report.png" gives
            // "report.png". If the URL has no slash, lastIndexOf returns -1, and the whole URL
            // becomes the name.
            String fileName = reportUrl.substring(reportUrl.lastIndexOf("/") + 1);
            // FileDownloadUtils takes an OkHttp Callback, so onFailure and onResponse run off the
            // main thread. A transport failure only closes the dialog and shows no message.
            FileDownloadUtils.downloadFile(reportUrl, new Callback() {
                @Override
                public void onFailure(Call call, IOException e) {
                    LoadDialogUtils.closeDialog(mDialog);
                }

                @Override
                public void onResponse(Call call, Response response) throws IOException {
                    // showToastSync is used in these download callbacks, while the Rx callbacks
                    // use showToast because they are observed on the main thread. An error status
                    // or a failed write saves nothing and only closes the dialog.
                    try (Response r = response) {
                        if (r.isSuccessful()) {
                            File destFile = StorageUtils.getFile(mContext, r.body().byteStream(), fileName);
                            galleryAddPic(destFile, fileName);
                            showToastSync("报告已保存到相册");
                        }
                    } finally {
                        LoadDialogUtils.closeDialog(mDialog);
                    }
                }
            });
        } else {
            RetrofitUtils.getApiService()
                    .beautyReportDownload(reportForm)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .as(bindRxLifecycle())
                    .subscribe(new HttpResultSubscriber<HttpResult<Map<String, String>>>() {
                        @Override
                        public void onSuccess(HttpResult<Map<String, String>> result) {
                            if (result.isSuccess()) {
                                Map<String, String> map = result.getData();
                                String url = map.get("url");
                                // The URL is cached before the file download starts. A later save
                                // or share will reuse it even if this download fails.
                                reportUrl = url;
                                FileDownloadUtils.downloadFile(url, new Callback() {
                                    @Override
                                    public void onFailure(Call call, IOException e) {
                                        LoadDialogUtils.closeDialog(mDialog);
                                    }

                                    @Override
                                    public void onResponse(Call call, Response response) throws IOException {
                                        // The name is derived from the freshly returned url, the
                                        // same way as in the cached branch, so both paths save
                                        // under the same name for the same report.
                                        String fileName = url.substring(url.lastIndexOf("/") + 1);
                                        try (Response r = response) {
                                            if (r.isSuccessful()) {
                                                File destFile = StorageUtils.getFile(mContext, r.body().byteStream(), fileName);
                                                galleryAddPic(destFile, fileName);
                                                showToastSync("报告已保存到相册");
                                            }
                                        } finally {
                                            LoadDialogUtils.closeDialog(mDialog);
                                        }
                                    }
                                });
                            } else {
                                LoadDialogUtils.closeDialog(mDialog);
                                showToast("下载失败");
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

    @Override
    protected void initData() {
        Bundle bundle = getIntent().getExtras();
        // picUri is a local image used only for display, while picUrl goes into the report form as
        // the head image. The two are read from separate extras.
        Uri picUri = Uri.parse(bundle.getString("picUri"));
        String picUrl = bundle.getString("picUrl");
        String gender = bundle.getString("gender");
        // The integer extras are shown with a unit suffix and default to 0 when missing. For
        // example, an age of 25 shows as "25 岁", and a missing beauty extra shows as "0 分".
        String age = bundle.getInt("age", 0) + " 岁";
        String beauty = bundle.getInt("beauty", 0) + " 分";
        String beautyKeyword = bundle.getString("beautyKeyword");
        String exceedPercent = bundle.getInt("exceedPercent", 0) + " %";
        String fitness = bundle.getString("fitness");
        String expression = bundle.getString("expression");
        String glass = bundle.getString("glass");
        String other = bundle.getString("other");

        // Picasso loads the image asynchronously and applies the rounded-square transform before
        // it sets the bitmap on reportPic.
        Picasso.get()
                .load(picUri)
                .transform(new SquareCornerTransform(0.145f))
                .into(reportPic);

        reportBeauty.setText(beauty);
        reportGender.setText(gender);
        reportBeautyKeyword.setText(beautyKeyword);
        reportExceedPercent.setText(exceedPercent);
        reportAge.setText(age);
        reportFitness.setText(fitness);
        reportExpression.setText(expression);
        reportGlass.setText(glass);
        reportOther.setText(other);

        // The form repeats the displayed values, but the numbers are sent bare, without units. For
        // example, age 25 goes to setAge as "25", not "25 岁".
        reportForm = new BeautyReportForm();
        reportForm.setAppId("com.quarevo.quce8");// 测吧
        reportForm.setUnionId("xxx");
        BeautyReportForm.ReportInfo info = new BeautyReportForm.ReportInfo();
        info.setHead(picUrl);
        // The empty-string concatenation turns the int extra into a String, again defaulting to
        // "0" when the extra is absent.
        info.setAge("" + bundle.getInt("age", 0));
        info.setBeauty("" + bundle.getInt("beauty", 0));
        info.setGender(gender);
        info.setKeyword(beautyKeyword);
        info.setPercent("" + bundle.getInt("exceedPercent", 0));
        info.setHealth(fitness);
        info.setSmall(expression);
        info.setAttr1(glass);
        info.setAttr2(other);
        reportForm.setReportInfo(info);
        // EventUtil.report runs on every entry to this screen, after the form is ready.
        EventUtil.report("QUCE8_BEAUTY", "report", this);
    }

    /**
     * This is called from the OkHttp callback thread, after StorageUtils has written the stream to
     * destFile.
     */
    private void galleryAddPic(File destFile, String fileName) {
        try {
            // insertImage copies the file into the system image store under the given title. A
            // FileNotFoundException is printed, and the scan broadcast below still goes out.
            MediaStore.Images.Media.insertImage(mContext.getContentResolver(),
                    destFile.getAbsolutePath(), fileName, null);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        }

        // 最后通知图库更新
        Intent mediaScanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
        // The scan intent points at the written file itself, so the media scanner indexes that
        // path as well as the inserted copy.
        Uri contentUri = Uri.fromFile(destFile);
        mediaScanIntent.setData(contentUri);
        sendBroadcast(mediaScanIntent);
    }
}
