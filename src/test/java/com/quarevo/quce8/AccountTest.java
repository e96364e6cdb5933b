/*
 * Drives the login screens through Robolectric and checks each sign-in path against the backend's
 * user table. Phone logins go through requestCode, which types the number, taps the code button
 * and reads the code the backend recorded in AccountCalls.smsCodes. WeChat answers are delivered
 * through WXEntryActivity.onResp, and QQ answers come back as an activity result carrying a JSON
 * response. Each path ends by waiting for the screen to finish, then looks up the stored user by
 * the token UserUtils now holds and compares it with what was sent.
 */
package com.quarevo.quce8;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;
import android.widget.EditText;

import com.google.gson.JsonObject;
import com.quarevo.quce8.activity.LoginActivity;
import com.quarevo.quce8.activity.LoginPerfectActivity;
import com.quarevo.quce8.activity.TabLayoutActivity;
import com.quarevo.quce8.backend.AccountCalls;
import com.quarevo.quce8.util.UserUtils;
import com.quarevo.quce8.wxapi.WXEntryActivity;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowPackageManager;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

/** Accounts: phone, WeChat and QQ login and binding a phone, from the My tab's login row. */
public class AccountTest extends AppTestBase {

    @Test
    public void phoneLoginFromTheMyTab() {
        // Going through the My tab covers how the login row reaches LoginActivity, not only the
        // screen itself.
        LoginActivity login = openLogin();
        String phone = newPhone();
        ((EditText) login.findViewById(R.id.verifyCode)).setText(requestCode(login, phone));
        login.findViewById(R.id.loginBtn).performClick();
        // The login answer arrives from another thread; waitFor keeps the main looper running
        // until the screen closes.
        waitFor(login::isFinishing);
        assertEquals("登录成功", ShadowToast.getTextOfLatestToast());
        // The backend keys users by the token the app now holds, so this proves the token belongs
        // to the account made for this phone.
        assertEquals(phone, backend.users.get(UserUtils.getUserToken()).get("account").getAsString());
        assertEquals(phone, UserUtils.getUserInfo().getAccount());
    }

