/*
 * Lets the user pick or take a photo, compresses it, uploads it and opens a face-beauty report
 * built from the recognition result. The status field drives the main button: at 1 a tap checks
 * permissions and opens a sheet to choose album or camera, at 2 it sends the compressed pressFile
 * to goReport. Album and camera results arrive in onActivityResult and go through luBanPress,
 * whose success sets status 2 and shows the photo. goReport checks login, fetches upload signature
 * fields, uploads the file, calls face recognition and, for a single face, opens
 * AiBeautyReportActivity with the parsed values.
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

import androidx.annotation.NonNull;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.guoqi.actionsheet.ActionSheet;
import com.quarevo.quce8.R;
import com.quarevo.quce8.api.ApiResponse;
import com.quarevo.quce8.custom.PopupPetalLackDialog;
import com.quarevo.quce8.entity.BeautyInfo;
import com.quarevo.quce8.util.FilePathNewUtil;
import com.quarevo.quce8.util.ImageUtil;
import com.quarevo.quce8.util.LoadDialogUtils;
import com.quarevo.quce8.util.OkHttpUtils;
import com.quarevo.quce8.util.RetrofitUtils;
import com.quarevo.quce8.util.SquareCornerTransform;
import com.quarevo.quce8.util.StringUtil;
import com.quarevo.quce8.util.UserUtils;
import com.lxj.xpopup.XPopup;
import com.squareup.picasso.Picasso;

import java.io.File;
import java.util.UUID;

import okhttp3.Call;

import top.zibin.luban.Luban;
import top.zibin.luban.OnCompressListener;

/**
 * Implements ActionSheet.OnActionSheetSelected so the sheet opened from applyDynamicPermission
 * reports the chosen item to onClick.
 */
public class AiBeautyActivity extends BaseActivity implements ActionSheet.OnActionSheetSelected {

    private static final String TAG = "AiBeautyActivity";
    private Button returnBtn;
    private Button takePhotoBtn;
    private ImageView ivPicShow;
    private Button reTestBtn;
    /**
     * 1 means no photo is ready and the main button opens the picker; 2 means luBanPress has
     * produced pressFile and the button starts the report.
     */
    private int status = 1;
    private ScaleAnimation scaleAnimation = null;
    /**
     * Carries the camera output URI from takePic to onActivityResult, and is replaced by the
     * picked image URI for an album pick.
     */
    private Uri picUri = null;
    /**
     * Compressed photo from luBanPress; goReport uploads it and turns it into the picUri string
     * for the report screen.
     */
    private File pressFile;

    private Dialog mDialog;

    public static AiBeautyActivity newInstance() {
        return new AiBeautyActivity();
    }

