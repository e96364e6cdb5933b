/*
 * Lets the user choose a gallery image or take a camera photo, compresses it, and on a second
 * press uploads it and asks the server for the most similar star face. The status field drives the
 * single button. When it is 1 there is no photo yet, so a press opens the action sheet. When it is
 * 2, pressFile holds a compressed image, so a press runs goReport. Picker and camera results come
 * back through onActivityResult into luBanPress, whose success sets status to 2. goReport gets an
 * upload signature, uploads the file, posts its URL for matching, and then either opens
 * AiStarReportActivity or resets status to 1.
 */
package com.quarevo.quce8.activity;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.provider.Settings;
import android.util.Log;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.guoqi.actionsheet.ActionSheet;
import com.quarevo.quce8.R;
import com.quarevo.quce8.api.ApiResponse;
import com.quarevo.quce8.custom.PopupPetalLackDialog;
import com.quarevo.quce8.util.FilePathNewUtil;
import com.quarevo.quce8.util.ImageUtil;
import com.quarevo.quce8.util.LoadDialogUtils;
import com.quarevo.quce8.util.OkHttpUtils;
import com.quarevo.quce8.util.RetrofitUtils;
import com.quarevo.quce8.util.StringUtil;
import com.quarevo.quce8.util.UserUtils;
import com.quarevo.quce8.view.CircleTransform;
import com.lxj.xpopup.XPopup;
import com.squareup.picasso.Picasso;

import java.io.File;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import okhttp3.Call;

import top.zibin.luban.Luban;
import top.zibin.luban.OnCompressListener;

/**
 * AI相似名人测试
 */

public class AiStarActivity extends BaseActivity implements ActionSheet.OnActionSheetSelected {
    private static final String TAG = "AiStarActivity";
    private Button returnBtn;
    private Button takePhotoBtn;
    /**
     * Created in initView by startScaleInAnim, then restarted in onResume and cancelled in
     * onPause, so the button pulses only while the screen is visible.
     */
    private ScaleAnimation scaleAnimation = null;
    /**
     * Set in takePic to the file the camera writes to, because the camera result is read back from
     * here and not from the returned intent; a gallery result overwrites it with the picked
     * image's URI.
     */
    private Uri picUri = null;
    /**
     * Loading dialog shown while goReport's requests run; goReport closes the previous one before
     * creating a new one, so no dialog is left open without a reference.
     */
    private Dialog mDialog;
    private ImageView uploadPortrait;
    private ImageView anonymousPortrait;
    private TextView similarTxt;
    /**
     * Output of the last successful compression; goReport uploads it when status is 2.
     */
    private File pressFile;
    /**
     * 1 = no photo ready, so a press opens the action sheet; 2 = pressFile is ready, so a press
     * starts matching. Only luBanPress success sets 2, and failed matches in goReport set it back
     * to 1.
     */
    private int status = 1;

    @Override
    protected int initLayout() {
        return R.layout.activity_ai_star;
    }

    @Override
    protected void initView() {
        returnBtn = findViewById(R.id.btn_star_return);
        returnBtn.setOnClickListener(v -> finish());
        uploadPortrait = findViewById(R.id.uploadPortrait);
        anonymousPortrait = findViewById(R.id.anonymousPortrait);
        similarTxt = findViewById(R.id.similarTxt);
        takePhotoBtn = findViewById(R.id.takePhotoBtn);
        // The pulse starts before any click, drawing attention to the only action on the screen.
        startScaleInAnim(takePhotoBtn);
        takePhotoBtn.setOnClickListener(v -> {
            /* 选择图片或拍照或查看结果 */
            applyDynamicPermission();
        });
    }

    @Override
    protected void initData() {
    }

