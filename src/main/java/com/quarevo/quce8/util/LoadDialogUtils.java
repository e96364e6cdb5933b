/*
 * Shows and hides a modal loading dialog built from R.layout.layout_loading_dialog; callers keep
 * the returned Dialog and pass it to closeDialog.
 */
package com.quarevo.quce8.util;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.quarevo.quce8.R;

/**
 *  <b>Func:</b> 加载中弹窗 <br/>
 */
public class LoadDialogUtils {

    /**
     * 创建并显示加载弹窗（主线程调用）。点击外部不关闭，返回键可关闭
     */
    public static Dialog createLoadingDialog(Context context, String msg) {
        View view = LayoutInflater.from(context).inflate(R.layout.layout_loading_dialog, null);
        TextView loadingText = view.findViewById(R.id.loading_text);
        loadingText.setText(msg);

        Dialog dialog = new Dialog(context);
        // The title feature must be removed before setContentView, which is why this call comes
        // first.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(view);
        // A transparent window background lets only the layout's own shape show, without the
        // default dialog frame.
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
        return dialog;
    }

    /**
     * 关闭弹窗。dialog可为null，可在子线程调用（Dialog.dismiss会转到其所属线程执行）
     */
    public static void closeDialog(Dialog dialog) {
        // isShowing keeps a second close, or a close after back was pressed, from dismissing
        // again.
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
    }
}