    @Override
    protected void initView() {
        returnBtn = findViewById(R.id.btn_beauty_return);
        returnBtn.setOnClickListener(view -> {
            finish();
        });
        takePhotoBtn = findViewById(R.id.takePhotoBtn);
        ivPicShow = findViewById(R.id.ivPicShow);
        reTestBtn = findViewById(R.id.reTestBtn);
        // 设置Button的动画效果
        startScaleInAnim(takePhotoBtn);
        takePhotoBtn.setOnClickListener(view -> {
            applyDynamicPermission();
        });
        // Retest stays hidden until a compressed photo is ready.
        reTestBtn.setVisibility(View.INVISIBLE);
        // Retest drops back to status 1 so the permission path opens the picker again instead of
        // uploading.
        reTestBtn.setOnClickListener(v -> {
            status = 1;
            takePhotoBtn.setText("选择图片/拍照");
            reTestBtn.setVisibility(View.INVISIBLE);
            applyDynamicPermission();
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        // Null only before startScaleInAnim runs in initView; resuming restarts the pulse that
        // onPause cancelled.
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

    /**
     * 设置Button动画效果
     *
     * @param button
     */
    public void startScaleInAnim(View button) {
        // Scales from 100% to 110% around the view centre over 1000 ms, then reverses. Repeat
        // count INFINITE loops it forever, so the button keeps pulsing.
        scaleAnimation =
                new ScaleAnimation(1.0f, 1.1f, 1.0f, 1.1f, Animation.RELATIVE_TO_SELF, 0.5f,
                        Animation.RELATIVE_TO_SELF, 0.5f);
        scaleAnimation.setDuration(1000);// 设置动画持续时间
        scaleAnimation.setFillAfter(true);
        scaleAnimation.setRepeatMode(Animation.REVERSE);
        scaleAnimation.setRepeatCount(Animation.INFINITE);
        scaleAnimation.start();
    
        button.startAnimation(scaleAnimation);
    }

    @Override
    protected void initData() {
    }

    @Override
    protected int initLayout() {
        return R.layout.activity_ai_beauty;
    }

    /**
     * 扩展ActionSheet
     */

    @Override
    public void onClick(int whichButton) {
        // Any code other than the album and camera items leaves the screen as it is.
        switch (whichButton) {
            //相册
            case 100:
                choosePic();
                break;
            //拍照
            case 200:
                takePic();
                break;
            default:
                break;
        }
    }

    /**
     * 申请权限
     */
    private void applyDynamicPermission() {
        // Camera, read storage and write storage are checked together; all three must be granted
        // to reach the picker or the upload, otherwise all three are requested with request code
        // 1.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            int Permission_Camera = ContextCompat.checkSelfPermission(AiBeautyActivity.this, Manifest.permission.CAMERA);
            int Permission_Read = ContextCompat.checkSelfPermission(AiBeautyActivity.this, Manifest.permission.READ_EXTERNAL_STORAGE);
            int Permission_Write = ContextCompat.checkSelfPermission(AiBeautyActivity.this, Manifest.permission.WRITE_EXTERNAL_STORAGE);
            if (Permission_Camera == PackageManager.PERMISSION_GRANTED && Permission_Read == PackageManager.PERMISSION_GRANTED && Permission_Write == PackageManager.PERMISSION_GRANTED) {
                // Status 1 opens the album/camera sheet; status 2 goes straight to upload with the
                // already compressed pressFile.
                if (status == 1) {
                    ActionSheet.showSheet(this, this, null);
                } else {
                    goReport(pressFile);
                }
            } else {
                String[] Permission = new String[]{Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE};
                ActivityCompat.requestPermissions(AiBeautyActivity.this, Permission, 1);
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Starts true and is cleared by any denied entry, so the sheet opens only when every
        // requested permission came back granted.
        boolean isGranted = true;
        for (int i = 0; i < permissions.length; i++) {
            Log.i(TAG, "申请的权限为：" + permissions[i] + ",申请结果：" + grantResults[i]);
            if (grantResults[i] == PackageManager.PERMISSION_DENIED) {
                isGranted = false;
                // Any denied permission other than CAMERA is named as the album permission, so
                // denied read and write storage show the same text; each denial also opens this
                // app's system settings page.
                showToast("请授予访问 " + ((Manifest.permission.CAMERA.equals(permissions[i])) ? "相机" : "相册") + " 权限");
                Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                Uri uri = Uri.fromParts("package", getPackageName(), null);
                intent.setData(uri);
                startActivity(intent);
            }
        }
        if (isGranted) {
            ActionSheet.showSheet(this, this, null);
        }
    }

    /**
     * 选择相册
     */
    private void choosePic() {
        Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        // Request code 1 marks an album pick in onActivityResult.
        startActivityForResult(intent, 1);
    }

    /**
     * 拍照
     */
    private void takePic() {
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // The camera writes its photo into this file; picUri points at it through ImageUtil, and
        // the read-grant flag lets the camera app use that URI.
        File imgFile = ImageUtil.createImgFile(this, "beauty");//创建用来保存照片的文件
        try {
            picUri = ImageUtil.getUriFromFile(this, imgFile);
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            intent.putExtra(MediaStore.EXTRA_OUTPUT, picUri);
            // Request code 2 marks a camera capture in onActivityResult.
            startActivityForResult(intent, 2);
        } catch (Exception e) {
            Log.e("TakePicInvokeErr", e.toString());
            showToast("打开相机失败");
        }
    }

    /**
     * 页面回调
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Log.d("onActivityResultTag", requestCode + " " + resultCode);
        // Cancelled results are ignored, so status and the shown photo stay as they were.
        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == 1) {
                //相册
                picUri = data.getData();
                ivPicShow.setScaleType(ImageView.ScaleType.FIT_CENTER);
                // FilePathNewUtil turns the content URI into a file path, which is what the
                // compressor loads.
                luBanPress(FilePathNewUtil.getFileAbsolutePath(this, picUri));
            } else if (requestCode == 2) {
                //拍照
                luBanPress(FilePathNewUtil.getFileAbsolutePath(this, picUri));
            } else {
                Log.d("onActivityResultOther", "other invoke");
            }
        }
    }

    /**
     * 上传图片并识别颜值
     */
    public void goReport(File file) {
        // When not logged in, LoginActivity opens and nothing is uploaded; status stays 2, so the
        // next tap tries the upload again.
        if (!UserUtils.isLogin()) {
            Intent intent = new Intent(mContext, LoginActivity.class);
            mContext.startActivity(intent);
            return;
        }
        // Any dialog left from an earlier tap is closed first so mDialog holds only the new one.
        LoadDialogUtils.closeDialog(mDialog);
        mDialog = LoadDialogUtils.createLoadingDialog(this, "AI识别中...");
        // First step: a GET for upload signature fields; the returned data object becomes the form
        // fields of the file upload below and also supplies the target dir.
        OkHttpUtils.builder()
                .url(RetrofitUtils.getBaseUrl() + "/file/signature")
                .addParam("platform", "android")
                .get().async(new OkHttpUtils.ICallBack() {
            @Override
            public void onSuccessful(Call call, String result) {
                Gson gson = new Gson();
                ApiResponse apiResponse = gson.fromJson(result, ApiResponse.class);
                JsonObject jsonObj = apiResponse.getData();
                // An error answer carries no data: the message is shown and status stays 2.
                if (jsonObj == null) {
                    LoadDialogUtils.closeDialog(mDialog);
                    showToastSync(apiResponse.getMsg());
                    return;
                }
                String fileName = "beauty" + "_" + UUID.randomUUID().toString().replace("-", "") + ".jpg";
                // The upload and the recognition call run synchronously inside this callback, one
                // after the other; syncFile returns the upload's HTTP status, and only 200 counts
                // as success.
                int uploadStatus = OkHttpUtils.builder()
                        .url(RetrofitUtils.getFileStoreUrl())
                        .postFile(fileName, file, jsonObj)
                        .syncFile();
                Log.d("uploadStatus", uploadStatus + "");
                if (uploadStatus == 200) {
                    String dir = jsonObj.get("dir").getAsString();
                    String fullFileUrl = RetrofitUtils.getFileStoreUrl() + "/" + dir + fileName;
                    // Second step: the recognition service receives the uploaded file's full URL
                    // as ossUrl.
                    String resultStr = OkHttpUtils.builder()
                            .url(RetrofitUtils.getBaseUrl() + "/quce/test/ai/face/recognition")
                            .addParam("ossUrl", fullFileUrl)
                            .get().sync();
                    ApiResponse recognitionResult = new Gson().fromJson(resultStr, ApiResponse.class);
                    LoadDialogUtils.closeDialog(mDialog);
                    // Only code 1 with a data object counts as success; 4301 and every other code
                    // are handled as failures below.
                    if (recognitionResult.getCode() == 1 && recognitionResult.getData() != null) {
                        JsonObject data = recognitionResult.getData();
                        int faceCount = data.get("faceCount").getAsInt();
                        // Photos with no face or more than one are rejected and the screen goes
                        // back to photo selection.
                        if(faceCount != 1) {
                            showToastSync("识别到" + faceCount + "个人，请上传单人照");
                            status = 1;
                            runOnUiThread(() -> {
                                takePhotoBtn.setText("选择图片/拍照");
                                reTestBtn.setVisibility(View.INVISIBLE);
                            });
                            return;
                        }
                        // With exactly one face each list is read at index 0; the codes go into
                        // BeautyInfo, whose getters give the bundle values, e.g. gender is set as
                        // an int and read back as a string.
                        JsonArray genderList = data.get("genderList").getAsJsonArray();
                        int genderCode = genderList.get(0).getAsInt();
                        int ageCode = data.get("ageList").getAsJsonArray().get(0).getAsInt();
                        int beautyCode = data.get("beautyList").getAsJsonArray().get(0).getAsInt();
                        int expressionCode = data.get("expressions").getAsJsonArray().get(0).getAsInt();
                        int hatCode = data.get("hatList").getAsJsonArray().get(0).getAsInt();
                        int maskCode = data.get("masks").getAsJsonArray().get(0).getAsInt();
                        int glassCode = data.get("glasses").getAsJsonArray().get(0).getAsInt();
                        BeautyInfo beautyInfo = new BeautyInfo();
                        beautyInfo.setAge(ageCode);
                        beautyInfo.setBeauty(beautyCode);
                        beautyInfo.setGender(genderCode);
                        beautyInfo.setExpression(expressionCode);
                        beautyInfo.setHat(hatCode);
                        beautyInfo.setMask(maskCode);
                        beautyInfo.setGlass(glassCode);
                        Bundle bundle = new Bundle();
                        // The local photo travels as a URI string built from pressFile, next to
                        // the uploaded address as picUrl.
                        bundle.putString("picUri", ImageUtil.getUriFromFile(mContext, pressFile).toString());
                        bundle.putString("picUrl", fullFileUrl);
                        bundle.putString("gender", beautyInfo.getGender());
                        bundle.putInt("age", beautyInfo.getAge());
                        bundle.putInt("beauty", beautyInfo.getBeauty());
                        bundle.putString("beautyKeyword",beautyInfo.getBeautyKeyword());
                        bundle.putInt("exceedPercent",beautyInfo.getExceedPercent());
                        bundle.putString("fitness",beautyInfo.getFitness());
                        bundle.putString("expression", beautyInfo.getExpression());
                        bundle.putString("glass", beautyInfo.getGlass());
                        // other is the hat text followed directly by the mask text.
                        bundle.putString("other", beautyInfo.getHat() + beautyInfo.getMask());
                        // report
                        navigateToWithBundle(AiBeautyReportActivity.class, bundle);
                    } else if (recognitionResult.getCode() == 4301) {
                        // Code 4301 resets status to 1 and shows PopupPetalLackDialog instead of a
                        // toast; unlike the other failure branches it leaves reTestBtn as it was.
                        status = 1;
                        runOnUiThread(() -> {
                            takePhotoBtn.setText("选择图片/拍照");
                            new XPopup.Builder(mContext).asCustom(new PopupPetalLackDialog(mContext)).show();
                        });
                    } else {
                        // Any other code shows the server's message and returns the screen to
                        // photo selection.
                        status = 1;
                        runOnUiThread(() -> {
                            takePhotoBtn.setText("选择图片/拍照");
                            reTestBtn.setVisibility(View.INVISIBLE);
                        });
                        showToastSync(recognitionResult.getMsg());
                    }
                } else {
                    // An upload status other than 200 also sends the user back to choosing a
                    // photo.
                    LoadDialogUtils.closeDialog(mDialog);
                    status = 1;
                    runOnUiThread(() -> {
                        takePhotoBtn.setText("选择图片/拍照");
                        reTestBtn.setVisibility(View.INVISIBLE);
                    });
                    showToastSync("网络异常，请重新上传");
                }
            }

            @Override
            public void onFailure(Call call, String msg) {
                // A failed signature request leaves status 2, so the same compressed photo can be
                // sent again with one tap.
                LoadDialogUtils.closeDialog(mDialog);
                showToastSync("网络异常，请重试");
            }
        });
    }

    /**
     * 刷新相册
     *
     * @param uri
     */
    private void galleryAddPic(Uri uri) {
        Intent mediaScanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
        mediaScanIntent.setData(uri);
        this.sendBroadcast(mediaScanIntent);
    }

    /**
     * 压缩
     *
     * @param path
     */
    private void luBanPress(String path) {
        String targetDir = "";
        // Compressed output goes into the first DCIM directory of the app's external files area.
        File[] externalFilesDirs = ContextCompat.getExternalFilesDirs(mContext, Environment.DIRECTORY_DCIM);
        targetDir = externalFilesDirs[0].getAbsolutePath();
        if (!StringUtil.isEmpty(path) && !StringUtil.isEmpty(targetDir)) {
            // 鲁班压缩，小于100Kb的图片不压缩
            Luban.with(mContext)
                    .load(path)//传人要压缩的图片
                    .ignoreBy(100)//忽略不压缩图片的大小
                    .setTargetDir(targetDir)//设置压缩后文件存储位置
                    .setCompressListener(new OnCompressListener() { //设置回调
                        @Override
                        public void onStart() {
                            Log.i("TAG", "onStart:开始鲁班压缩 ");
                        }

                        @Override
                        public void onSuccess(File file) {//压缩成功后调用，返回压缩后的图片文件
                            // pressFile is set before status becomes 2, so any main-button tap
                            // from here on uploads this file.
                            pressFile = file;
                            status = 2;
                            reTestBtn.setVisibility(View.VISIBLE);
                            pressFile = file;
                            // The ready label depends on the reward_ad_show value from findByKey:
                            // "1" selects the first label, any other value the second.
                            takePhotoBtn.setText("1".equals(findByKey("reward_ad_show")) ? "看视频获取颜值报告" : "查看颜值报告");
                            Picasso.get().load(pressFile).transform(new SquareCornerTransform(0.145f)).into(ivPicShow);
                        }

                        @Override
                        public void onError(Throwable e) {
                            Log.e("TAG", "onError: 鲁班压缩出错" + e.toString());
                            // A compression error returns to status 1 so the next tap opens the
                            // picker again.
                            status = 1;
                            takePhotoBtn.setText("选择图片/拍照");
                            showToast("加载失败，请检查后重新选择");
                        }
                    }).launch();
        } else {
            // An empty source path or target directory skips compression and leaves status
            // unchanged.
            showToast("选择图片出错，请重新选择");
        }
    }
}