    @Override
    public void onResume() {
        super.onResume();
        if (scaleAnimation != null) {
            scaleAnimation.start();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if (scaleAnimation != null) {
            scaleAnimation.cancel();
        }
    }

    @Override
    public void onClick(int whichButton) {
        switch (whichButton) {
            case 200:
                takePic();
                break;
            case 100:
                choosePic();
                break;
        }
    }

    private void choosePic() {
        Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        // Request code 1 sends the result to the gallery branch of onActivityResult.
        startActivityForResult(intent, 1);
    }

    private void takePic() {
        Intent cameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // The target file is created before the intent is sent so its URI can be passed as
        // EXTRA_OUTPUT and read back from picUri later.
        File takeImgFile = ImageUtil.createImgFile(this, "star");
        try {
            // Before Android N a plain file URI can be handed to another app; from N on, exposing
            // a file URI in an intent throws, so a FileProvider content URI is built, and its
            // authority string must match the app's declared provider.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
                picUri = Uri.fromFile(takeImgFile);
            } else {
                picUri = FileProvider.getUriForFile(this, "com.quarevo.quce8.fileprovider", takeImgFile);
            }
            // Grants the receiving camera app access to the content URI for the lifetime of the
            // intent.
            cameraIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, picUri);
            // Request code 2 sends the result to the camera branch, where the photo is read from
            // picUri.
            startActivityForResult(cameraIntent, 2);
        } catch (Exception e) {
            // Any failure while building the URI or starting the camera is logged and shown as a
            // toast; status is unchanged.
            Log.i("TakePicInvokeErr", e.toString());
            showToast("打开相机失败");
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Log.d("onActivityResultTag", requestCode + " " + resultCode);
        // Cancelled results are ignored, so status, pressFile and the preview keep their previous
        // values.
        if (resultCode == Activity.RESULT_OK) {
            /* 从相册选择 */
            if (requestCode == 1) {
                // The gallery returns the picked image's content URI in data; it is turned into a
                // file path because luBanPress loads from a path.
                picUri = data.getData();
                luBanPress(FilePathNewUtil.getFileAbsolutePath(mContext, picUri));
            }
            /* 拍照 */
            else if (requestCode == 2) {
                // The camera branch ignores data and uses the URI that takePic passed as
                // EXTRA_OUTPUT.
                luBanPress(FilePathNewUtil.getFileAbsolutePath(mContext, picUri));
            } else {
                Log.d("onActivityResultOther", "other invoke");
            }
        }
    }

