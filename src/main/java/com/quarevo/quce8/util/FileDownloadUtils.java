/*
 * Starts a plain GET on a shared OkHttp client and hands the outcome to the caller's callback.
 */
package com.quarevo.quce8.util;

import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;

/**
 *  <b>Func:</b> 文件下载 <br/>
 */
public class FileDownloadUtils {

    private static final OkHttpClient client = new OkHttpClient();

    /**
     * 异步GET下载，响应交给callback（OkHttp工作线程）
     */
    public static void downloadFile(String url, Callback callback) {
        Request request = new Request.Builder().url(url).get().build();
        // The callback owns the response and must close it.
        client.newCall(request).enqueue(callback);
    }
}
