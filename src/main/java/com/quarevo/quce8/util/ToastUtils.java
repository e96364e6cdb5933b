/*
 * Shows a short toast centred on screen.
 */
package com.quarevo.quce8.util;

import android.view.Gravity;
import android.widget.Toast;

import com.quarevo.quce8.MyApplication;

/**
 *  <b>Func:</b> Toast工具 <br/>
 */
public class ToastUtils {

    /**
     * 屏幕中间显示Toast，须在主线程调用
     */
    public static void showToastAtCenter(String msg) {
        // The application context keeps the toast from holding on to any activity.
        Toast toast = Toast.makeText(MyApplication.getInstance(), msg, Toast.LENGTH_SHORT);
        toast.setGravity(Gravity.CENTER, 0, 0);
        toast.show();
    }
}