    /**
     * @description 运行时赋予权限
     */
    private void applyDynamicPermission() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            int cameraPermission = ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA);
            int readPermission = ContextCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE);
            int writePermission = ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE);
            // All three permissions are needed by both the camera and gallery paths. If any one is
            // missing, all three are requested with request code 1, and the answer arrives in
            // onRequestPermissionsResult.
            if (cameraPermission != PackageManager.PERMISSION_GRANTED ||
                    readPermission != PackageManager.PERMISSION_GRANTED ||
                    writePermission != PackageManager.PERMISSION_GRANTED) {
                ActivityCompat.requestPermissions(
                        this,
                        new String[]{
                                Manifest.permission.CAMERA,
                                Manifest.permission.READ_EXTERNAL_STORAGE,
                                Manifest.permission.WRITE_EXTERNAL_STORAGE
                        }, 1
                );
            } else {
                // With permissions already held, status picks the action: 1 asks for a photo, 2
                // uploads the compressed one.
                if (status == 1) {
                    ActionSheet.showSheet(this, this, null);
                } else {
                    goReport(pressFile);
                }
            }
        }
    }

    /**
     * 用户权限申请的回调方法
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        boolean isGranted = true;
        // Each denied permission shows a toast and opens this app's system settings page. The
        // label is the camera for CAMERA and the album for either storage permission.
        for (int i = 0; i < permissions.length; i++) {
            Log.i("HomeFragment", "申请的权限为：" + permissions[i] + ",申请结果：" + grantResults[i]);
            if (grantResults[i] == PackageManager.PERMISSION_DENIED) {
                isGranted = false;
                String noPermission = Manifest.permission.CAMERA.equals(permissions[i]) ? "相机" : "相册";
                showToast("请授予访问 " + noPermission + " 权限");
                Intent permissionIntent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                permissionIntent.setData(Uri.fromParts("package", getPackageName(), null));
                startActivity(permissionIntent);
            }
        }
        // Opens the action sheet only when no result was denied.
        if (isGranted) {
            ActionSheet.showSheet(this, this, null);
        }
    }

    /*
     * 前往上传头像
     * */
    public void goReport(final File saveFile) {
        // 是否登录，所有图片上传均需要用户在登录状态下
        if (!UserUtils.isLogin()) {
            // Without login the user is sent to LoginActivity and status stays 2, so pressing
            // again after logging in retries with the same pressFile.
            Intent loginIntent = new Intent(mContext, LoginActivity.class);
            mContext.startActivity(loginIntent);
        } else {
            LoadDialogUtils.closeDialog(mDialog);
            mDialog = LoadDialogUtils.createLoadingDialog(AiStarActivity.this, "AI匹配中...");
            // 先获取上传签名，然后生成唯一文件名进行文件上传
            OkHttpUtils.builder().url(RetrofitUtils.getBaseUrl() + "/file/signature").addParam("platform", "android").get().async(new OkHttpUtils.ICallBack() {
                @Override
                public void onSuccessful(Call call, String data) {
                    // The later requests use blocking sync calls, and UI changes go through
                    // runOnUiThread and showToastSync, so this callback is run off the main
                    // thread.
                    Gson gson = new Gson();
                    ApiResponse apiResponse = gson.fromJson(data, ApiResponse.class);
                    JsonObject dataJobj = apiResponse.getData();
                    // An error answer carries no data: the message is shown and status stays 2.
                    if (dataJobj == null) {
                        LoadDialogUtils.closeDialog(mDialog);
                        showToastSync(apiResponse.getMsg());
                        return;
                    }
                    // Gives a name unique per upload: "star_" plus the 32 hex characters of a
                    // random UUID with its dashes removed, plus ".jpg".
                    String fileName = "star_" + UUID.randomUUID().toString().replace("-", "") + ".jpg";
                    // Blocking upload of saveFile, sent with the signature fields; it returns the
                    // HTTP status code, and only 200 is treated as success.
                    int uploadStatus = OkHttpUtils.builder().url(RetrofitUtils.getFileStoreUrl()).postFile(fileName, saveFile, dataJobj).syncFile();
                    Log.d("uploadStatus", uploadStatus + "");
                    if (uploadStatus == 200) {
                        // The public URL is the store URL, "/", then dir joined directly to
                        // fileName. With dir "a/", it becomes store + "/a/star_….jpg".
                        String uploadHead = RetrofitUtils.getFileStoreUrl() + "/" + dataJobj.get("dir").getAsString() + fileName;
                        // ai相似度检测
                        Map<String, Object> aiSimilarDetection = new HashMap<>();
                        aiSimilarDetection.put("portrait", uploadHead);
                        aiSimilarDetection.put("type", "star");
                        // Second blocking call: posts {"portrait": uploadHead, "type": "star"} and
                        // gets back an ApiResponse JSON string.
                        String aiSimilarResult = OkHttpUtils.builder().url(RetrofitUtils.getBaseUrl() + "/quce/test/ai/face/similar").post(new Gson().toJson(aiSimilarDetection)).sync();
                        ApiResponse aiSimilarApiResponse = new Gson().fromJson(aiSimilarResult, ApiResponse.class);
                        // Closed before branching, so every outcome below ends with no loading
                        // dialog.
                        LoadDialogUtils.closeDialog(mDialog);
                        // Code 1 means a result was returned. Code 4301 shows the petal-shortage
                        // popup. Any other code shows the server message. Every branch except a
                        // found match sets status to 1 and restores the button text, so the user
                        // must pick a new photo.
                        if (aiSimilarApiResponse.getCode() == 1) {
                            JsonObject aiSimilarData = aiSimilarApiResponse.getData();
                            String portrait = aiSimilarData.get("portrait").getAsString();
                            Bundle bundle = new Bundle();
                            bundle.putString("picUrl", portrait);
                            // A match needs similarFaceList to be non-null and non-empty; only its
                            // first element is used. Its name, similarVal and faceUrl are passed
                            // as strings together with the returned portrait URL.
                            if (!aiSimilarData.get("similarFaceList").isJsonNull()
                                    && aiSimilarData.getAsJsonArray("similarFaceList").size() > 0) {
                                JsonArray similarFaceList = aiSimilarData.getAsJsonArray("similarFaceList");
                                JsonObject similarFaceObj = (JsonObject) similarFaceList.get(0);
                                bundle.putString("name", similarFaceObj.get("name").getAsString());
                                bundle.putString("similarVal", similarFaceObj.get("similarVal").getAsString());
                                bundle.putString("faceUrl", similarFaceObj.get("faceUrl").getAsString());
                                navigateToWithBundle(AiStarReportActivity.class, bundle);
                            } else {
                                status = 1;
                                runOnUiThread(() -> {
                                    takePhotoBtn.setText("选择图片/拍照");
                                });
                                showToastSync("未匹配到人脸信息");
                            }
                        } else if (aiSimilarApiResponse.getCode() == 4301) {
                            status = 1;
                            runOnUiThread(() -> {
                                takePhotoBtn.setText("选择图片/拍照");
                                // Created inside runOnUiThread because building and showing the
                                // popup touches views.
                                PopupPetalLackDialog customPetalLackDialog = new PopupPetalLackDialog(mContext);
                                new XPopup.Builder(mContext)
                                        .asCustom(customPetalLackDialog)
                                        .show();
                            });
                        } else {
                            status = 1;
                            runOnUiThread(() -> {
                                takePhotoBtn.setText("选择图片/拍照");
                            });
                            showToastSync(aiSimilarApiResponse.getMsg());
                        }
                    } else {
                        // A non-200 upload closes the dialog and resets to the photo-choosing
                        // state.
                        LoadDialogUtils.closeDialog(mDialog);
                        status = 1;
                        runOnUiThread(() -> {
                            takePhotoBtn.setText("选择图片/拍照");
                        });
                        showToastSync("网络异常，请重新上传");
                    }
                }

                @Override
                public void onFailure(Call call, String e) {
                    // A failed signature request closes the dialog but keeps status 2, so the next
                    // press retries the same file.
                    LoadDialogUtils.closeDialog(mDialog);
                    showToastSync("网络异常，请重试");
                }
            });
        }
    }

    /**
     * 让该图片可以被其他app的图库访问到
     */
    private void galleryAddPic(Uri uri) {
        Intent mediaScanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
        mediaScanIntent.setData(uri);
        this.sendBroadcast(mediaScanIntent);
    }

    /**
     * 照片压缩处理
     */
    private void luBanPress(final String path) {
        // Compressed output goes to the first app-specific external DCIM directory.
        File[] externalFilesDirs = ContextCompat.getExternalFilesDirs(mContext, Environment.DIRECTORY_DCIM);
        String targetPath = externalFilesDirs[0].getAbsolutePath();
        // An empty source path shows an error toast and leaves status unchanged.
        if (!StringUtil.isEmpty(path) && !StringUtil.isEmpty(targetPath)) {
            Luban.with(mContext)
                    .load(path)
                    .ignoreBy(100)
                    .setTargetDir(targetPath)
                    .setCompressListener(new OnCompressListener() {
                        @Override
                        public void onStart() {
                            Log.i("TAG", "onStart:开始鲁班压缩 ");
                        }

                        @Override
                        public void onSuccess(File file) {
                            // Success makes the photo ready: status 2 turns the next press into
                            // goReport. The button text depends on whether config key
                            // "reward_ad_show" is "1". The preview shows the photo beside an
                            // anonymous placeholder with "? %" until matching runs.
                            status = 2;
                            pressFile = file;
                            takePhotoBtn.setText("1".equals(findByKey("reward_ad_show"))?"看视频查看结果":"查看结果");
                            Picasso.get().load(pressFile).transform(new CircleTransform()).into(uploadPortrait);
                            Picasso.get().load(R.drawable.anonymous_portrait).transform(new CircleTransform()).into(anonymousPortrait);
                            similarTxt.setText("? %");
                        }

                        @Override
                        public void onError(Throwable e) {
                            // Failure keeps the previous status and pressFile.
                            showToast("加载失败，请检查后重新选择");
                        }
                    }).launch();
        } else {
            showToast("选择图片出错，请重新选择");
        }
    }

    /*
     * 开始动画
     * */
    public void startScaleInAnim(View view) {
        // Scales from 1.0 to 1.1 around the view's centre over 1000 ms, then reverses, repeating
        // forever, so one pulse out and back takes 2 s; setFillAfter keeps the last frame if it
        // stops.
        scaleAnimation = new ScaleAnimation(1.0f, 1.1f, 1.0f, 1.1f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        scaleAnimation.setDuration(1000);
        scaleAnimation.setFillAfter(true);
        scaleAnimation.setRepeatMode(Animation.REVERSE);
        scaleAnimation.setRepeatCount(Animation.INFINITE);
        scaleAnimation.start();
        view.startAnimation(scaleAnimation);
    }
}
