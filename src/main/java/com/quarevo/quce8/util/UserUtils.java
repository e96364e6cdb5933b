/*
 * Reads and writes the logged-in user's data in PrefUtils preferences.
 */
package com.quarevo.quce8.util;

import com.google.gson.Gson;
import com.quarevo.quce8.entity.UserInfoBean;

/**
 *  <b>Func:</b> 登录用户 <br/>
 *
 * The user is cached as JSON under "pref_user_info" and the login token under "pref_token"; logout
 * removes both.
 */
public class UserUtils {

    /**
     * 有token即为已登录
     */
    public static boolean isLogin() {
        // An empty saved token counts as logged out, the same as none.
        return !StringUtil.isEmpty(getUserToken());
    }

    /**
     * 缓存的用户信息，未登录时为null
     */
    public static UserInfoBean getUserInfo() {
        String json = PrefUtils.get(PrefConstant.PREF_USER_INFO, "");
        if (StringUtil.isEmpty(json)) {
            return null;
        }
        // Gson maps the stored JSON onto UserInfoBean fields; unknown keys are ignored and missing
        // ones keep their defaults.
        return new Gson().fromJson(json, UserInfoBean.class);
    }

    public static void setUserInfo(UserInfoBean userInfo) {
        PrefUtils.save(PrefConstant.PREF_USER_INFO, new Gson().toJson(userInfo));
    }

    public static String getUserToken() {
        return PrefUtils.get(PrefConstant.PREF_TOKEN, "");
    }

    public static String getDeviceId() {
        // An empty string when no device id has been saved.
        return PrefUtils.get(PrefConstant.PREF_DEVICE_ID, "");
    }
}
