/*
 * Lets the signed-in user edit their profile (nickname, brief and portrait) and log out. A
 * portrait comes from the gallery or the camera after a permission check, is compressed by Luban
 * into pressFile, and is previewed in headImg. On submit, a set pressFile sends control through
 * updatePortrait, which fetches an upload signature. uploadFile then posts a multipart form to the
 * file store, records picUrl and calls updateUser. Without a new picture, submit goes straight to
 * updateUser, which sends the form and, on success, copies the new values into the cached user
 * info and closes the screen. The loading dialog in mDialog is opened only on the portrait path
 * and closed at each point where that chain ends.
 */
package com.quarevo.quce8.activity;

import android.Manifest;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;
import android.provider.Settings;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;

import com.google.gson.JsonObject;
import com.guoqi.actionsheet.ActionSheet;
import com.quarevo.quce8.R;
import com.quarevo.quce8.api.ApiException;
import com.quarevo.quce8.custom.NickNameUpdateDialog;
import com.quarevo.quce8.entity.UserInfoBean;
import com.quarevo.quce8.form.UserInfoForm;
import com.quarevo.quce8.http.HttpResult;
import com.quarevo.quce8.http.HttpResultSubscriber;
import com.quarevo.quce8.util.FilePathNewUtil;
import com.quarevo.quce8.util.ImageUtil;
import com.quarevo.quce8.util.LoadDialogUtils;
import com.quarevo.quce8.util.PrefUtils;
import com.quarevo.quce8.util.RetrofitUtils;
import com.quarevo.quce8.util.StringUtil;
import com.quarevo.quce8.util.UserUtils;
import com.quarevo.quce8.view.CircleTransform;
import com.lxj.xpopup.XPopup;
import com.lxj.xpopup.interfaces.OnConfirmListener;
import com.squareup.picasso.Picasso;

import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.util.UUID;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;
import okhttp3.ResponseBody;

import top.zibin.luban.Luban;
import top.zibin.luban.OnCompressListener;

/**
 * 用户信息修改
 */

public class MyUserUpdateActivity extends BaseTitleActivity implements ActionSheet.OnActionSheetSelected, NickNameUpdateDialog.ConfirmCallback {

    private EditText briefTxt;
    private TextView briefLen;
    private LinearLayout updateHeadBtn;
    private ImageView headImg;
    private TextView tv_logout;
    private TextView nicknameTxt, uniqueCodeTxt;
    /**
     * Uri of the picked or captured image. For the camera it is set before launch, so
     * onActivityResult reads the photo location from this field instead of from the result intent.
     */
    private Uri picUri = null;
    /**
     * Public URL of the uploaded portrait. It stays empty until an upload succeeds, and both
     * updateUser and its success handler use a head URL only when this is non-empty.
     */
    private String picUrl = "";
    /**
     * Compressed portrait ready to upload. A non-null value is what makes the submit button take
     * the upload path.
     */
    private File pressFile;//压缩图片
    /**
     * Loading dialog shown while the portrait signature, upload and profile update run.
     */
    private Dialog mDialog;//加载中对话框
    private TextView submitBtn;
    private RelativeLayout nicknameBtn;

    /**
     * Returns the same layout resource as initLayout.
     */
    @Override
    public int getContentViewResId() {
        return R.layout.activity_my_update;
    }

    @Override
    protected int initLayout() {
        return R.layout.activity_my_update;
    }


    @Override
    protected void initView() {
        tv_logout = findViewById(R.id.tv_logout);
        // Logout runs only after the user confirms in the popup; dismissing it does nothing.
        tv_logout.setOnClickListener(v ->
                new XPopup.Builder(mContext)
                        .asConfirm("提示", "确认退出账户吗", new OnConfirmListener() {
                            @Override
                            public void onConfirm() {
                                logout();
                            }
                        })
                        .show());
        nicknameTxt = findViewById(R.id.nicknameTxt);
        uniqueCodeTxt = findViewById(R.id.uniqueCodeTxt);
        briefTxt = findViewById(R.id.briefTxt);
        briefLen = findViewById(R.id.briefLen);
        //修改字数改变监听器
        briefTxt.addTextChangedListener(new EditChangedListener());
        updateHeadBtn = findViewById(R.id.updateHeadBtn);
        headImg = findViewById(R.id.headImg);
        // Tapping the portrait checks permissions first; the picture source sheet opens only once
        // they are granted.
        headImg.setOnClickListener(v -> applyDynamicPermission());
        submitBtn = findViewById(R.id.submitBtn);
        // A pending compressed picture must be uploaded before the profile update so that its URL
        // can go into the form; otherwise only the text fields are sent.
        submitBtn.setOnClickListener(v -> {
            if (pressFile != null) {
                updatePortrait();
            } else {
                updateUser();
            }
        });
    }

