/*
 * Turns one photo into an aged face: every tap on takePhotoBtn passes through
 * applyDynamicPermission. With status 1, the ActionSheet offers the gallery (request 1) or the
 * camera (request 2). onActivityResult resolves the image to a path, and luBanPress compresses it,
 * which stores pressFile and moves status to 2. With status 2, a tap reads the chosen age and
 * calls goReport. goReport fetches an upload signature, posts the file to the file store, and
 * hands the stored URL to changeAge, which opens AiAgeReportActivity with the result. picUri,
 * pressFile, status, age and mDialog are shared across these asynchronous callbacks.
 */
package com.quarevo.quce8.activity;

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
import android.widget.RadioButton;
import android.widget.RadioGroup;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.guoqi.actionsheet.ActionSheet;
import com.quarevo.quce8.R;
import com.quarevo.quce8.api.ApiException;
import com.quarevo.quce8.api.ApiResponse;
import com.quarevo.quce8.custom.PopupPetalLackDialog;
import com.quarevo.quce8.form.AgeReportForm;
import com.quarevo.quce8.http.HttpResult;
import com.quarevo.quce8.http.HttpResultSubscriber;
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

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.util.Map;
import java.util.UUID;

import okhttp3.Call;

import top.zibin.luban.Luban;
import top.zibin.luban.OnCompressListener;

/**
 * Two-step screen driven by status: first tap picks or shoots a photo and compresses it, next tap
 * uploads it and asks for the face changed to the chosen age.
 */
public class AiAgeActivity extends BaseActivity implements ActionSheet.OnActionSheetSelected {

    private Button returnBtn;

    private ImageView ivPicShow;

    /**
     * Kept in a field so onResume can restart the pulse that onPause cancels.
     */
    private ScaleAnimation scaleAnimation = null;

    /**
     * Holds either the gallery result or the camera's output target, and is read when the matching
     * result arrives.
     */
    private Uri picUri = null;

    /**
     * The compressed file that goReport uploads. It is meaningful only while status is 2.
     */
    private File pressFile;

    /**
     * The one loading dialog shared by the upload and the age-change call. Every path that ends
     * the request closes it.
     */
    private Dialog mDialog;

    /**
     * 1 = no compressed image yet, so a tap opens the picker sheet; 2 = pressFile is ready, so a
     * tap submits it.
     */
    private int status = 1;

    private Button takePhotoBtn;

    /**
     * Each RadioButton carries its target age in android:tag.
     */
    private RadioGroup ageRadioGroup;

    /**
     * Set from the checked button's tag at submit time and read later by changeAge, after the
     * upload finishes.
     */
    private long age;

    @Override
    protected int initLayout() {
        return R.layout.activity_ai_age;
    }

    @Override
    protected void initView() {
        returnBtn = findViewById(R.id.btn_age_return);
        returnBtn.setOnClickListener(v -> finish());
        ivPicShow = findViewById(R.id.ivPicShow);
        ageRadioGroup = findViewById(R.id.ageRadioGroup);
        takePhotoBtn = findViewById(R.id.takePhotoBtn);
        // The pulse starts as soon as the view exists.
        startScaleInAnim(takePhotoBtn);
        // Submitting also runs through the permission check, so a revoked permission blocks the
        // upload tap as well as the picker.
        takePhotoBtn.setOnClickListener(v -> applyDynamicPermission());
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

    /**
     * Button ids from the ActionSheet: 100 opens the gallery, 200 opens the camera.
     */
    @Override
    public void onClick(int whichButton) {
        switch (whichButton) {
            case 100:
                choosePic();
                break;
            case 200:
                takePic();
                break;
            default:
                break;
        }
    }

    private void choosePic() {
        // The gallery pick answers with request code 1 in onActivityResult.
        Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        startActivityForResult(intent, 1);
    }

    private void takePic() {
        Intent takePicIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // The image file exists before the camera starts, and its uri becomes the camera's output
        // target.
        File photo = ImageUtil.createImgFile(this, "age");
        try {
            picUri = ImageUtil.getUriFromFile(this, photo);
            takePicIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            // The camera writes to picUri, so case 2 in onActivityResult reads the field.
            takePicIntent.putExtra(MediaStore.EXTRA_OUTPUT, picUri);
            startActivityForResult(takePicIntent, 2);
        } catch (Exception e) {
            Log.i("TakePicInvokeErr", e.toString());
            showToast("打开相机失败");
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Log.d("onActivityResultTag", requestCode + " " + resultCode);
        // A cancelled pick or shot returns another result code and leaves picUri, pressFile and
        // status unchanged.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case 1:
                    // The picked content uri replaces picUri. FilePathNewUtil turns it into a file
                    // path for Luban, and an empty path is caught in luBanPress.
                    picUri = data.getData();
                    ivPicShow.setScaleType(ImageView.ScaleType.FIT_CENTER);
                    luBanPress(FilePathNewUtil.getFileAbsolutePath(mContext, picUri));
                    break;
                case 2:
                    // The intent's data is not read. The shot was written to the picUri that
                    // takePic set.
                    luBanPress(FilePathNewUtil.getFileAbsolutePath(mContext, picUri));
                    break;
                default:
                    Log.d("onActivityResultOther", "other invoke");
                    break;
            }
        }
    }

