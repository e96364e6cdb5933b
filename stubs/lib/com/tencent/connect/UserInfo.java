package com.tencent.connect;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.tencent.connect.auth.QQToken;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.UiError;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Stand-in for the QQ SDK: only the members this app calls. Fetches the signed-in user's profile
 * from the sign-in API, GET user/get_user_info under the base URL in the system property
 * "qq.api.url" (default https://graph.qq.com/), and hands its JSON to the listener on the main
 * thread.
 */
public class UserInfo {

    private final QQToken token;

    public UserInfo(Context context, QQToken token) {
        this.token = token;
    }

    public void getUserInfo(IUiListener listener) {
        HttpUrl url = HttpUrl.get(System.getProperty("qq.api.url", "https://graph.qq.com/")).newBuilder()
                .addPathSegments("user/get_user_info")
                .addQueryParameter("oauth_consumer_key", token.getAppId())
                .addQueryParameter("openid", token.getOpenId())
                .addQueryParameter("access_token", token.getAccessToken())
                .build();
        Handler main = new Handler(Looper.getMainLooper());
        new OkHttpClient().newCall(new Request.Builder().url(url).build()).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                main.post(() -> listener.onError(new UiError(-2, "network error", String.valueOf(e))));
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                String body = response.body().string();
                main.post(() -> {
                    try {
                        listener.onComplete(new JSONObject(body));
                    } catch (JSONException e) {
                        listener.onError(new UiError(-4, "bad profile answer", body));
                    }
                });
            }
        });
    }
}
