/*
 * Lets the user pick or photograph a picture, compresses it, uploads it and asks the server for a
 * portrait in a chosen style. One button drives a two-step cycle held in status. With status 1 it
 * opens an action sheet whose choice starts the gallery or camera, and the result is compressed by
 * luBanPress, which sets status 2 and stores pressFile. With status 2 the same button reads the
 * checked style and runs goReport, which signs and uploads the file, requests generation and opens
 * AiPortraitReportActivity. Its failure branches put status back to 1.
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
import androidx.core.content.FileProvider;

import com.google.gson.Gson;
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
import com.quarevo.quce8.util.SquareCornerTransform;
import com.quarevo.quce8.util.StringUtil;
import com.quarevo.quce8.util.UserUtils;
import com.lxj.xpopup.XPopup;
import com.squareup.picasso.Picasso;

import java.io.File;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import okhttp3.Call;

import top.zibin.luban.Luban;
import top.zibin.luban.OnCompressListener;

public class AiPortraitActivity extends BaseActivity implements ActionSheet.OnActionSheetSelected {

    private final static String TAG = AiPortraitActivity.class.getSimpleName();

    private Button returnBtn;

    private ImageView ivPicShow;

    /**
     * Kept as a field so onResume and onPause can restart and cancel the pulse built in
     * startScaleInAnim.
     */
    private ScaleAnimation scaleAnimation = null;

    /**
     * Carries the image Uri across the camera round trip: takePic stores the output Uri here and
     * the capture result is read back only through this field.
     */
    private Uri picUri = null;

    /**
     * The compressed image from luBanPress; goReport uploads it when the button is pressed while
     * status is 2.
     */
    private File pressFile;

    private Dialog mDialog;

    /**
     * 1 means no compressed picture is ready and the button opens the source picker; 2 means
     * pressFile is ready and the button starts generation. luBanPress sets 2, and the failing
     * generation branches set 1 again.
     */
    private int status = 1;

    private Button takePhotoBtn;

    private RadioGroup portraitRadioGroup;

    /**
     * Style key sent as "type" with the generation request, set from the checked radio button just
     * before goReport runs.
     */
    private String portraitType;

    @Override
    protected int initLayout() {
        return R.layout.activity_ai_portrait;
    }

    @Override
    protected void initView() {
        returnBtn = findViewById(R.id.btn_portrait_return);
        returnBtn.setOnClickListener(v -> {
            this.finish();
        });
        ivPicShow = findViewById(R.id.ivPicShow);
        portraitRadioGroup = findViewById(R.id.portraitRadioGroup);
        takePhotoBtn = findViewById(R.id.takePhotoBtn);
        startScaleInAnim(takePhotoBtn);
        takePhotoBtn.setOnClickListener(v -> {
            // Every press checks permissions first; what the press then does depends on status.
            applyDynamicPermission();
        });
    }

    @Override
    protected void initData() {

    }

    @Override
    public void onResume() {
        super.onResume();
        if (scaleAnimation != null){
            scaleAnimation.start();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if (scaleAnimation != null){
            scaleAnimation.cancel();
        }
    }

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
        Intent intent = new Intent(Intent.ACTION_PICK, android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        // Request code 1 marks a gallery pick in onActivityResult.
        startActivityForResult(intent, 1);
    }


    private void takePic() {
        Intent takePicIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        File photo = ImageUtil.createImgFile(this, "portrait");
        try {
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
                picUri = Uri.fromFile(photo);
            } else {
                picUri = FileProvider.getUriForFile(this, "com.quarevo.quce8.fileprovider", photo);
            }
            //将URI加到拍照Intent的extra中
            takePicIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            takePicIntent.putExtra(MediaStore.EXTRA_OUTPUT, picUri);
            // Request code 2 marks a capture; with EXTRA_OUTPUT set, the picture is written to
            // picUri, so the result handler reads picUri rather than the returned Intent.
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
        // Cancelled results are ignored, so status and the preview stay as they were.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case 1:
                    picUri = data.getData();
                    ivPicShow.setScaleType(ImageView.ScaleType.FIT_CENTER);
                    // Both sources resolve the Uri to a file path and hand it to luBanPress, which
                    // rejects an empty path with a toast.
                    luBanPress(FilePathNewUtil.getFileAbsolutePath(mContext, picUri));
                    break;
                case 2:
                    luBanPress(FilePathNewUtil.getFileAbsolutePath(mContext, picUri));
                    break;
                default:
                    Log.d("onActivityResultOther", "other invoke");
                    break;
            }
        }
    }


    /**
     * 跳转到处理页
     */
    public void goReport(File file) {
        // Without a login the user is sent to LoginActivity and nothing is uploaded; status stays
        // 2, so the next press retries with the same file.
        if (!UserUtils.isLogin()) {
            Intent intent = new Intent(mContext, LoginActivity.class);
            mContext.startActivity(intent);
            return;
        }

        // Closing any earlier dialog first keeps mDialog pointing at the only open loading dialog.
        LoadDialogUtils.closeDialog(mDialog);
        mDialog = LoadDialogUtils.createLoadingDialog(this, "AI识别中...");

        OkHttpUtils.builder().url(RetrofitUtils.getBaseUrl() + "/file/signature").addParam("platform", "android").get().async(new OkHttpUtils.ICallBack() {
            @Override
            public void onSuccessful(Call call, String result) {
                Gson gson = new Gson();
                ApiResponse apiResponse = gson.fromJson(result, ApiResponse.class);

                JsonObject jsonObject = apiResponse.getData();
                // An error answer carries no data: the message is shown and status stays 2.
                if (jsonObject == null) {
                    LoadDialogUtils.closeDialog(mDialog);
                    showToastSync(apiResponse.getMsg());
                    return;
                }
                //上传文件
                String targetFileName = "portrait_" + UUID.randomUUID().toString().replace("-", "") + ".jpg";
                // The upload and the generation request below run as blocking calls one after the
                // other inside this callback, and the upload is judged only by its HTTP status
                // code.
                int statusCode = OkHttpUtils.builder().url(RetrofitUtils.getFileStoreUrl()).postFile(targetFileName, file, jsonObject).syncFile();

                Log.d("uploadStatus", statusCode + "");

                //上传成功
                if (statusCode == 200) {
                    // The address is built by plain concatenation, so "dir" must already end with
                    // a slash: with dir "img/" and name "portrait_ab.jpg" the URL is the file
                    // store URL + "/img/portrait_ab.jpg".
                    String ossUrl = RetrofitUtils.getFileStoreUrl() + "/" + jsonObject.get("dir").getAsString() + targetFileName;
                    Map map = new HashMap();
                    map.put("ossUrl", ossUrl);
                    map.put("type", portraitType);
                    // The body is a JSON object with the keys ossUrl (the uploaded image) and type
                    // (the chosen style key).
                    String generateResult = OkHttpUtils.builder().url(RetrofitUtils.getBaseUrl() + "/quce/test/ai/human/style/generate/v2").post(new Gson().toJson(map)).sync();
                    ApiResponse lastApiResponse = new Gson().fromJson(generateResult, ApiResponse.class);
                    LoadDialogUtils.closeDialog(mDialog);
                    //1为请求成功
                    if (lastApiResponse.getCode() == 1 && lastApiResponse.getData() != null) {
                        JsonObject dataInner = lastApiResponse.getData();

                        String resultUrl = dataInner.get("imageUrl").getAsString();
                        Bundle bundle = new Bundle();
                        bundle.putString("resultUrl", resultUrl);
                        bundle.putString("originUrl", ossUrl);
                        navigateToWithBundle(AiPortraitReportActivity.class, bundle);
                    }else if (lastApiResponse.getCode() == 4301){
                        status = 1;
                        runOnUiThread(() -> {
                            takePhotoBtn.setText("选择图片/拍照");
                            new XPopup.Builder(mContext).asCustom(new PopupPetalLackDialog(mContext)).show();
                        });
                    }else {
                        status = 1;
                        runOnUiThread(() -> {
                            takePhotoBtn.setText("选择图片/拍照");
                        });
                        showToastSync(lastApiResponse.getMsg());
                    }
                } else {
                    LoadDialogUtils.closeDialog(mDialog);
                    status = 1;
                    runOnUiThread(() -> {
                        takePhotoBtn.setText("选择图片/拍照");
                    });
                    showToastSync("网络异常");
                }
            }

            @Override
            public void onFailure(Call call, String result) {
                // A failed signature request only closes the dialog and shows a toast; status is
                // left at 2, so the next press retries with the same pressFile.
                LoadDialogUtils.closeDialog(mDialog);
                showToastSync("网络异常，请重试");
            }
        });
    }


    /**
     * 申请相机和存储的动态权限
     */
    private void applyDynamicPermission() {
        // The whole flow runs only on Lollipop and later.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            int cameraPermission = ContextCompat.checkSelfPermission(this, android.Manifest.permission.CAMERA);
            int readExternalPermission = ContextCompat.checkSelfPermission(this, android.Manifest.permission.READ_EXTERNAL_STORAGE);
            int writeExternalPermission = ContextCompat.checkSelfPermission(this, android.Manifest.permission.WRITE_EXTERNAL_STORAGE);

            // All three permissions must be granted; if any one is missing, all three are
            // requested together with request code 1.
            if (cameraPermission == PackageManager.PERMISSION_GRANTED && readExternalPermission == PackageManager.PERMISSION_GRANTED && writeExternalPermission == PackageManager.PERMISSION_GRANTED) {
                if (status == 1){
                    ActionSheet.showSheet(this, this, null);
                }else {
                    // getCheckedRadioButtonId returns -1 when nothing is checked, and
                    // findViewById(-1) finds no view, which the null check below catches.
                    RadioButton radioButton  = findViewById(portraitRadioGroup.getCheckedRadioButtonId());

                    if(radioButton == null){
                        LoadDialogUtils.closeDialog(mDialog);
                        showToast("请选择生成类型");
                        return;
                    }
                    // Maps the checked button's label to a style key; a label matching none of the
                    // five falls back to "artstyle".
                    String type = radioButton.getText().toString();
                    if("日漫".equals(type)){
                        portraitType="anime";
                    }else if ("3D".equals(type)){
                        portraitType="3d";
                    }else if ("手绘".equals(type)){
                        portraitType="handdrawn";
                    }else if ("铅笔".equals(type)){
                        portraitType="sketch";
                    }else if ("素描".equals(type)){
                        portraitType="sumiao";
                    }else {
                        portraitType="artstyle";
                    }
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
        // Any denied permission other than CAMERA is reported as the album.
        boolean isGranted = true;
        // permissions and grantResults are parallel arrays. Each denied entry shows a toast and
        // opens this app's system settings page, and the sheet appears only if every entry was
        // granted.
        for (int i = 0; i < permissions.length; i++) {
            Log.i("HomeFragment", "申请的权限为：" + permissions[i] + ",申请结果：" + grantResults[i]);
            if (grantResults[i] == PackageManager.PERMISSION_DENIED) {
                isGranted = false;
                String noPermission = "相册";
                if (android.Manifest.permission.CAMERA.equals(permissions[i])) {
                    noPermission = "相机";
                }
                showToast("请授予访问 " + noPermission + " 权限");
                //跳转到系统设置权限页面
                Intent permissionIntent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                permissionIntent.setData(Uri.fromParts("package", getPackageName(), null));
                startActivity(permissionIntent);
            }
        }
        //权限允许了
        if (isGranted) {
            ActionSheet.showSheet(this, this, null);
        }
    }

    private void luBanPress(String targetPath) {
        // Output goes to the first app-specific DCIM directory on external storage; index 0 is the
        // primary volume.
        File targetDir = ContextCompat.getExternalFilesDirs(mContext, Environment.DIRECTORY_DCIM)[0];
        String targetDirPath = targetDir.getAbsolutePath();
        if (StringUtil.isEmpty(targetPath) || StringUtil.isEmpty(targetDirPath)) {
            showToast("选择图片出错，请重新选择");
            return;
        }
        // ignoreBy(100) leaves images of 100 KB or less uncompressed; either way the resulting
        // file arrives in onSuccess.
        Luban.with(mContext).load(targetPath).ignoreBy(100).setTargetDir(targetDirPath).setCompressListener(new OnCompressListener() {
            @Override
            public void onStart() {
                Log.i("TAG", "onStart:开始鲁班压缩 ");
            }

            @Override
            public void onSuccess(File file) {
                // Moving to status 2 turns the next button press into a generation request with
                // this file.
                status = 2;
                pressFile = file;
                // The button label depends on whether the value found for "reward_ad_show" is
                // exactly "1".
                if ("1".equals(findByKey("reward_ad_show"))) {
                    takePhotoBtn.setText("看视频获取头像");
                }else {
                    takePhotoBtn.setText("获取头像");
                }

                Picasso.get().load(pressFile).transform(new SquareCornerTransform(0.11f)).into(ivPicShow);
            }

            @Override
            public void onError(Throwable e) {
                showToast("加载失败，请检查后重新选择");
            }
        }).launch();
    }


    public void startScaleInAnim(View view) {
        // Scales from 100% to 110% around the view's centre. With reverse mode and infinite
        // repeats, one grow-and-shrink cycle takes 2000 ms.
        scaleAnimation = new ScaleAnimation(1.0f, 1.1f, 1.0f, 1.1f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        scaleAnimation.setDuration(1000);
        scaleAnimation.setFillAfter(true);
        scaleAnimation.setRepeatMode(Animation.REVERSE);
        scaleAnimation.setRepeatCount(Animation.INFINITE);
        scaleAnimation.start();

        view.startAnimation(scaleAnimation);
    }

}
