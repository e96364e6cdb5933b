/*
 * Shows the generated portrait passed in through the bundle extras and lets the user save it to
 * the gallery or share a report image. Both URLs from the extras are kept in portraitReportForm.
 * Saving downloads the result image directly, while sharing first asks the server to build a
 * report from the form and caches the returned URL in shareReportUrl, so later shares skip that
 * request. The return and retest buttons both open a fresh AiPortraitActivity.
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
import com.quarevo.quce8.form.PortraitReportForm;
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
import java.util.UUID;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

public class AiPortraitReportActivity extends BaseActivity {

    private Button returnBtn;

    private Button reTestBtn;

    private ImageView reportPicIv;

    private Button saveBtn;

    private Button shareBtn;

    /**
     * Filled in initData with the result and original URLs; both the save path and the share path
     * read it.
     */
    private PortraitReportForm portraitReportForm = new PortraitReportForm();

    private Dialog mDialog;

    /**
     * Empty until the first successful report request; once set, downloadAndShare goes straight to
     * share.
     */
    private String shareReportUrl;


    @Override
    protected int initLayout() {
        return R.layout.activity_ai_portrait_report;
    }

    @Override
    protected void initView() {
        this.returnBtn = findViewById(R.id.btn_portrait_report_return);
        this.reTestBtn = findViewById(R.id.portrait_btn_retest);

        this.returnBtn.setOnClickListener(v -> {
            navigateToNew(AiPortraitActivity.class);
        });

        this.reTestBtn.setOnClickListener(v -> {
            navigateToNew(AiPortraitActivity.class);
        });

        reportPicIv = findViewById(R.id.portrait_report_pic_url);

        saveBtn = findViewById(R.id.portrait_btn_save);
        saveBtn.setOnClickListener(v -> downloadPic());

        shareBtn = findViewById(R.id.portrait_btn_share);
        shareBtn.setOnClickListener(v -> downloadAndShare());
    }

    private void downloadAndShare() {
        // A cached URL is reused, so only the first successful share press costs a server round
        // trip.
        if(!StringUtil.isEmpty(shareReportUrl)){
            share();
        }else {
            mDialog = LoadDialogUtils.createLoadingDialog(this, "生成中...");

            // The request runs on the io scheduler and delivers on the main thread, so the dialog
            // and toasts in the callbacks are handled on the UI thread.
            RetrofitUtils.getApiService().portraitReportDownload(portraitReportForm).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).as(bindRxLifecycle()).subscribe(new HttpResultSubscriber<HttpResult<Map<String, String>>>() {
                @Override
                public void onSuccess(HttpResult<Map<String, String>> mapHttpResult) {
                    LoadDialogUtils.closeDialog(mDialog);
                    if(mapHttpResult.isSuccess()){
                        Map<String, String> data = mapHttpResult.getData();
                        // Caching the URL before sharing lets a later press share again without
                        // regenerating the report.
                        shareReportUrl  = data.get("url");
                        share();
                    }else {
                        showToast("生成失败，请把问题反馈给我们");
                    }
                }

                @Override
                public void onFailure(ApiException exp) {
                    LoadDialogUtils.closeDialog(mDialog);
                    showToast("网络连接失败");
                }
            });
        }
    }

    private void share() {
        UMImage umImage = new UMImage(mContext, shareReportUrl);

        // The thumbnail is the same image with a query asking the image host for a copy 150 px
        // high, scaled to fit; the main image stays at full size.
        UMImage thumb = new UMImage(mContext, shareReportUrl + "?x-oss-process=image/resize,h_150,m_lfit");

        umImage.setThumb(thumb);

        ShareAction shareAction = new ShareAction(this);
        // The share panel lists three targets and reports the outcome through shareListener.
        shareAction.setDisplayList(SHARE_MEDIA.WEIXIN, SHARE_MEDIA.WEIXIN_CIRCLE, SHARE_MEDIA.SINA)
                .withMedia(umImage).setCallback(shareListener).open();
    }


    private UMShareListener shareListener = new UMShareListener() {
        @Override
        public void onStart(SHARE_MEDIA share_media) {

        }

        @Override
        public void onResult(SHARE_MEDIA share_media) {
            Log.i("successResult", "分享成功");
        }

        @Override
        public void onError(SHARE_MEDIA share_media, Throwable throwable) {
            Log.e("shareFail", "分享失败： " + share_media.getName());
            Log.e("shareFail", throwable.toString());
            // A failure on either of the first two targets whose message contains the
            // not-installed text gets a dedicated prompt; every other failure gets the generic
            // toast.
            if((share_media.equals(SHARE_MEDIA.WEIXIN) || share_media.equals(SHARE_MEDIA.WEIXIN_CIRCLE)) && throwable.toString().contains("没有安装应用")){
                showToast("请先安装微信客户端");
            }else {
                showToast("分享失败");
            }

        }

        @Override
        public void onCancel(SHARE_MEDIA share_media) {
            Log.i("cancelResult", "取消分享");
        }
    };

    private void downloadPic() {

        mDialog = LoadDialogUtils.createLoadingDialog(this, "保存中...");
        // Each save gets a new name ("quce8_portrait_", 32 hex digits, ".jpg"), so earlier saves
        // are not overwritten.
        final String fileName = "quce8_portrait_"+ UUID.randomUUID().toString().replace("-","") + ".jpg";
        FileDownloadUtils.downloadFile(portraitReportForm.getImageUrl(), new Callback() {
            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // An error status or a failed write saves nothing and, like a failure, only closes
                // the dialog.
                try (Response r = response) {
                    if (r.isSuccessful()) {
                        // Streams the body into a file through StorageUtils, then registers it
                        // with the gallery before telling the user.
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

        // Both extras default to the empty string when missing.
        Bundle bundle = getIntent().getExtras();
        String resultUrl = bundle.getString("resultUrl","");
        String originUrl = bundle.getString("originUrl","");
        portraitReportForm.setImageUrl(resultUrl);
        portraitReportForm.setOriginUrl(originUrl);

        Picasso.get().load(resultUrl).transform(new SquareCornerTransform(0.11f)).into(reportPicIv);
        //上报统计报告
        EventUtil.report("QUCE8_PORTRAIT","report",this);
    }

    /**
     * Adds the downloaded file to the gallery.
     */
    private void galleryAddPic(File file, String fileName) {

        try {
            // insertImage adds a copy to the media store under the given title; a missing file is
            // only logged.
            MediaStore.Images.Media.insertImage(mContext.getContentResolver(),
                    file.getAbsolutePath(), fileName, null);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        }

        // The scan broadcast also asks the media scanner to index the downloaded file at its own
        // path.
        Intent mediaScanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
        Uri contentUri = Uri.fromFile(file);
        mediaScanIntent.setData(contentUri);
        sendBroadcast(mediaScanIntent);
    }
}
