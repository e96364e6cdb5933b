package com.guoqi.actionsheet;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.view.Gravity;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;

/**
 * Stand-in for the ActionSheet library: only the members this app calls. A sheet at the bottom of
 * the screen with 相册 (reported as 100), 拍照 (200) and 取消; a choice closes the sheet and is
 * reported to the listener, 取消 cancels it.
 */
public class ActionSheet {

    public interface OnActionSheetSelected {
        void onClick(int whichButton);
    }

    public static void showSheet(Activity activity, OnActionSheetSelected listener,
                                 DialogInterface.OnCancelListener cancelListener) {
        Dialog sheet = new Dialog(activity);
        sheet.requestWindowFeature(Window.FEATURE_NO_TITLE);
        LinearLayout column = new LinearLayout(activity);
        column.setOrientation(LinearLayout.VERTICAL);
        column.setBackgroundColor(Color.WHITE);
        String[] labels = {"相册", "拍照"};
        int[] codes = {100, 200};
        for (int i = 0; i < labels.length; i++) {
            int code = codes[i];
            Button button = new Button(activity);
            button.setText(labels[i]);
            button.setOnClickListener(v -> {
                sheet.dismiss();
                listener.onClick(code);
            });
            column.addView(button);
        }
        Button cancel = new Button(activity);
        cancel.setText("取消");
        cancel.setOnClickListener(v -> sheet.cancel());
        column.addView(cancel);
        sheet.setContentView(column);
        sheet.setOnCancelListener(cancelListener);
        sheet.getWindow().setGravity(Gravity.BOTTOM);
        sheet.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        sheet.show();
    }
}