    /**
     * Uploads the photo, then asks the age-change call for the result and opens the report.
     */
    public void goReport(File file) {
        // Without a login, only the login screen opens. status stays 2 and pressFile is kept, so a
        // tap after logging in submits the same image.
        if (!UserUtils.isLogin()) {
            Intent intent = new Intent(mContext, LoginActivity.class);
            mContext.startActivity(intent);
            return;
        }

        // Any earlier dialog is closed first, so mDialog never leaves an older dialog showing.
        LoadDialogUtils.closeDialog(mDialog);
        mDialog = LoadDialogUtils.createLoadingDialog(this, "AI变换中...");

        // First step: the GET returns signature data, including "dir", that authorises the upload.
        // Its callbacks do UI work only through showToastSync and runOnUiThread.
        OkHttpUtils.builder().url(RetrofitUtils.getBaseUrl() + "/file/signature").addParam("platform", "android").get().async(new OkHttpUtils.ICallBack() {
            @Override
            public void onSuccessful(Call call, String result) {
                ApiResponse apiResponse = new Gson().fromJson(result, ApiResponse.class);

                JsonObject jsonObject = apiResponse.getData();
                // An error answer carries no data: the message is shown and status stays 2.
                if (jsonObject == null) {
                    LoadDialogUtils.closeDialog(mDialog);
                    showToastSync(apiResponse.getMsg());
                    return;
                }
                //上传文件
                String targetFileName = "age_" + UUID.randomUUID().toString().replace("-", "") + ".jpg";
                // syncFile blocks this callback until the upload answers, and returns the HTTP
                // status code.
                int statusCode = OkHttpUtils.builder().url(RetrofitUtils.getFileStoreUrl()).postFile(targetFileName, file, jsonObject).syncFile();

                Log.d("uploadStatus", statusCode + "");

                //上传成功
                if (statusCode == 200) {
                    // No separator is added between dir and the name, so dir must end with one.
                    // For example, store "S", dir "d/" and name "age_ab.jpg" give
                    // "S/d/age_ab.jpg".
                    String ossUrl = RetrofitUtils.getFileStoreUrl() + "/" + jsonObject.get("dir").getAsString() + targetFileName;
                    // The Rx call is bound to the lifecycle, which must happen on the main thread.
                    runOnUiThread(() -> changeAge(ossUrl));
                } else {
                    LoadDialogUtils.closeDialog(mDialog);
                    // A failed upload sends the user back to picking. pressFile is kept but is not
                    // used again until a new image replaces it.
                    status = 1;
                    runOnUiThread(() -> takePhotoBtn.setText("选择图片/拍照"));
                    showToastSync("网络异常");
                }
            }

            @Override
            public void onFailure(Call call, String result) {
                // status stays 2 here, so the next tap resends the same pressFile.
                LoadDialogUtils.closeDialog(mDialog);
                showToastSync("网络异常，请重试");
            }
        });
    }

    private void changeAge(String ossUrl) {
        AgeReportForm form = new AgeReportForm();
        form.setOriginUrl(ossUrl);
        form.setAge(age);
        // The request runs on the io scheduler, and its answer arrives on the main thread.
        // bindRxLifecycle disposes it when the screen's lifecycle ends the scope, in which case
        // neither callback runs.
        RetrofitUtils.getApiService().ageChange(form)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .as(bindRxLifecycle())
                .subscribe(new HttpResultSubscriber<HttpResult<Map<String, String>>>() {
                    @Override
                    public void onSuccess(HttpResult<Map<String, String>> result) {
                        LoadDialogUtils.closeDialog(mDialog);
                        // Success needs both the success flag and data. The aged image comes from
                        // the "imageUrl" key, and the original is the just-uploaded ossUrl.
                        if (result.isSuccess() && result.getData() != null) {
                            Bundle bundle = new Bundle();
                            bundle.putString("resultUrl", result.getData().get("imageUrl"));
                            bundle.putString("originUrl", ossUrl);
                            // The report reads age with getLong.
                            bundle.putLong("age", age);
                            navigateToWithBundle(AiAgeReportActivity.class, bundle);
                        } else if ("4301".equals(result.getCode())) {
                            status = 1;
                            takePhotoBtn.setText("选择图片/拍照");
                            new XPopup.Builder(mContext).asCustom(new PopupPetalLackDialog(mContext)).show();
                        } else {
                            status = 1;
                            takePhotoBtn.setText("选择图片/拍照");
                            showToast(result.getMessage());
                        }
                    }

                    @Override
                    public void onFailure(ApiException e) {
                        // A network failure keeps status at 2, so the next tap uploads pressFile
                        // again under a new name.
                        LoadDialogUtils.closeDialog(mDialog);
                        showToast("网络异常，请重试");
                    }
                });
    }

