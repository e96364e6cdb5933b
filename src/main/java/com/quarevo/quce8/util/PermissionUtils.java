/*
 * Wraps the AndPermission request flow. applyPermission asks for a permission set and shows a
 * reminder dialog whenever the library asks for a rationale. A grant is passed on to the caller's
 * listener. A denial shows either a retry dialog or a dialog that opens the app's system settings
 * page. Dialog text is chosen by comparing array or list sizes with the preset groups, so groups
 * are told apart by count, not by content. The static mRationale links the rationale callback to
 * the failure path and holds only the latest request's rationale.
 */
package com.quarevo.quce8.util;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;

import com.quarevo.quce8.activity.TabLayoutActivity;
import com.quarevo.quce8.activity.widget.MyAlertDialog;
import com.yanzhenjie.permission.AndPermission;
import com.yanzhenjie.permission.PermissionListener;
import com.yanzhenjie.permission.Rationale;
import com.yanzhenjie.permission.RationaleListener;

import java.util.List;

/**
 *  <b>Func:</b> 权限申请工具 <br/>
 */

public class PermissionUtils {

    /**
     * Receives the same array that was passed to applyPermission, not the list of granted
     * permissions.
     */
    public interface OnApplyPermissionSuccessListener{
        void onSuccess(String[] permissions);
    }

    private static final String CANCEL = "取消";
    // 权限申请code
    public static final int REQUEST_NEED_PERMISSION_CODE = 234;
    /**
     * Used when the settings page is launched; onSucceed accepts this code as well as the normal
     * one, but onFailed reacts only to REQUEST_NEED_PERMISSION_CODE.
     */
    public static final int REQUEST_SETTINGS_OPT_PERMISSION_CODE = 235;
    public static final String FIRST_CAMERA_HINT = "开启相机权限，轻松编辑图片";
    public static final String FIRST_SD_HINT = "开启存储权限，轻松缓存资料。";
    public static final String FIRST_PHONE_STATE_HINT  = "为了正常识别手机设备和运营商网络，保证您正常获取空投活动等福利，请您允许情报使用电话权限。";
    public static final String DENY_HINT = "开启相机权限，轻松缓存资料。权限二次拒绝后，将需要前往系统设置手动开启";
    public static final String AGAIN_DENY_HINT = "您拒绝了我们必要的一些权限，这样会导致相关功能无法正常使用，请在设置中授权！";

    // 相机权限
    public static final String[] PERMISSIONS_CAMERA = {
            Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.READ_EXTERNAL_STORAGE};

    // 存储权限
    public static final String[] PERMISSIONS_SD  = {
            Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.READ_EXTERNAL_STORAGE};

    /**
     * Holds one entry, and the dialogs match it by length alone, so any single-permission request
     * gets the phone-state text.
     */
    public static final String[] PERMISSIONS_PHONE_STATE = {
            Manifest.permission.READ_PHONE_STATE
    };

    /**
     * The rationale of the latest request. Each request clears it, so it stays null until that
     * request's rationale has been shown, which is why the failure dialog checks it before resuming.
     */
    private static Rationale mRationale;
    /**
     * 权限申请
     */
    public static void applyPermission(final Activity activity, final String[] permissions, final OnApplyPermissionSuccessListener listener){
        mRationale = null;
        AndPermission.with(activity).permission(permissions).rationale(new RationaleListener() {
            @Override
            public void showRequestPermissionRationale(int requestCode, final Rationale rationale) {
                // Stored before the dialog is shown so that a later onFailed can hand it to the
                // retry dialog.
                mRationale = rationale;
                showReminderFirstShowDialog(activity, permissions, rationale);
            }
        }).requestCode(REQUEST_NEED_PERMISSION_CODE).callback(new PermissionListener() {
            @Override
            public void onSucceed(int requestCode, List<String> grantPermissions) {
                // 权限申请成功回调。
                if (requestCode == REQUEST_NEED_PERMISSION_CODE || requestCode == REQUEST_SETTINGS_OPT_PERMISSION_CODE){// 授予权限
                    // The listener may be null, in which case a grant is not reported to anyone.
                    if (null != listener){
                        listener.onSuccess(permissions);
                    }
                }
            }

            @Override
            public void onFailed(int requestCode, List<String> deniedPermissions) {
                // 权限申请失败回调。
                SoutUtils.out("权限申请失败　requestCode = "+requestCode+" 被拒绝的权限　= "+deniedPermissions.toString()+" 是否不再提示= "+AndPermission.hasAlwaysDeniedPermission(activity, deniedPermissions));
                // Failures reported under the settings request code fall through without any
                // dialog.
                if (requestCode == REQUEST_NEED_PERMISSION_CODE){// 拒绝权限
                    // A false result means the request can be repeated through the stored
                    // rationale; a true result means only the system settings page can still grant
                    // it.
                    if (!AndPermission.hasAlwaysDeniedPermission(activity, deniedPermissions)){
                        // 第一次未勾选不再提示,再次申请失败
                        showApplyPermissionFailedDialog(activity, mRationale, deniedPermissions);
                    } else {
                        // 勾选 不再提示,再次申请失败
                        showApplyPermissionAgainFailedDialog(activity);
                    }
                }
            }
        }).start();
    }

