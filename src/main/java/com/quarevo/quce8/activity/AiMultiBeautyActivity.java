/*
 * Lets the user pick or photograph a picture, compresses it and shows a cropped, rounded preview,
 * then uploads it and opens a report built from the recognition answer. The status field ties the
 * two presses of the main button together: the first press leads through the permission check to
 * the picker sheet, and a successful compression sets status to 2. The next press then goes to
 * goReport instead. goReport fetches upload credentials, stores the compressed file, asks the
 * backend to recognise faces, and passes the cropped size and the JSON result to
 * AiMultiBeautyReportActivity.
 */
package com.quarevo.quce8.activity;

import android.Manifest;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.Log;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.widget.Button;
import android.widget.ImageView;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.guoqi.actionsheet.ActionSheet;
import com.quarevo.quce8.R;
import com.quarevo.quce8.api.ApiResponse;
import com.quarevo.quce8.custom.PopupPetalLackDialog;
import com.quarevo.quce8.util.CropTransformation;
import com.quarevo.quce8.util.FilePathNewUtil;
import com.quarevo.quce8.util.ImageUtil;
import com.quarevo.quce8.util.LoadDialogUtils;
import com.quarevo.quce8.util.OkHttpUtils;
import com.quarevo.quce8.util.RetrofitUtils;
import com.quarevo.quce8.util.RoundedCornersTransformation;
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
 * Also acts as the listener for ActionSheet, so the choice made on the sheet shown by
 * applyDynamicPermission comes back through onClick.
 */
public class AiMultiBeautyActivity extends BaseActivity implements ActionSheet.OnActionSheetSelected{

    private static final String TAG = "AiMultiBeautyActivity";

    private Button returnBtn;

    private Button reTestBtn;

    private Button takePhotoBtn;

    private ImageView ivPicShow;

    private Dialog mDialog;

    /**
     * Built once in startScaleInAnim and then restarted or cancelled by onResume and onPause.
     */
    private ScaleAnimation scaleAnimation = null;

    /**
     * Holds the camera output Uri between takePic and onActivityResult, because the camera result
     * intent is not read for it.
     */
    private Uri picUri = null;

    /**
     * Compression success is the only place that sets 2; the re-test button and failed report
     * answers put it back to 1.
     */
    private int status = 1;        //状态码  1-首次进入 2-已选择图片选择

    /**
     * The compressed image; goReport uploads it and the report bundle builds its Uri from this
     * field.
     */
    private File pressFile;

    /**
     * The defaults 620 by 400 already have the 1.55 ratio used for cropping; they are replaced
     * once a compressed image is measured.
     */
    private int picWidth = 620;      //图片宽度

    private int picHeight = 400;     //图片高度


    @Override
    protected void initView() {
        returnBtn = findViewById(R.id.btn_multi_beauty_return);
        returnBtn.setOnClickListener(view -> {
            finish();
        });

        reTestBtn = findViewById(R.id.reTestBtn);
        reTestBtn.setVisibility(View.INVISIBLE);
        // Resetting status before the permission check makes the check show the picker sheet
        // rather than upload the old file again.
        reTestBtn.setOnClickListener(view -> {
            status = 1;
            takePhotoBtn.setText("开 始 比 拼");
            reTestBtn.setVisibility(View.INVISIBLE);
            applyDynamicPermission();
        });

        ivPicShow = findViewById(R.id.ivPicShow);

        takePhotoBtn = findViewById(R.id.takePhotoBtn);
        // Starts the endless pulse on the main button as soon as the view is set up.
        startScaleInAnim(takePhotoBtn);
        takePhotoBtn.setOnClickListener(view -> {
            applyDynamicPermission();
        });
    }

    @Override
    protected void initData() {

    }

    @Override
    protected int initLayout() {
        return R.layout.activity_ai_multibeauty;
    }


    @Override
    public void onClick(int which) {
        // The values 100 and 200 are the item codes the action sheet reports: 100 opens the
        // gallery, 200 the camera. Any other value does nothing.
        switch (which){
            case 100:
                choosePic();
                break;
            case 200:
                takePic();
                break;
        }
    }

    private void choosePic() {
        // Request code 1 marks a gallery pick in onActivityResult.
        Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        startActivityForResult(intent, 1);
    }

