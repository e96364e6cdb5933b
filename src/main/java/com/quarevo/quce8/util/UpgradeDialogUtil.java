/*
 * Shows the app-update dialog from the server's upgrade info.
 */
package com.quarevo.quce8.util;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import androidx.appcompat.app.AlertDialog;

import com.quarevo.quce8.entity.UpgradeInfo;

/**
 *  <b>Func:</b> 版本更新弹窗 <br/>
 */
public class UpgradeDialogUtil {

    /**
     * 新版本弹窗：“立即更新”用浏览器打开安装包地址；强制更新时不能取消，也没有“以后再说”
     */
    public static void showNewVersionDialog(Activity activity, UpgradeInfo.NewInfo newInfo) {
        // Only the value 1 forces the upgrade; any other value gives an optional one.
        boolean force = newInfo.getIsForceUpgrade() == 1;
        // setCancelable(false) in a forced upgrade keeps back and outside touches from closing the
        // dialog.
        AlertDialog.Builder builder = new AlertDialog.Builder(activity)
                .setTitle("发现新版本 " + newInfo.getAppVersion())
                .setMessage(newInfo.getUpgradeBrief())
                .setCancelable(!force)
                .setPositiveButton("立即更新", (dialog, which) ->
                        activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(newInfo.getPackageUrl()))));
        // A null listener just closes the dialog.
        if (!force) {
            builder.setNegativeButton("以后再说", null);
        }
        builder.show();
    }
}