    @Test
    public void phoneLoginRefusesAnEmptyPhoneAndAWrongCode() {
        LoginActivity login = loginScreen().get();
        // With the phone field empty, the code button must refuse before any request is made.
        login.findViewById(R.id.verifyBtn).performClick();
        assertEquals("请输入手机号", ShadowToast.getTextOfLatestToast());
        String code = requestCode(login, newPhone());
        ((EditText) login.findViewById(R.id.verifyCode)).setText(code.equals("111111") ? "222222" : "111111");
        login.findViewById(R.id.loginBtn).performClick();
        // The refusal comes back asynchronously, so the wait is on the toast itself rather than a
        // single check.
        waitFor(() -> "验证码错误".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(login.isFinishing());
        assertFalse(UserUtils.isLogin());
    }

    @Test
    public void wechatLoginSendsANewUserOnToBindAPhone() {
        LoginActivity login = openLogin();
        // No WeChat client is installed in the sandbox, so the tap only shows the not-installed
        // toast; the auth answer is then injected directly.
        login.findViewById(R.id.thirdWeixin).performClick();
        assertEquals("您还未安装微信客户端", ShadowToast.getTextOfLatestToast());
        // nanoTime keeps the openid unique, so the backend creates a new user instead of finding
        // an earlier one.
        String openid = "wx" + System.nanoTime();
        // The value grant returns is delivered as the auth code of WeChat's reply.
        wechatAnswers(AccountCalls.grant("wx-code", openid, "微信用户", "https://wx.example/head.png"));
        waitFor(login::isFinishing);
        // A user without a phone is sent on to LoginPerfectActivity to bind one.
        started(login, LoginPerfectActivity.class);
        JsonObject user = backend.users.get(UserUtils.getUserToken());
        assertEquals("微信用户", user.get("nickName").getAsString());
        assertEquals("https://wx.example/head.png", user.get("headUrl").getAsString());
    }

    @Test
    public void aUsedWechatCodeFails() {
        // One granted code is sent twice: the first login must use it up so the second can fail.
        String code = AccountCalls.grant("wx-code", "wx" + System.nanoTime(), "老朋友", "https://wx.example/old.png");
        ActivityController<LoginActivity> first = loginScreen();
        first.get().findViewById(R.id.thirdWeixin).performClick();
        wechatAnswers(code);
        waitFor(first.get()::isFinishing);
        // The first screen is torn down so the second attempt runs on a fresh LoginActivity.
        first.pause().stop().destroy();

        LoginActivity login = loginScreen().get();
        login.findViewById(R.id.thirdWeixin).performClick();
        wechatAnswers(code);
        // A reused code yields the generic network-error toast, not a dedicated message, and the
        // screen stays open.
        waitFor(() -> "网络开小差了".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(login.isFinishing());
    }

    @Test
    public void qqLoginGoesThroughTheQqApp() throws Exception {
        // The QQ app is installed and has its sign-in screen.
        ComponentName signIn = new ComponentName("com.tencent.mobileqq", "com.tencent.open.agent.AgentActivity");
        // The filter carries CATEGORY_DEFAULT because implicit activity intents only resolve
        // against filters that include it.
        IntentFilter filter = new IntentFilter("com.tencent.mobileqq.action.LOGIN");
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        ShadowPackageManager packages = shadowOf(RuntimeEnvironment.getApplication().getPackageManager());
        // Registering the activity and its filter makes the package manager resolve QQ's login
        // action, so the tap below can start it.
        packages.addActivityIfNotPresent(signIn);
        packages.addIntentFilterForActivity(signIn, filter);

        LoginActivity login = openLogin();
        login.findViewById(R.id.thirdQQ).performClick();
        // The activity started by the tap must belong to QQ's package.
        Intent started = shadowOf(login).getNextStartedActivity();
        assertEquals("com.tencent.mobileqq", started.getPackage());
        // The user agrees in QQ, which answers with the openid and its access token.
        String openid = "qq" + System.nanoTime();
        String token = AccountCalls.grant("qq", openid, "QQ用户", "https://qq.example/head.png");
        // receiveResult hands the answer to LoginActivity's onActivityResult, with the JSON under
        // key_response holding the openid and the value grant returned as access_token.
        shadowOf(login).receiveResult(started, Activity.RESULT_OK, new Intent().putExtra("key_response",
                "{\"openid\":\"" + openid + "\",\"access_token\":\"" + token + "\"}"));
        waitFor(login::isFinishing);
        started(login, LoginPerfectActivity.class);
        assertEquals("QQ用户", backend.users.get(UserUtils.getUserToken()).get("nickName").getAsString());
    }

    @Test
    public void bindingAPhoneChecksTheCodeAndThatThePhoneIsFree() {
        // login makes a user with a phone; blanking account leaves it looking like a third-party
        // user with no phone bound.
        JsonObject user = login("刚用微信登录");
        user.addProperty("account", "");
        // Another user already owns this number, so binding it must be refused.
        String taken = backend.addUser(newPhone(), "别人").get("account").getAsString();
        LoginPerfectActivity perfect = Robolectric.buildActivity(LoginPerfectActivity.class).setup().get();
        EditText code = perfect.findViewById(R.id.verifyCode);

        // requestCode works here too, since this screen uses the same phone and verifyBtn ids.
        code.setText(requestCode(perfect, taken));
        perfect.findViewById(R.id.loginBtn).performClick();
        waitFor(() -> "该手机号已绑定".equals(ShadowToast.getTextOfLatestToast()));

        // A new code once the countdown lets the button be tapped again.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(61));
        // requestCode asserts that verifyBtn is enabled, which holds only once the countdown above
        // has run out.
        String phone = newPhone();
        String right = requestCode(perfect, phone);
        // Same wrong-code choice as in the phone test: always differs from the issued code.
        code.setText(right.equals("111111") ? "222222" : "111111");
        perfect.findViewById(R.id.loginBtn).performClick();
        waitFor(() -> "验证码错误".equals(ShadowToast.getTextOfLatestToast()));
        // user is the backend's own record, so a blank account shows the rejected code bound
        // nothing.
        assertEquals("", user.get("account").getAsString());

        // The correct code from the second request now binds the new phone.
        code.setText(right);
        perfect.findViewById(R.id.loginBtn).performClick();
        waitFor(perfect::isFinishing);
        assertEquals(phone, user.get("account").getAsString());
    }

    /** The login screen as the My tab's login row opens it. */
    private LoginActivity openLogin() {
        // setup runs the activity through create, start, resume and visible, so its tabs can be
        // clicked.
        TabLayoutActivity main = Robolectric.buildActivity(TabLayoutActivity.class).setup().get();
        // Tab 3 is the My page; its anonymousRl row is what opens the login screen here.
        tab(main, 3).findViewById(R.id.anonymousRl).performClick();
        return next(main, LoginActivity.class);
    }

    /**
     * Returns the controller rather than the activity so a test can tear the screen down.
     */
    private static ActivityController<LoginActivity> loginScreen() {
        return Robolectric.buildActivity(LoginActivity.class).setup();
    }

    /** WeChat calls the app back with the user's answer to its auth request. */
    private static void wechatAnswers(String code) {
        // The entry activity is fully set up before onResp, as the app would have it when WeChat
        // calls back.
        WXEntryActivity entry = Robolectric.buildActivity(WXEntryActivity.class).setup().get();
        SendAuth.Resp resp = new SendAuth.Resp();
        resp.errCode = BaseResp.ErrCode.ERR_OK;
        resp.code = code;
        resp.state = "ce8_wx_login";
        entry.onResp(resp);
        // The entry screen must close itself once it has handled the answer.
        assertTrue(entry.isFinishing());
    }

    /** Asks for a code on the screen and reads it where the sms gateway's stand-in keeps it. */
    private static String requestCode(Activity screen, String phone) {
        ((EditText) screen.findViewById(R.id.phone)).setText(phone);
        // Fails early if a countdown from an earlier request still has the button disabled.
        assertTrue(screen.findViewById(R.id.verifyBtn).isEnabled());
        screen.findViewById(R.id.verifyBtn).performClick();
        // Waits for both the recorded code and the success toast, so the code read below belongs
        // to this request and the screen has had its answer.
        waitFor(() -> AccountCalls.smsCodes.containsKey(phone)
                && "短信发送成功".equals(ShadowToast.getTextOfLatestToast()));
        return AccountCalls.smsCodes.get(phone);
    }
}