    @Override
    protected void initData() {
        // Fills the screen from the cached user info. An empty head URL keeps the layout's default
        // image, and an empty brief leaves the edit box blank.
        UserInfoBean userInfo = UserUtils.getUserInfo();
        if (!StringUtil.isEmpty(userInfo.getHeadUrl())) {
            Picasso.get().load(userInfo.getHeadUrl()).transform(new CircleTransform()).into(headImg);
        }
        nicknameTxt.setText(userInfo.getNickName());
        uniqueCodeTxt.setText(userInfo.getUniqueId());
        if (!StringUtil.isEmpty(userInfo.getBrief())) {
            briefTxt.setText(userInfo.getBrief());
        }
        setTitle("编辑资料");
        nicknameBtn = findViewById(R.id.nicknameBtn);
        // The dialog is seeded with the current label text; a confirmed name comes back through
        // onClick(String).
        nicknameBtn.setOnClickListener(v -> new XPopup.Builder(mContext)
                .asCustom(new NickNameUpdateDialog(mContext, nicknameTxt.getText().toString()))
                .show());
    }



    /**
     * On success, removes the cached user info and token preferences and then finishes. A
     * non-success result or a request failure only shows a toast and leaves the local session in
     * place.
     */
    final void logout() {
        RetrofitUtils.getApiService().logout().subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .as(this.bindRxLifecycle())
                .subscribe(new HttpResultSubscriber<HttpResult<String>>() {
                    @Override
                    public void onSuccess(HttpResult<String> result) {
                        if (result.isSuccess()) {
                            PrefUtils.remove(mContext, "pref_user_info");
                            PrefUtils.remove(mContext, "pref_token");
                            showToast("退出成功");
                            finish();
                        } else {
                            showToast("网络开小差了");
                        }
                    }

                    @Override
                    public void onFailure(ApiException e) {
                        showToast("网络开小差了");
                    }
                });
    }

    /**
     * 从相册中选择或是拍照结果选择监听
     * 100 为相册 ；200 为拍照
     *
     * @param which
     */

    @Override
    public void onClick(int which) {
        // Any value other than 100 or 200 is ignored.
        if (which == 100) {
            choosePic();
        } else if (which == 200) {
            takePic();
        }
    }

    private void choosePic() {
        Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        // Request code 1 pairs with the gallery branch in onActivityResult.
        startActivityForResult(intent, 1);
    }

