/*
 * Holds the key names for preference entries such as the privacy-policy flag, token, user info and
 * device ID. The constants name entries only and hold none of their values.
 */
package com.quarevo.quce8.util;

/**
 *  <b>Func:</b> 偏好设置常量 <br/>
 */

public final class PrefConstant {

    public static final String PREF_POLICY_FLAG = "pref_policy_flag";            //隐私政策标识
    public static final String PREF_USER_OAID = "pref_user_oaid";                //用户OAID
    public static final String PREF_USER_INFO = "pref_user_info";                //用户信息
    public static final String PREF_TOKEN = "pref_token";                        //token
    public static final String PREF_DEVICE_ID = "pref_devid";                        //设备ID
    public static final String PREF_DEVICE_IS_INIT = "pref_devid_init";                        //设备ID是否已初始化

}
