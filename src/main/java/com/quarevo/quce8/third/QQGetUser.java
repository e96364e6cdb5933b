/*
 * Turns the answer to a QQ profile request into a login form and posts it on the EventBus, or
 * shows a toast when the request fails. Only the nickname and avatar are filled here.
 */
package com.quarevo.quce8.third;

import android.app.Activity;
import android.widget.Toast;

import com.quarevo.quce8.event.QqLoginEvent;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.UiError;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONObject;

/**
 * Hears the QQ profile ({"ret":0, "nickname", "figureurl_qq_2", ...}) and posts it as a
 * QqLoginEvent; the login screen adds the openid and logs in.
 */
public class QQGetUser implements IUiListener {

    private Activity activity;

    public QQGetUser(Activity activity) {
        this.activity = activity;
    }

    @Override
    public void onComplete(Object response) {
        // The Tencent SDK hands the profile over as a JSONObject; any other type would make this
        // cast throw.
        JSONObject json = (JSONObject) response;
        // ret 0 is a profile; any other value is an error with its text in msg.
        if (json.optInt("ret", -1) != 0) {
            Toast.makeText(activity, "获取QQ用户信息失败", Toast.LENGTH_SHORT).show();
            return;
        }
        ThirdLoginForm form = new ThirdLoginForm();
        form.setNickName(json.optString("nickname"));
        form.setHeadUrl(json.optString("figureurl_qq_2"));
        // The event is posted on the thread the SDK calls back on; each subscriber picks its own
        // thread.
        EventBus.getDefault().post(new QqLoginEvent(form));
    }

    @Override
    public void onError(UiError uiError) {
        // A failed request ends the same way as a nonzero ret: a toast and no event.
        Toast.makeText(activity, "获取QQ用户信息失败", Toast.LENGTH_SHORT).show();
    }

    /**
     * Cancelling sends no event and shows nothing.
     */
    @Override
    public void onCancel() {
    }

    @Override
    public void onWarning(int code) {
    }
}