    private void takePic() {
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // The camera writes straight into this file through EXTRA_OUTPUT, so no image data is
        // expected back in the result intent.
        File imgFile = ImageUtil.createImgFile(this, "multi_beauty");
        try {
            picUri = ImageUtil.getUriFromFile(this, imgFile);
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            intent.putExtra(MediaStore.EXTRA_OUTPUT, picUri);
            // Request code 2 marks a camera shot; if building the Uri or starting the camera
            // throws, only a toast is shown.
            startActivityForResult(intent, 2);
        }catch (Exception e){
            Log.i("TakePicInvokeErr", e.toString());
            showToast("打开相机失败");
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        Log.d("onActivityResultTag", requestCode + " " + resultCode);
        if(resultCode == RESULT_OK){
            if(requestCode == 1){
                // A gallery pick carries its Uri in the intent. Only this branch sets FIT_CENTER
                // on the preview.
                picUri = intent.getData();
                ivPicShow.setScaleType(ImageView.ScaleType.FIT_CENTER);
                luBanPress(FilePathNewUtil.getFileAbsolutePath(mContext, picUri));

            } else if (requestCode == 2){
                // Reuses the Uri saved in takePic. A cancelled or failed result skips both
                // branches and leaves the earlier state as it was.
                luBanPress(FilePathNewUtil.getFileAbsolutePath(mContext, picUri));
            } else {
                Log.d("onActivityResultOther", "other invoke");
            }
        }
    }

    /**
     * Camera, read and write storage must all be granted before anything proceeds. Status then
     * chooses between the picker sheet and the upload.
     */
    private void applyDynamicPermission() {
        // Below Lollipop the method does nothing at all, so the button has no effect there.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            int cameraPermission = ContextCompat.checkSelfPermission(this,
                    Manifest.permission.CAMERA);

            int readPermission = ContextCompat.checkSelfPermission(this,
                    Manifest.permission.READ_EXTERNAL_STORAGE);

            int writePermission = ContextCompat.checkSelfPermission(this,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE);

            if(cameraPermission == PackageManager.PERMISSION_GRANTED
                    && readPermission == PackageManager.PERMISSION_GRANTED
                    && writePermission == PackageManager.PERMISSION_GRANTED){
                if(status == 1){
                    ActionSheet.showSheet(this,this, null);

                } else {
                    goReport(pressFile);
                }
            } else {
                // Request code 1 here is not checked again; onRequestPermissionsResult treats any
                // permission answer the same way.
                ActivityCompat.requestPermissions(this,
                        new String[]{Manifest.permission.CAMERA,
                                Manifest.permission.READ_EXTERNAL_STORAGE,
                                Manifest.permission.WRITE_EXTERNAL_STORAGE},1);
            }
        }
    }


    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Starts true, so an empty answer with no permissions still shows the sheet.
        boolean overall = true;
        for (int i = 0; i < permissions.length; i++) {
            Log.i("HomeFragment", "申请的权限为：" + permissions[i] + ",申请结果：" + grantResults[i]);
            if (grantResults[i] == PackageManager.PERMISSION_DENIED) {
                // Every denied permission other than the camera is labelled as the album, which
                // covers both storage permissions.
                String permission = Manifest.permission.CAMERA.equals(permissions[i]) ? "相机" : "相册";
                showToast("请授予访问 " + permission + " 权限");

                // Opens the app's system settings page once for each denied permission, so the
                // user can grant it by hand.
                Intent intent = new Intent(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                intent.setData(Uri.fromParts("package", getPackageName(), null));
                startActivity(intent);
                overall = false;
            }
        }
        // When every permission is granted the picker sheet is shown whatever status is, even if a
        // compressed image is already waiting.
        if(overall){
            ActionSheet.showSheet(this,this, null);
        }
    }


    public void goReport(File file) {
        // Without a login the user is sent to LoginActivity and nothing is uploaded; status stays
        // as it was.
        if (!UserUtils.isLogin()) {
            Intent intent = new Intent(mContext, LoginActivity.class);
            mContext.startActivity(intent);
        } else {
            // Closes any loading dialog still open before a new one replaces the field, so earlier
            // dialogs are not left on screen.
            LoadDialogUtils.closeDialog(mDialog);
            mDialog = LoadDialogUtils.createLoadingDialog(this, "AI识别中...");
            // The signature request is asynchronous. Inside its success callback the upload and
            // the recognition call run synchronously one after another, so recognition starts only
            // once the upload has returned.
            OkHttpUtils.builder()
                    .url(RetrofitUtils.getBaseUrl() + "/file/signature")
                    .addParam("platform", "android")
                    .get()
                    .async(new OkHttpUtils.ICallBack() {
                        @Override
                        public void onSuccessful(Call call, String responseBody) {
                            ApiResponse signResponse = new Gson().fromJson(responseBody, ApiResponse.class);
                            JsonObject jsonObject = signResponse.getData();
                            // An error answer carries no data: the message is shown and status
                            // stays 2.
                            if (jsonObject == null) {
                                LoadDialogUtils.closeDialog(mDialog);
                                showToastSync(signResponse.getMsg());
                                return;
                            }

                            // 上传文件名称 格式：multi_beauty_uuid.jpg
                            String fileName = "multi_beauty_" + UUID.randomUUID().toString().replace("-", "") + ".jpg";
                            // The name is "multi_beauty_" followed by the UUID with its dashes
                            // removed (32 hex characters) and ".jpg". The signature JSON goes with
                            // the file, and the result is the HTTP status code.
                            int uploadStatus = OkHttpUtils.builder()
                                    .url(RetrofitUtils.getFileStoreUrl())
                                    .postFile(fileName, file, jsonObject)
                                    .syncFile();
                            Log.d("uploadStatus", "" + uploadStatus);

                            // The public URL joins the file store base, "/", the signature's dir
                            // and the file name with nothing between the last two. For example,
                            // dir "img/" gives base + "/img/multi_beauty_….jpg", so dir must end
                            // with its own separator.
                            if(uploadStatus == 200){
                                // 拼接线上文件路径
                                String picUrl = RetrofitUtils.getFileStoreUrl() + "/" + jsonObject.get("dir").getAsString() + fileName;

                                // 后台服务API接口
                                String responseStr = OkHttpUtils.builder()
                                        .url(RetrofitUtils.getBaseUrl() + "/quce/test/ai/multi/face/recognition")
                                        .addParam("picUrl", picUrl)
                                        .get()
                                        .sync();

                                // The recognition answer decides the next screen: code 1 with data
                                // opens the report, 4301 shows the petal-lack popup, and any other
                                // code resets the page.
                                ApiResponse apiResponse = new Gson().fromJson(responseStr, ApiResponse.class);

                                LoadDialogUtils.closeDialog(mDialog);
                                if(apiResponse.getCode() == 1 && apiResponse.getData() != null){
                                    JsonObject data = apiResponse.getData();
                                    Bundle bundle = new Bundle();
                                    // Uses the pressFile field rather than the file parameter;
                                    // both are the same file when goReport is called from
                                    // applyDynamicPermission.
                                    bundle.putString("picUri", ImageUtil.getUriFromFile(mContext, pressFile).toString());
                                    bundle.putInt("picWidth", picWidth);
                                    bundle.putInt("picHeight", picHeight);
                                    bundle.putString("recognizeResult", new Gson().toJson(data));
                                    navigateToWithBundle(AiMultiBeautyReportActivity.class, bundle);
                                }else if(apiResponse.getCode() == 4301){
                                    status = 1;
                                    // 花瓣不足  弹窗
                                    runOnUiThread(() -> {
                                        takePhotoBtn.setText("选择图片/拍照");
                                        new XPopup.Builder(mContext)
                                                .asCustom(new PopupPetalLackDialog(mContext))
                                                .show();
                                    });

                                } else {
                                    // Resetting to 1 makes the next press open the picker sheet
                                    // again instead of uploading once more.
                                    status = 1;
                                    runOnUiThread(() -> {
                                        takePhotoBtn.setText("开 始 比 拼");
                                        takePhotoBtn.setTextSize(16);
                                        reTestBtn.setVisibility(View.INVISIBLE);
                                    });
                                    showToastSync(apiResponse.getMsg());
                                }
                            } else {
                                // A non-200 upload status gets the same reset as a failed
                                // recognition, plus a network toast.
                                LoadDialogUtils.closeDialog(mDialog);
                                status = 1;
                                runOnUiThread(() -> {
                                    takePhotoBtn.setText("开 始 比 拼");
                                    takePhotoBtn.setTextSize(16);
                                    reTestBtn.setVisibility(View.INVISIBLE);
                                });
                                showToastSync("网络异常，请重新上传");
                            }
                        }

                        @Override
                        public void onFailure(Call call, String errMsg) {
                            // A network failure on the signature request keeps status at 2, so the
                            // next press retries the upload of the same compressed file.
                            LoadDialogUtils.closeDialog(mDialog);
                            showToastSync("网络异常，请重试");
                        }
                    });
        }
    }

    private void luBanPress(String imgPathStr) {

        // Compressed output goes to the first app-specific external DCIM folder.
        File[] files = ContextCompat.getExternalFilesDirs(mContext, Environment.DIRECTORY_DCIM);
        String targetDir = files[0].getAbsolutePath();

        // ignoreBy 文件大小小于100kb
        if(!StringUtil.isEmpty(imgPathStr) && !StringUtil.isEmpty(targetDir)){
            // Compression runs only when both the source path and the target folder are non-empty;
            // otherwise the user is asked to pick again.
            Luban.with(mContext)
                    .load(imgPathStr)                                   //传人要压缩的图片
                    .ignoreBy(100)
                    .setTargetDir(targetDir)
                    .setCompressListener(new OnCompressListener() {
                        @Override
                        public void onStart() {
                            // 压缩开始前调用
                            Log.i("TAG", "onStart:开始鲁班压缩 ");
                        }

                        @Override
                        public void onSuccess(File file) {
                            // From here on the main button means view the report, and goReport
                            // uses the file stored next.
                            status = 2;

                            reTestBtn.setVisibility(View.VISIBLE);

                            pressFile = file;

                            // The reward_ad_show setting only changes the button label and its
                            // text size.
                            if("1".equals(findByKey("reward_ad_show"))){
                                takePhotoBtn.setText("看视频获取比拼报告");
                                takePhotoBtn.setTextSize(12);
                            } else {
                                takePhotoBtn.setText("查看比拼报告");
                                takePhotoBtn.setTextSize(15);
                            }

                            //获取图片宽高
                            BitmapFactory.Options options = new BitmapFactory.Options();
                            // Decoding bounds only fills outWidth and outHeight without loading
                            // the pixels.
                            options.inJustDecodeBounds = true;
                            BitmapFactory.decodeFile(pressFile.getAbsolutePath(), options);
                            picWidth = options.outWidth;
                            picHeight = options.outHeight;
                            // Crops to a 1.55 width-to-height ratio. For 4000×2000 the ratio 2.0
                            // is above 1.55, so width becomes 2000×1.55 = 3100. For 3000×4000 the
                            // height becomes 3000/1.55 = 1935.48, truncated by intValue to 1935.
                            Double resX = 0.00;
                            Double resY = 0.00;
                            // 按 1.55 的宽高比裁剪
                            if(((double) picWidth / picHeight) > 1.55){
                                resY = picHeight * 1.55;
                                picWidth = new Double(resY).intValue();
                            } else {
                                resX = picWidth / 1.55;
                                picHeight = new Double(resX).intValue();
                            }
                            // Applies CropTransformation with the computed size, then rounds all
                            // four corners with radius 28 and no margin before showing the
                            // preview.
                            Picasso.get().load(pressFile)
                                    .transform(new CropTransformation(picWidth, picHeight))
                                    .transform(new RoundedCornersTransformation(28, 0, RoundedCornersTransformation.CornerType.ALL))
                                    .into(ivPicShow);
                        }

                        // On a compression error the status, button and pressFile stay as they
                        // were before this attempt.
                        @Override
                        public void onError(Throwable e) {
                            // 压缩过程出现问题时调用
                            showToast("加载失败，请检查后重新选择");
                        }
                    }).launch();
        } else {
            // Reached when the path helper returns an empty path or the DCIM folder path is empty.
            showToast("选择图片出错，请重新选择");
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Restarts the pulse that onPause cancelled.
        if(scaleAnimation != null){
            scaleAnimation.start();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Cancels the pulse while the page is not visible.
        if(scaleAnimation != null){
            scaleAnimation.cancel();
        }
    }

    public void startScaleInAnim(View view) {
        // Scales from 100% to 110% around the view's own centre.
        scaleAnimation = new ScaleAnimation(1.0f, 1.1f, 1.0f, 1.1f,
                Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        // Each pass lasts one second. REVERSE makes the button grow and then shrink, and INFINITE
        // repeats this until it is cancelled.
        scaleAnimation.setDuration(1000);
        scaleAnimation.setFillAfter(true);
        scaleAnimation.setRepeatMode(Animation.REVERSE);
        scaleAnimation.setRepeatCount(Animation.INFINITE);
        scaleAnimation.start();
        // Attaching the animation to the view is what makes it play; start alone only resets its
        // start time.
        view.startAnimation(scaleAnimation);
    }

}
