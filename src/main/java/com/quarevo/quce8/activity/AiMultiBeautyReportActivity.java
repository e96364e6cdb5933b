/*
 * Shows the result of a multi-face beauty test. initData reads the extras picUri, picWidth,
 * picHeight and recognizeResult, draws the cropped photo and adds one card per face, ranked by
 * score. Save and share both pass through withReportUrl, which fetches the report image URL on
 * first use and caches it in reportUrl. savePic then downloads that image into a file and the
 * gallery, and share opens the share panel with it. Return and retest both restart
 * AiMultiBeautyActivity through navigateToNew.
 */
package com.quarevo.quce8.activity;

import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.quarevo.quce8.R;
import com.quarevo.quce8.api.ApiException;
import com.quarevo.quce8.entity.BeautyInfo;
import com.quarevo.quce8.http.HttpResult;
import com.quarevo.quce8.http.HttpResultSubscriber;
import com.quarevo.quce8.util.CropTransformation;
import com.quarevo.quce8.util.EventUtil;
import com.quarevo.quce8.util.FileDownloadUtils;
import com.quarevo.quce8.util.LoadDialogUtils;
import com.quarevo.quce8.util.RetrofitUtils;
import com.quarevo.quce8.util.RoundedCornersTransformation;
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
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

/**
 * Shows the cropped photo and every recognised face ranked by beauty score. The report image for
 * saving and sharing is generated from the recognition id once and kept in reportUrl.
 */
public class AiMultiBeautyReportActivity extends BaseActivity {
    private Button returnBtn;
    private Button retestBtn;
    private Button saveBtn;
    private Button shareBtn;
    private ImageView reportPic;
    private LinearLayout faceList;
    /**
     * The recognition id taken from recognizeResult and sent when asking for the report image.
     */
    private String reportId;
    /**
     * Empty until the first successful fetch. After that, save and share reuse it without a
     * request.
     */
    private String reportUrl;
    /**
     * The loading dialog for either the report fetch or the save, whichever ran last.
     */
    private Dialog mDialog;

    @Override
    protected int initLayout() {
        return R.layout.activity_ai_multibeauty_report;
    }

    @Override
    protected void initView() {
        returnBtn = findViewById(R.id.btn_multi_beauty_report_return);
        retestBtn = findViewById(R.id.multi_beauty_btn_retest);
        saveBtn = findViewById(R.id.multi_beauty_btn_save);
        shareBtn = findViewById(R.id.multi_beauty_btn_share);
        reportPic = findViewById(R.id.multi_beauty_report_pic);
        faceList = findViewById(R.id.multi_beauty_face_list);
        // Both buttons reopen the input screen fresh and close this report.
        returnBtn.setOnClickListener(v -> navigateToNew(AiMultiBeautyActivity.class));
        retestBtn.setOnClickListener(v -> navigateToNew(AiMultiBeautyActivity.class));
        // The method references run only after reportUrl is known.
        saveBtn.setOnClickListener(v -> withReportUrl(this::savePic));
        shareBtn.setOnClickListener(v -> withReportUrl(this::share));
    }

    /**
     * recognizeResult holds id plus one entry per face in genderList, ageList and beautyList, in
     * the same order.
     */
    @Override
    protected void initData() {
        Bundle bundle = getIntent().getExtras();
        // The screen needs its extras. With none, bundle is null and this line throws.
        Uri picUri = Uri.parse(bundle.getString("picUri"));
        // The same crop the input screen showed.
        Picasso.get().load(picUri)
                .transform(new CropTransformation(bundle.getInt("picWidth"), bundle.getInt("picHeight")))
                .transform(new RoundedCornersTransformation(28, 0, RoundedCornersTransformation.CornerType.ALL))
                .into(reportPic);

        JsonObject result = new Gson().fromJson(bundle.getString("recognizeResult"), JsonObject.class);
        // The face loop runs over beautyList, so genderList and ageList must be at least as long,
        // or get(i) throws IndexOutOfBoundsException.
        reportId = result.get("id").getAsString();
        JsonArray genderList = result.get("genderList").getAsJsonArray();
        JsonArray ageList = result.get("ageList").getAsJsonArray();
        JsonArray beautyList = result.get("beautyList").getAsJsonArray();
        List<BeautyInfo> faces = new ArrayList<>();
        for (int i = 0; i < beautyList.size(); i++) {
            // Age and beauty first, because setGender derives the title and keyword from them.
            BeautyInfo info = new BeautyInfo();
            info.setAge(ageList.get(i).getAsInt());
            info.setBeauty(beautyList.get(i).getAsInt());
            info.setGender(genderList.get(i).getAsInt());
            faces.add(info);
        }
        // 比拼：颜值高的排前面
        Collections.sort(faces, (a, b) -> b.getBeauty() - a.getBeauty());
        for (int i = 0; i < faces.size(); i++) {
            BeautyInfo info = faces.get(i);
            // Inflated with attachToRoot false so faceList supplies the layout params, then added
            // explicitly below.
            View item = LayoutInflater.from(this).inflate(R.layout.card_multi_beauty_face_item, faceList, false);
            ((TextView) item.findViewById(R.id.faceRank)).setText("第 " + (i + 1) + " 名");
            ((TextView) item.findViewById(R.id.faceTitle)).setText(info.getGender() + " " + info.getBeautyKeyword());
            ((TextView) item.findViewById(R.id.faceScore)).setText(info.getBeauty() + " 分  " + info.getAge() + " 岁");
            faceList.addView(item);
        }
        EventUtil.report("QUCE8_MULTI_BEAUTY", "report", this);
    }