    /**
     * 提示是否开启权限
     */
    private static void showReminderFirstShowDialog(final Activity activity, String[] permissions, final Rationale rationale){
        MyAlertDialog.Builder builder = new MyAlertDialog.Builder(activity);
        String title = "提醒";
        String message = "";
        String positive = "开启";
        String negative = CANCEL;

        // Groups are matched by length. A length of 1 gives the phone text and a "设置" button
        // label, 2 gives the storage text, and any other length (3 for the camera group) gives the
        // camera text.
        if (PERMISSIONS_PHONE_STATE.length == permissions.length){
            positive = "设置";
            message = FIRST_PHONE_STATE_HINT;
        } else if (PERMISSIONS_SD.length == permissions.length){
            message = FIRST_SD_HINT;
        } else {
            message = FIRST_CAMERA_HINT;
        }
        builder.setTitle(title).setMessage(message).setUniversalImage().setPositiveButton(positive, new
                MyAlertDialog.OnDialogButtonClickListener() {
                    @Override
                    public void onDialogButtonClick() {
                        // resume() lets the library go on to the system permission prompt for the
                        // paused request.
                        rationale.resume();
                    }
                }).setNegativeButton(negative, new MyAlertDialog.OnDialogButtonClickListener() {
            @Override
            public void onDialogButtonClick() {
                if (activity instanceof TabLayoutActivity){

                }
            }
        }).build().show();
    }

    /**
     * 权限申请失败
     */
    private static void showApplyPermissionFailedDialog(final Activity activity, final Rationale rationale, final List<String> deniedPermissions){
        final MyAlertDialog.Builder builder = new MyAlertDialog.Builder(activity);
        // Counts the denied permissions, not the requested ones. A list of 1 gives the phone text,
        // 3 gives the camera text, and any other size keeps the storage text. So a camera request
        // with only its two storage permissions denied shows the storage text.
        String message = FIRST_SD_HINT;
        if (PERMISSIONS_PHONE_STATE.length == deniedPermissions.size()){
            message = FIRST_PHONE_STATE_HINT;
        } else if (PERMISSIONS_SD.length != deniedPermissions.size() && PERMISSIONS_CAMERA.length == deniedPermissions.size()){
            message = FIRST_CAMERA_HINT;
        }
        builder.setTitle("提醒")
                .setMessage(message)
                .setUniversalImage()
                .setNegativeButton(CANCEL,null)
                .setPositiveButton("开启", new MyAlertDialog.OnDialogButtonClickListener() {
                    @Override
                    public void onDialogButtonClick() {
                        // Checked again at click time: if the denial is now permanent, the
                        // settings dialog is shown instead of a retry.
                        if (AndPermission.hasAlwaysDeniedPermission(activity, deniedPermissions)){//权限被拒绝
                            showApplyPermissionAgainFailedDialog(activity);
                        } else {
                            // The rationale is null when the library never asked for one during
                            // the latest request, so there is nothing to resume.
                            if (rationale != null) {
                                rationale.resume();
                            }
                        }
                    }
                }).build().show();
    }

    /**
     * 勾选 不再提示,再次申请失败
     */
    private static void showApplyPermissionAgainFailedDialog(final Activity activity){
        MyAlertDialog.Builder builder = new MyAlertDialog.Builder(activity);
        builder.setTitle("提醒")
                .setMessage(AGAIN_DENY_HINT)
                .setUniversalImage()
                .setNegativeButton(CANCEL,null)
                .setPositiveButton("去设置", new MyAlertDialog.OnDialogButtonClickListener() {
                    @Override
                    public void onDialogButtonClick() {
                        // Targets this app's details page in system settings, identified by a
                        // package: URI built from the activity's own package name.
                        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                        Uri uri = Uri.fromParts("package", activity.getPackageName(), null);
                        intent.setData(uri);
                        // Started for a result under the settings request code, so the activity
                        // can recognise the return.
                        activity.startActivityForResult(intent, PermissionUtils.REQUEST_SETTINGS_OPT_PERMISSION_CODE);
                    }
                }).build().show();
    }
}
