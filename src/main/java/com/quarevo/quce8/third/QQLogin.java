/*
 * Stores the openid and access token of a finished QQ sign-in in the shared Tencent instance, and
 * shows a toast when sign-in fails or is cancelled. Nothing is posted; later SDK calls read the
 * token from that instance.
 */
package com.quarevo.quce8.third;

import android.app.Activity;
import android.widget.Toast;

import com.quarevo.quce8.activity.LoginActivity;
import com.tencent.connect.auth.QQToken;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.UiError;

import org.json.JSONObject;

/**
 * Hears the QQ sign-in result and keeps its openid and access token in the Tencent instance of
 * the login screen, which the profile request then uses.
 */
public class QQLogin implements IUiListener {

    private Activity activity;

    public QQLogin(Activity activity) {
        this.activity = activity;
    }

    @Override
    public void onComplete(Object response) {
        JSONObject json = (JSONObject) response;
        QQToken qqToken = LoginActivity.getQQAPI().getQQToken();
        // optString gives an empty string when a key is absent, so a malformed answer leaves an
        // empty openid rather than null.
        qqToken.setOpenId(json.optString("openid"));
        qqToken.setAccessToken(json.optString("access_token"));
    }

    @Override
    public void onError(UiError uiError) {
        Toast.makeText(activity, "QQ登录失败", Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onCancel() {
        Toast.makeText(activity, "已取消QQ登录", Toast.LENGTH_SHORT).show();
    }

    /**
     * Warnings are ignored.
     */
    @Override
    public void onWarning(int code) {
    }
}
