package com.tencent.tauth;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.tencent.connect.auth.QQToken;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Stand-in for the QQ SDK: only the members this app calls. Sign-in goes through the QQ app:
 * login() starts its sign-in screen for a result (request code 11101), or, when no QQ app is
 * installed, tells the listener so through onError. The QQ app answers with the sign-in result
 * as a JSON string extra "key_response" ({"openid", "access_token", ...}), which
 * handleResultData hands to the listener's onComplete as a JSONObject, once per result.
 */
public class Tencent {

    private static final int REQUEST_LOGIN = 11101;
    private static final String QQ_PACKAGE = "com.tencent.mobileqq";
    private static final String ACTION_LOGIN = "com.tencent.mobileqq.action.LOGIN";
    private static final String KEY_RESPONSE = "key_response";

    private final QQToken token;

    private Tencent(String appId) {
        token = new QQToken(appId);
    }

    /**
     * The user's consent to the privacy policy; this stand-in collects nothing before sign-in,
     * so there is nothing it would unlock.
     */
    public static void setIsPermissionGranted(boolean granted) {
    }

    public static Tencent createInstance(String appId, Context context) {
        return new Tencent(appId);
    }

    public void login(Activity activity, String scope, IUiListener listener) {
        Intent intent = new Intent(ACTION_LOGIN).setPackage(QQ_PACKAGE)
                .putExtra("appid", token.getAppId())
                .putExtra("scope", scope);
        if (intent.resolveActivity(activity.getPackageManager()) == null) {
            listener.onError(new UiError(-1, "QQ is not installed", "未安装QQ客户端"));
            return;
        }
        activity.startActivityForResult(intent, REQUEST_LOGIN);
    }

    public static void onActivityResultData(int requestCode, int resultCode, Intent data, IUiListener listener) {
        if (requestCode == REQUEST_LOGIN) {
            handleResultData(data, listener);
        }
    }

    public static void handleResultData(Intent data, IUiListener listener) {
        String response = data == null ? null : data.getStringExtra(KEY_RESPONSE);
        if (response == null) {
            return;
        }
        // The same result may be given to onActivityResultData and to this method; it is handed
        // on once.
        data.removeExtra(KEY_RESPONSE);
        try {
            listener.onComplete(new JSONObject(response));
        } catch (JSONException e) {
            listener.onError(new UiError(-4, "bad sign-in result", response));
        }
    }

    public String getOpenId() {
        return token.getOpenId();
    }

    public QQToken getQQToken() {
        return token;
    }
}