    /**
     * Runs next once reportUrl is known, asking the server only when it is not cached yet.
     */
    private void withReportUrl(Runnable next) {
        // A cached URL runs next at once, with no dialog or request.
        if (!StringUtil.isEmpty(reportUrl)) {
            next.run();
            return;
        }
        mDialog = LoadDialogUtils.createLoadingDialog(this, "报告生成中...");
        RetrofitUtils.getApiService().multiBeautyReportDownload(reportId, "official")
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .as(bindRxLifecycle())
                .subscribe(new HttpResultSubscriber<HttpResult<Map<String, String>>>() {
                    @Override
                    public void onSuccess(HttpResult<Map<String, String>> result) {
                        LoadDialogUtils.closeDialog(mDialog);
                        if (result.isSuccess()) {
                            // The URL comes from the "url" key. When the answer is not a success,
                            // reportUrl stays empty, so the next tap asks again.
                            reportUrl = result.getData().get("url");
                            next.run();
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

    private void share() {
        // The shared image is loaded from the remote report URL, not from a saved copy.
        UMImage image = new UMImage(mContext, reportUrl);
        // The thumbnail query is appended with "?", so reportUrl must carry no query of its own.
        image.setThumb(new UMImage(mContext, reportUrl + "?x-oss-process=image/resize,h_150,m_lfit"));
        new ShareAction(this).setDisplayList(SHARE_MEDIA.WEIXIN, SHARE_MEDIA.WEIXIN_CIRCLE, SHARE_MEDIA.SINA)
                .withText("测吧")
                .withMedia(image)
                .setCallback(shareListener)
                .open();
    }

    private UMShareListener shareListener = new UMShareListener() {
        @Override
        public void onStart(SHARE_MEDIA platform) {
        }

        @Override
        public void onResult(SHARE_MEDIA platform) {
            Log.i("successResult", "分享成功");
        }

        @Override
        public void onError(SHARE_MEDIA platform, Throwable t) {
            Log.e("shareFail", "分享失败： " + platform.getName());
            // For the two WEIXIN targets, an error whose text contains 没有安装应用 gets the install
            // hint. Every other error gets the generic message.
            if ((platform.equals(SHARE_MEDIA.WEIXIN) || platform.equals(SHARE_MEDIA.WEIXIN_CIRCLE)) && t.toString().contains("没有安装应用")) {
                showToast("请先安装微信客户端");
            } else {
                showToast("分享失败");
            }
        }

        @Override
        public void onCancel(SHARE_MEDIA platform) {
            Log.i("cancelResult", "取消分享");
        }
    };

    /**
     * Saves the report image under a new name each time. A failed download, an error status or a
     * failed write saves nothing and only closes the dialog.
     */
    private void savePic() {
        mDialog = LoadDialogUtils.createLoadingDialog(this, "报告保存中...");
        // The random UUID makes every save a new file, so saving twice stores two copies.
        String fileName = "quce8_multi_beauty_" + UUID.randomUUID().toString().replace("-", "") + ".jpg";
        FileDownloadUtils.downloadFile(reportUrl, new Callback() {
            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // try-with-resources closes the response and its body even if writing throws. The
                // finally block closes the dialog on every path.
                try (Response r = response) {
                    if (r.isSuccessful()) {
                        // The body stream is written to a file named fileName, and only a
                        // successful HTTP status gets this far.
                        File file = StorageUtils.getFile(mContext, r.body().byteStream(), fileName);
                        galleryAddPic(file, fileName);
                        // showToastSync posts the toast to the main thread from whichever thread
                        // runs this callback.
                        showToastSync("报告已保存到相册");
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

    private void galleryAddPic(File file, String fileName) {
        try {
            // insertImage adds the file to the MediaStore. A missing file is only logged, and the
            // scan broadcast below is still sent.
            MediaStore.Images.Media.insertImage(mContext.getContentResolver(), file.getAbsolutePath(), fileName, null);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        }
        // 最后通知图库更新
        Intent mediaScanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
        mediaScanIntent.setData(Uri.fromFile(file));
        sendBroadcast(mediaScanIntent);
    }
}
