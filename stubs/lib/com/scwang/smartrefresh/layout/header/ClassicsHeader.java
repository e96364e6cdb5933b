package com.scwang.smartrefresh.layout.header;

import android.content.Context;
import android.view.Gravity;
import android.widget.TextView;

/**
 * Stand-in for SmartRefreshLayout 1.x: only the members this app calls. The header line shown
 * above the content while pulling and refreshing; SmartRefreshLayout sets its text from these
 * fields.
 */
public class ClassicsHeader extends TextView {

    public static String REFRESH_HEADER_PULLING = "下拉可以刷新";
    public static String REFRESH_HEADER_RELEASE = "释放立即刷新";
    public static String REFRESH_HEADER_REFRESHING = "正在刷新...";
    public static String REFRESH_HEADER_LOADING = "正在加载...";
    public static String REFRESH_HEADER_FINISH = "刷新完成";
    public static String REFRESH_HEADER_FAILED = "刷新失败";

    /**
     * Here the header is only a centred TextView; the library's ClassicsHeader also shows an
     * arrow, a progress icon and a last-update time.
     */
    public ClassicsHeader(Context context) {
        super(context);
        setGravity(Gravity.CENTER);
    }

    /**
     * This header never shows a last-update time, so there is nothing to turn on or off.
     */
    public void setEnableLastTime(boolean enable) {
    }
}
