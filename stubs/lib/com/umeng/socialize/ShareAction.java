package com.umeng.socialize;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Color;
import android.util.Log;
import android.view.Gravity;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;

import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;

/**
 * Stand-in for the umeng share SDK: only the members this app calls. open() shows a share board
 * with one button per platform of the display list and 取消. Picking a platform hands the share
 * to this stand-in share service, which logs it and reports it to the callback: onStart, then
 * onResult for that platform. 取消 closes the board and shares nothing.
 */
public class ShareAction {

    private static final String TAG = "ShareAction";

    private final Activity activity;
    private SHARE_MEDIA[] displayList = new SHARE_MEDIA[0];
    private String text;
    private UMImage media;
    private UMShareListener callback;

    public ShareAction(Activity activity) {
        this.activity = activity;
    }

    public ShareAction setDisplayList(SHARE_MEDIA... platforms) {
        this.displayList = platforms;
        return this;
    }

    public ShareAction withText(String text) {
        this.text = text;
        return this;
    }

    public ShareAction withMedia(UMImage media) {
        this.media = media;
        return this;
    }

    public ShareAction setCallback(UMShareListener callback) {
        this.callback = callback;
        return this;
    }

    public void open() {
        Dialog board = new Dialog(activity);
        board.requestWindowFeature(Window.FEATURE_NO_TITLE);
        LinearLayout column = new LinearLayout(activity);
        column.setOrientation(LinearLayout.VERTICAL);
        column.setBackgroundColor(Color.WHITE);
        for (SHARE_MEDIA platform : displayList) {
            Button button = new Button(activity);
            button.setText(platform.getName());
            button.setOnClickListener(v -> {
                board.dismiss();
                share(platform);
            });
            column.addView(button);
        }
        Button cancel = new Button(activity);
        cancel.setText("取消");
        cancel.setOnClickListener(v -> board.cancel());
        column.addView(cancel);
        board.setContentView(column);
        board.getWindow().setGravity(Gravity.BOTTOM);
        board.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        board.show();
    }

    private void share(SHARE_MEDIA platform) {
        // Success is reported at once and no platform is contacted, so onError and onCancel are
        // never called here; the SDK reports what the platform actually answered.
        callback.onStart(platform);
        Log.i(TAG, "shared to " + platform.getName() + ": " + text + " " + media);
        callback.onResult(platform);
    }
}
