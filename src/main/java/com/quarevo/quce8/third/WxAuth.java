/*
 * Chains two HTTP calls on one shared OkHttp client: the token call is enqueued, and in its
 * callback the profile call runs synchronously on the same worker thread. Both fill one
 * ThirdLoginForm, and each getAccessToken call posts exactly one WxLoginEvent.
 */
package com.quarevo.quce8.third;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.quarevo.quce8.event.WxLoginEvent;
import com.quarevo.quce8.util.RetrofitUtils;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.greenrobot.eventbus.EventBus;

/**
 * WeChat sign-in after the auth code: the code is exchanged for an access token and openid, which
 * fetch the user's profile. The result goes out as a WxLoginEvent from a worker thread.
 */
public class WxAuth {

    private static final String APP_ID = "YOUR_WX_APP_ID";
    private static final String APP_SECRET = "YOUR_WX_APP_SECRET";

    private static final OkHttpClient client = new OkHttpClient();

    /**
     * When a step fails the event still goes out, with a form that has no thirdId: the login call
     * then fails, and the login screen closes its loading dialog and tells the user.
     */
    public static void getAccessToken(String code) {
        // The WeChat API base comes from RetrofitUtils; the path and query parameters are appended
        // to it, with OkHttp encoding the values.
        HttpUrl url = HttpUrl.get(RetrofitUtils.getWxApiUrl()).newBuilder()
                .addPathSegments("sns/oauth2/access_token")
                .addQueryParameter("appid", APP_ID)
                .addQueryParameter("secret", APP_SECRET)
                .addQueryParameter("code", code)
                .addQueryParameter("grant_type", "authorization_code")
                .build();
        // enqueue returns at once, so getAccessToken can be called from the main thread; both
        // callbacks run on an OkHttp worker.
        client.newCall(new Request.Builder().url(url).build()).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                EventBus.getDefault().post(new WxLoginEvent(new ThirdLoginForm()));
            }

            @Override
            public void onResponse(Call call, Response response) {
                ThirdLoginForm form = new ThirdLoginForm();
                try (Response r = response) {
                    // {"access_token", "openid", ...}, or {"errcode", "errmsg"} on failure
                    JsonObject token = JsonParser.parseString(r.body().string()).getAsJsonObject();
                    // An error answer has errcode instead of access_token, so the form stays empty
                    // and the event below still carries it.
                    if (token.has("access_token")) {
                        getUserInfo(token.get("access_token").getAsString(), token.get("openid").getAsString(), form);
                    }
                } catch (IOException | RuntimeException e) {
                    // Parse errors, a missing field such as openid, and a failed profile call all
                    // land here; the event still goes out.
                    e.printStackTrace();
                }
                EventBus.getDefault().post(new WxLoginEvent(form));
            }
        });
    }

    /**
     * 用户信息 {"openid", "nickname", "headimgurl", ...}，填入form
     */
    private static void getUserInfo(String accessToken, String openId, ThirdLoginForm form) throws IOException {
        HttpUrl url = HttpUrl.get(RetrofitUtils.getWxApiUrl()).newBuilder()
                .addPathSegments("sns/userinfo")
                .addQueryParameter("access_token", accessToken)
                .addQueryParameter("openid", openId)
                .build();
        // execute blocks, which is allowed here because the caller is already on an OkHttp worker
        // thread.
        try (Response response = client.newCall(new Request.Builder().url(url).build()).execute()) {
            JsonObject user = JsonParser.parseString(response.body().string()).getAsJsonObject();
            // Without openid the answer is an error object and the form is left untouched.
            if (user.has("openid")) {
                form.setThirdId(user.get("openid").getAsString());
                form.setNickName(user.get("nickname").getAsString());
                form.setHeadUrl(user.get("headimgurl").getAsString());
            }
        }
    }
}
