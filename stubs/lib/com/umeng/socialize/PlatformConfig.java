package com.umeng.socialize;

/**
 * Stand-in for the umeng share SDK: only the members this app calls. The stand-in share service
 * (ShareAction) talks to no platform, so it needs none of these keys and file providers.
 */
public class PlatformConfig {

    public static void setWeixin(String appId, String appSecret) {
    }

    public static void setWXFileProvider(String authority) {
    }

    public static void setQQZone(String appId, String appKey) {
    }

    public static void setQQFileProvider(String authority) {
    }

    public static void setSinaWeibo(String appKey, String appSecret, String redirectUrl) {
    }

    public static void setSinaFileProvider(String authority) {
    }
}