    /**
     * 申请相机和存储的动态权限
     */
    private void applyDynamicPermission() {
        // Below LOLLIPOP this whole method does nothing, so a tap has no effect.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            int cameraPermission = ContextCompat.checkSelfPermission(this, android.Manifest.permission.CAMERA);
            int readExternalPermission = ContextCompat.checkSelfPermission(this, android.Manifest.permission.READ_EXTERNAL_STORAGE);
            int writeExternalPermission = ContextCompat.checkSelfPermission(this, android.Manifest.permission.WRITE_EXTERNAL_STORAGE);

            // All three permissions must be granted. If any is missing, all three are requested
            // again with request code 1.
            if (cameraPermission == PackageManager.PERMISSION_GRANTED && readExternalPermission == PackageManager.PERMISSION_GRANTED && writeExternalPermission == PackageManager.PERMISSION_GRANTED) {
                if (status == 1) {
                    ActionSheet.showSheet(this, this, null);
                } else {
                    // With nothing checked, getCheckedRadioButtonId returns -1 and findViewById
                    // gives null.
                    RadioButton radioButton = findViewById(ageRadioGroup.getCheckedRadioButtonId());
                    if (radioButton == null) {
                        showToast("请选择变换年龄");
                        return;
                    }
                    // The tag must hold a whole number: a tag of "60" gives age 60, while a
                    // non-numeric tag throws NumberFormatException.
                    age = Long.parseLong(radioButton.getTag().toString());
                    goReport(pressFile);
                }
            } else {
                //不具备动态权限，申请相机和读写存储的权限
                ActivityCompat.requestPermissions(this, new String[]{android.Manifest.permission.CAMERA, android.Manifest.permission.READ_EXTERNAL_STORAGE, android.Manifest.permission.WRITE_EXTERNAL_STORAGE}, 1);
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Each denied permission gets its own toast and its own jump to the app's settings page.
        // For example, with CAMERA granted but READ_EXTERNAL_STORAGE denied, the toast names 相册
        // and settings opens once.
        boolean isGranted = true;
        for (int i = 0; i < permissions.length; i++) {
            if (grantResults[i] == PackageManager.PERMISSION_DENIED) {
                isGranted = false;
                String noPermission = android.Manifest.permission.CAMERA.equals(permissions[i]) ? "相机" : "相册";
                showToast("请授予访问 " + noPermission + " 权限");
                //跳转到系统设置权限页面
                Intent permissionIntent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                permissionIntent.setData(Uri.fromParts("package", getPackageName(), null));
                startActivity(permissionIntent);
            }
        }
        //权限允许了
        if (isGranted) {
            // Runs after a full grant whatever status is, so granting always leads to picking a
            // new photo.
            ActionSheet.showSheet(this, this, null);
        }
    }

    private void luBanPress(String targetPath) {
        // The compressed copy goes into the first app-specific DCIM directory.
        File targetDir = ContextCompat.getExternalFilesDirs(mContext, Environment.DIRECTORY_DCIM)[0];
        String targetDirPath = targetDir.getAbsolutePath();
        // A path that could not be resolved stops here with a toast, and status is unchanged.
        if (StringUtil.isEmpty(targetPath) || StringUtil.isEmpty(targetDirPath)) {
            showToast("选择图片出错，请重新选择");
            return;
        }
        // ignoreBy(100): images of 100 KB or less are not compressed.
        Luban.with(mContext).load(targetPath).ignoreBy(100).setTargetDir(targetDirPath).setCompressListener(new OnCompressListener() {
            @Override
            public void onStart() {
                Log.i("TAG", "onStart:开始鲁班压缩 ");
            }

            @Override
            public void onSuccess(File file) {
                // Compression success is the only place status becomes 2. The button text depends
                // on whether the "reward_ad_show" preference equals "1".
                status = 2;
                pressFile = file;
                if ("1".equals(findByKey("reward_ad_show"))) {
                    takePhotoBtn.setText("看视频查看变换结果");
                } else {
                    takePhotoBtn.setText("查看变换结果");
                }

                // The preview shows the compressed file, the same one that will be uploaded.
                Picasso.get().load(pressFile).transform(new SquareCornerTransform(0.11f)).into(ivPicShow);
            }

            @Override
            public void onError(Throwable e) {
                // A failed compression keeps the previous status and pressFile.
                showToast("加载失败，请检查后重新选择");
            }
        }).launch();
    }

    /**
     * Pulses the view between 100% and 110% around its centre, 1 s each way, forever.
     */
    public void startScaleInAnim(View view) {
        scaleAnimation = new ScaleAnimation(1.0f, 1.1f, 1.0f, 1.1f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        scaleAnimation.setDuration(1000);
        scaleAnimation.setFillAfter(true);
        scaleAnimation.setRepeatMode(Animation.REVERSE);
        scaleAnimation.setRepeatCount(Animation.INFINITE);
        scaleAnimation.start();

        // The same animation object is attached to the view. onResume and onPause later restart or
        // cancel it through the field.
        view.startAnimation(scaleAnimation);
    }

}