    private void takePic() {
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // Creates the file the camera app writes the photo into.
        File temp = ImageUtil.createImgFile(MyUserUpdateActivity.this, "age");
        try {
            // Below Android N a file Uri is passed directly. From N on, exposing a file Uri to
            // another app throws FileUriExposedException, so a FileProvider content Uri is used,
            // and its authority must match the provider declared for the app.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
                picUri = Uri.fromFile(temp);
            } else {
                picUri = FileProvider.getUriForFile(
                        MyUserUpdateActivity.this, "com.quarevo.quce8.fileprovider", temp);
            }
            // Grants the receiving camera app read access to picUri.
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            intent.putExtra(MediaStore.EXTRA_OUTPUT, picUri);
            startActivityForResult(intent, 2);
        } catch (Exception e) {
            // An exception here, for example a path FileProvider cannot map, is only logged, and
            // the camera is not launched.
            Log.i("TakePicInvokeErr", e.toString());
        }
    }

    /**
     * 获取选择的图片URI
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Log.d("onActivityResultTag", requestCode + " " + resultCode);
        // Cancelled or failed results are ignored, so any earlier pressFile stays pending.
        if (resultCode == RESULT_OK) {
            if (requestCode == 1) {
                // The gallery returns the chosen image's Uri in the result intent.
                picUri = data.getData();
                headImg.setScaleType(ImageView.ScaleType.FIT_CENTER);
                luBanPress(FilePathNewUtil.getFileAbsolutePath(mContext, picUri));
            } else if (requestCode == 2) {
                // The camera result is read from picUri, which takePic set before launching.
                luBanPress(FilePathNewUtil.getFileAbsolutePath(mContext, picUri));
            } else {
                Log.d("onActivityResultOther", "other invoke");
            }
        }
    }

    /**
     * SDK版本大于21时申请相机及存储权限
     */


    private void applyDynamicPermission() {
        // Permissions are checked only when the SDK level is above 21; on 21 and below the sheet
        // opens directly.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP) {
            int cameraPermission = ContextCompat.checkSelfPermission(MyUserUpdateActivity.this, Manifest.permission.CAMERA);
            int readStoragePermission = ContextCompat.checkSelfPermission(MyUserUpdateActivity.this, Manifest.permission.READ_EXTERNAL_STORAGE);
            int writeStoragePermission = ContextCompat.checkSelfPermission(MyUserUpdateActivity.this, Manifest.permission.WRITE_EXTERNAL_STORAGE);
            if (cameraPermission != PackageManager.PERMISSION_GRANTED
                    || readStoragePermission != PackageManager.PERMISSION_GRANTED
                    || writeStoragePermission != PackageManager.PERMISSION_GRANTED) {
                // If any of the three permissions is missing, all three are requested together.
                // The sheet is then opened from onRequestPermissionsResult, not here.
                ActivityCompat.requestPermissions(MyUserUpdateActivity.this, new String[]{Manifest.permission.CAMERA,
                                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE},
                        1);
            } else {
                //进入到这里说明已经授权成功
                ActionSheet.showSheet(MyUserUpdateActivity.this, MyUserUpdateActivity.this, null);
            }
        } else {
            ActionSheet.showSheet(MyUserUpdateActivity.this, MyUserUpdateActivity.this, null);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Each denied permission gets a toast (camera, or album for either storage permission) and
        // opens this app's settings page. The sheet opens only if nothing was denied. For example,
        // camera granted and both storage permissions denied gives two toasts, two settings
        // launches and no sheet. An empty result array skips the loop and shows the sheet.
        boolean allHasPermission = true;
        for (int i = 0; i < permissions.length; i++) {
            if (grantResults[i] == PackageManager.PERMISSION_DENIED) {
                allHasPermission = false;
                String info = Manifest.permission.CAMERA.equals(permissions[i]) ? "相机" : "相册";
                showToast("请授予访问 " + info + " 权限");
                Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                Uri uri = Uri.fromParts("package", getPackageName(), null);
                intent.setData(uri);
                startActivity(intent);
            }
        }
        if (allHasPermission) {
            ActionSheet.showSheet(MyUserUpdateActivity.this, MyUserUpdateActivity.this, null);
        }
    }


    //鲁班压缩
    private void luBanPress(String path) {
        //文件缓存目录
        String targetDir = ContextCompat.getExternalFilesDirs(mContext, Environment.DIRECTORY_DCIM)[0].getAbsolutePath();
        // An unresolved image path or a missing DCIM directory stops here with a toast, so nothing
        // is compressed and pressFile is unchanged.
        if (StringUtil.isEmpty(path) || StringUtil.isEmpty(targetDir)) {
            showToast("选择图片出错，请重新选择");
            return;
        }
        Luban.with(mContext)
                .load(path) //文件路径 Uri 流都可以
                .ignoreBy(100)  //小于100k不压缩
                .setTargetDir(targetDir)  //设置缓存目录
                .setCompressListener(new OnCompressListener() {
                    @Override
                    public void onStart() {

                        Log.i("TAG", "onStart:开始鲁班压缩 ");

                    }

                    @Override
                    public void onSuccess(File file) {
                        // pressFile is set only here, so a failed compression leaves any earlier
                        // choice in place, and submit keeps the path it had before.
                        pressFile = file;
                        Picasso.get().load(pressFile).transform(new CircleTransform()).into(headImg);
                    }

                    @Override
                    public void onError(Throwable e) {
                        Log.e("TAG", "onError: 鲁班压缩出错");
                        showToast("加载失败，请检查后重新选择");
                    }
                }).launch();
    }


    /**
     * 获取文件签名
     */
    private void updatePortrait() {
        // Closes any dialog still open from an earlier attempt before creating a new one, so
        // repeated submits do not stack dialogs.
        LoadDialogUtils.closeDialog(mDialog);
        mDialog = LoadDialogUtils.createLoadingDialog(this, "更新中...");
        // Asks the server for upload credentials under this directory prefix. Code "1" passes them
        // to uploadFile with the dialog still open; any other code closes the dialog and shows the
        // server message.
        RetrofitUtils.getApiService().getFileSignature("quce/portrait/")
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .as(this.bindRxLifecycle())
                .subscribe(new HttpResultSubscriber<HttpResult<JsonObject>>() {
                    @Override
                    public void onSuccess(HttpResult<JsonObject> result) {
                        if ("1".equals(result.getCode())) {
                            JsonObject signData = result.getData();
                            uploadFile(signData);
                        } else {
                            LoadDialogUtils.closeDialog(mDialog);
                            showToast(result.getMessage());
                        }
                    }

                    @Override
                    public void onFailure(ApiException e) {
                        Log.e("FileSignature", e.getMessage());
                        LoadDialogUtils.closeDialog(mDialog);
                        showToastSync("网络开小差了~");
                    }
                });
    }

    /**
     * 上传文件
     *
     * @param signData
     */
    private void uploadFile(JsonObject signData) {
        // A random UUID without dashes makes each upload a new object, and the object key is the
        // signed dir plus this name. For example, dir "d/" gives the key "d/ce_p_" followed by 32
        // hex digits and ".jpg".
        String fileName = "ce_p_" + UUID.randomUUID().toString().replace("-", "") + ".jpg";
        MediaType MEDIA_TYPE_OCTET_STREAM = MediaType.parse("application/octet-stream");
        // The policy, signature and access id fields are copied unchanged from the signature
        // response. The compressed file is attached as the last form part.
        MultipartBody requestBody = new MultipartBody.Builder()
                .setType(MultipartBody.FORM)
                .addFormDataPart("name", fileName)
                .addFormDataPart("key", signData.get("dir").getAsString() + fileName)
                .addFormDataPart("policy", signData.get("policy").getAsString())
                .addFormDataPart("signature", signData.get("signature").getAsString())
                .addFormDataPart("OSSAccessKeyId", signData.get("accessid").getAsString())
                .addFormDataPart("success_action_status", "200")
                .addFormDataPart("file", pressFile.getName(), RequestBody.create(pressFile, MEDIA_TYPE_OCTET_STREAM))
                .build();
        RetrofitUtils.getApiService().uploadFile(RetrofitUtils.getFileStoreUrl(), requestBody)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .as(this.bindRxLifecycle())
                .subscribe(new Observer<ResponseBody>() {

                    @Override
                    public void onSubscribe(Disposable d) {

                    }

                    @Override
                    public void onNext(ResponseBody responseBody) {
                        // Builds picUrl from the same store URL and key that were sent in the
                        // form, so it points at the uploaded object. It then continues to
                        // updateUser with the dialog still open, which closes it.
                        picUrl = RetrofitUtils.getFileStoreUrl() + "/" + signData.get("dir").getAsString() + fileName;
                        updateUser();
                    }

                    @Override
                    public void onError(Throwable e) {
                        // On upload failure picUrl is left unchanged and no profile update is
                        // sent.
                        Log.e("UpLoadFile", e.getMessage());
                        LoadDialogUtils.closeDialog(mDialog);
                        showToastSync("网络开小差了~");
                    }

                    @Override
                    public void onComplete() {

                    }
                });
    }

    /**
     * 更新用户信息
     */
    private void updateUser() {
        // Reads the current label and edit box. The nickname may already have been changed through
        // the nickname dialog callback.
        String nickName = nicknameTxt.getText().toString();
        String brief = briefTxt.getText().toString();
        UserInfoForm userInfoForm = new UserInfoForm();
        userInfoForm.setNickname(nickName);
        userInfoForm.setBrief(brief);
        // Without a new upload, the form carries no head URL.
        if (!StringUtil.isEmpty(picUrl)) {
            userInfoForm.setHeadUrl(picUrl);
        }
        RetrofitUtils.getApiService().userInfoUpdate(userInfoForm)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .as(this.bindRxLifecycle())
                .subscribe(new HttpResultSubscriber<HttpResult<String>>() {
                    @Override
                    public void onSuccess(HttpResult<String> result) {
                        // Only code "1" counts as success, and only then do the cache update and
                        // finish run; any other code closes the dialog with the server's message.
                        if ("1".equals(result.getCode())) {
                            // Merges into the existing cached bean, so cached fields this screen
                            // does not edit are kept.
                            UserInfoBean userInfoBean = UserUtils.getUserInfo();
                            if (!StringUtil.isEmpty(picUrl)) {
                                userInfoBean.setHeadUrl(picUrl);
                            }
                            userInfoBean.setNickName(userInfoForm.getNickname());
                            userInfoBean.setBrief(userInfoForm.getBrief());
                            UserUtils.setUserInfo(userInfoBean);
                            LoadDialogUtils.closeDialog(mDialog);
                            finish();
                            showToast("修改成功");
                        } else {
                            LoadDialogUtils.closeDialog(mDialog);
                            showToast(result.getMessage());
                        }

                    }

                    @Override
                    public void onFailure(ApiException e) {
                        // On failure the cache is left untouched and the screen stays open for
                        // another try.
                        showToastSync("网络开小差了~");
                        LoadDialogUtils.closeDialog(mDialog);
                    }
                });
    }

    @Override
    public void onClick(String nickname) {
        // Callback from NickNameUpdateDialog. It only updates the label; nothing is sent until
        // submit.
        nicknameTxt.setText(nickname);
    }



    //编辑框情况变化监听器
    class EditChangedListener implements TextWatcher {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        //动态显示已输入的字符数
        @Override
        public void afterTextChanged(Editable s) {
            // Counts the whole current text rather than using s; for example, 12 characters shows
            // "12/30". This code only displays the count and does not enforce the 30.
            int len = briefTxt.getText().toString().length();
            briefLen.setText(len + "/30");
        }
    }

}
