/*
 * Adds the app's fixed client headers, plus the device id and login token when they exist, to an
 * OkHttp Headers.Builder. It also formats a Headers object as a single string for output. The
 * class holds no state and cannot be instantiated, so both methods are called statically.
 */
package com.quarevo.quce8.http;

import android.os.Build;
import android.text.TextUtils;

import com.quarevo.quce8.util.UserUtils;

import okhttp3.Headers;

public class HttpHeaderUtils {




    /**
     * 机型
     */
    private static final String HEADER_DEVICE = "device";
    /**
     * 操作系统
     */
    private static final String HEADER_OS_VERSION = "osver";
    /**
     * app版本号
     */
    private static final String HEADER_APP_VERSION = "appver";
    /**
     * 平台号
     */
    private static final String HEADER_PLATFORM = "platform";
    /**
     * 渠道号
     */
    private static final String HEADER_CHANNEL = "channel";

    /**
     * 设备id
     */
    public static final String HEADER_DEVICE_ID = "devid";

    /**
     * 用户登录成功后的token
     */
    public static final String HEADER_TOKEN = "token";

    /**
     * 不允许通过new 创建工具类
     */
    private HttpHeaderUtils() {
        // Throws even when the constructor is reached by reflection.
        throw new UnsupportedOperationException("工具类无法通过new 创建");
    }

    /**
     * 自定义请求头
     *
     * @param builder Headers.Builder
     */
    public static void customHttpHeader(Headers.Builder builder) {

        // 设置自定义请求头
        builder.add(HEADER_DEVICE, Build.BRAND + " " + Build.MODEL)
                .add(HEADER_OS_VERSION, Build.VERSION.RELEASE)
                .add(HEADER_APP_VERSION, "1.0.0")
                .add(HEADER_PLATFORM, "android")
                .add(HEADER_CHANNEL, "official");

        // 设备ID
        String devId = UserUtils.getDeviceId();
        // Added only when a device id exists and the builder has no devid yet, so a second call
        // does not repeat it.
        if (!TextUtils.isEmpty(devId) && TextUtils.isEmpty(builder.get(HEADER_DEVICE_ID))){
            builder.add(HEADER_DEVICE_ID, devId);
        }

        // 登录成功后返回的token
        String token = UserUtils.getUserToken();
        // The same guard applies to the token: it must be non-empty and not already set.
        if (!TextUtils.isEmpty(token) && TextUtils.isEmpty(builder.get(HEADER_TOKEN))) {
            builder.add(HEADER_TOKEN, token);
        }
    }


    /**
     * okhttp请求头转换成字符串
     *
     * @param headers 请求头
     * @return 字符串
     */
    public static String getHeader(Headers headers) {
        StringBuilder header = new StringBuilder();
        // Null or empty headers yield an empty string.
        if (headers != null) {
            int headersSize = headers.size();
            if (headersSize > 0) {
                // Each header becomes "name = value,"; for example, headers a:1 and b:2 give "a =
                // 1,b = 2" once the trailing comma is removed below.
                for (int i = 0; i < headersSize; i++) {
                    header.append(headers.name(i)).append(" = ").append(
                            headers.value(i)).append(",");
                }
                if (header.length() > 0) {
                    header.deleteCharAt(header.length() - 1);
                }
            }
        }
        return header.toString();
    }



}
