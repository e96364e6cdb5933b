/*
 * Signs a user in by one of three routes: phone number plus SMS code, WeChat authorization, or QQ
 * authorization. The phone route requests a code with getSms and then sends phone and code with
 * login. The WeChat route sends an auth request from the click handler, then continues in
 * onWxAuthEvent and onWxLoginEvent, which EventBus delivers on the main thread. The QQ route
 * starts in loginQQ, gets the QQ result in onActivityResult and finishes in onQQLoginEvent. On
 * success each route saves the returned user id under pref_token, stores the user info and closes
 * the screen; the third-party routes also open LoginPerfectActivity when the returned account is
 * empty.
 */
package com.quarevo.quce8.activity;

import android.app.Dialog;
import android.content.Intent;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.quarevo.quce8.R;
import com.quarevo.quce8.api.ApiException;
import com.quarevo.quce8.entity.UserInfoBean;
import com.quarevo.quce8.event.QqLoginEvent;
import com.quarevo.quce8.event.WxAuthEvent;
import com.quarevo.quce8.event.WxLoginEvent;
import com.quarevo.quce8.form.LoginPhoneForm;
import com.quarevo.quce8.http.HttpResult;
import com.quarevo.quce8.http.HttpResultSubscriber;
import com.quarevo.quce8.third.QQGetUser;
import com.quarevo.quce8.third.QQLogin;
import com.quarevo.quce8.third.ThirdLoginForm;
import com.quarevo.quce8.third.WxAuth;
import com.quarevo.quce8.util.CountDownTimerUtils;
import com.quarevo.quce8.util.LoadDialogUtils;
import com.quarevo.quce8.util.PrefUtils;
import com.quarevo.quce8.util.RetrofitUtils;
import com.quarevo.quce8.util.StringUtil;
import com.quarevo.quce8.util.UserUtils;
import com.tencent.connect.UserInfo;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.tencent.tauth.Tencent;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class LoginActivity extends BaseActivity {

    private Button loginBtn,returnBtn,verifyBtn;
    private EditText phone,verifyCode;
    private ImageView thirdWeixin,thirdQQ;
    /**
     * Static so that getWXAPI and getQQAPI can hand the API objects to code outside this activity;
     * wxInstance is replaced on every WeChat tap and qqInstance on every loginQQ call.
     */
    private static IWXAPI wxInstance;
    private static Tencent qqInstance;
    /**
     * Listeners built in loginQQ: qqLogin gets the QQ login result passed in by onActivityResult,
     * and qqGetUser gets the reply to the user-info query made there.
     */
    private QQLogin qqLogin;
    private QQGetUser qqGetUser;
    private TextView notLogin;
    /**
     * Loading dialog shared between methods: it is opened in onWxAuthEvent or onActivityResult and
     * closed in the third-party login callbacks.
     */
    private Dialog mDialog;

    @Override
    protected int initLayout() {
        return R.layout.activity_login;
    }

    @Override
    protected void initView() {
        returnBtn = findViewById(R.id.btn_return);
        notLogin = findViewById(R.id.notLogin);
        // The return button and the not-login link both just close the screen, with nothing saved.
        returnBtn.setOnClickListener(v -> finish());
        notLogin.setOnClickListener(v -> finish());

        phone = findViewById(R.id.phone);
        verifyCode = findViewById(R.id.verifyCode);
        phone.setInputType(InputType.TYPE_CLASS_PHONE);
        verifyCode.setInputType(InputType.TYPE_CLASS_NUMBER);
        verifyBtn = findViewById(R.id.verifyBtn);
        loginBtn = findViewById(R.id.loginBtn);
        // Starts disabled; the code field's watcher below enables it once more than three
        // characters are typed.
        loginBtn.setClickable(false);
        verifyBtn.setOnClickListener(v -> {
            // Only checks that the phone field is non-empty, and the countdown on the button
            // starts before getSms sends the request, whatever that request's outcome.
            if (!StringUtil.isEmpty(phone.getText().toString())) {
                //验证通过
                new CountDownTimerUtils(verifyBtn, 60 * 1000, 1000).start();
                //请求接口
                getSms();
            } else {
                showToast("请输入手机号");
            }
        });
        loginBtn.setOnClickListener(v -> {
            if (loginBtn.getLinksClickable()) {
                login();
            }
        });
        verifyCode.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // More than three characters enables login: "123" keeps the gray disabled style,
                // while "1234" switches to the active style.
                if (s.length() > 3) {
                    loginBtn.setClickable(true);
                    loginBtn.setBackgroundResource(R.drawable.shape_btn_retest);
                } else {
                    loginBtn.setClickable(false);
                    loginBtn.setBackgroundResource(R.drawable.shape_btn_gray);
                }
            }
        });
        //第三方登录
        thirdWeixin = findViewById(R.id.thirdWeixin);
        thirdWeixin.setOnClickListener(v -> {
            // A new API object is created and registered on every tap and stored in the static
            // field that getWXAPI returns.
            wxInstance = WXAPIFactory.createWXAPI(this, "YOUR_WX_APP_ID", true);
            // 将该app注册到微信
            wxInstance.registerApp("YOUR_WX_APP_ID");
            // Without WeChat installed the handler stops here with a toast, and no auth request is
            // sent.
            if (!wxInstance.isWXAppInstalled()) {
                showToast("您还未安装微信客户端");
                return;
            }
            // The request asks for the user-info scope and carries a fixed state string;
            // onWxAuthEvent below later takes an authorization code from a WxAuthEvent.
            final SendAuth.Req req = new SendAuth.Req();
            req.scope = "snsapi_userinfo";
            req.state = "ce8_wx_login";

            wxInstance.sendReq(req);
        });
        thirdQQ = findViewById(R.id.thirdQQ);
        thirdQQ.setOnClickListener(v -> {
            loginQQ();
        });
    }

    /**
     * 获取验证码
     */
    private void getSms() {
        // Sends the raw phone text; a response flagged unsuccessful and a transport error both
        // give the same generic network-error toast.
        String strPhone = phone.getText().toString();
        RetrofitUtils.getApiService().getSms(strPhone)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .as(bindRxLifecycle())
                .subscribe(new HttpResultSubscriber<HttpResult<String>>() {
                    @Override
                    public void onSuccess(HttpResult<String> bean) {
                        if (bean.isSuccess()) {
                            showToast("短信发送成功");
                        } else {
                            showToast("网络开小差了");
                        }
                    }

                    @Override
                    public void onFailure(ApiException e) {
                        showToast("网络开小差了");
                    }
                });
    }

    /**
     * 提交登录信息
     */
    private void login() {
        String strPhone = phone.getText().toString();
        String strCode = verifyCode.getText().toString();
        // Both fields must be non-empty; otherwise a toast asks the user to fill them in correctly
        // and nothing is sent.
        if(StringUtil.isEmpty(strPhone) || StringUtil.isEmpty(strCode)){
            showToast("请正确填写信息");
            return;
        }
        LoginPhoneForm loginPhoneForm = new LoginPhoneForm();
        loginPhoneForm.setPhone(strPhone);
        loginPhoneForm.setVerifyCode(strCode);
        RetrofitUtils.getApiService().loginByPhone(loginPhoneForm)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .as(bindRxLifecycle())
                .subscribe(new HttpResultSubscriber<HttpResult<UserInfoBean>>() {
                    @Override
                    public void onSuccess(HttpResult<UserInfoBean> bean) {
                        // Server code "4006" is reported as a wrong verification code; any other
                        // unsuccessful code falls through to the generic network toast.
                        if(bean.isSuccess()){
                            showToast("登录成功");
                            //将返回的id保存在本地
                            PrefUtils.save("pref_token",bean.getData().getId());
                            //将用户信息储存在本地
                            UserUtils.setUserInfo(bean.getData());
                            //关闭登陆页
                            LoginActivity.this.finish();
                        }else if(bean.getCode().equals("4006")){
                            showToast("验证码错误");
                        }else{
                            showToast("网络开小差了");
                        }
                    }

                    @Override
                    public void onFailure(ApiException e) {
                        showToast("网络开小差了");
                    }
                });
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onWxAuthEvent(WxAuthEvent authEvent) {
        // Opens the loading dialog before the authorization code is exchanged; onWxLoginEvent
        // closes it when its own login request answers.
        mDialog = LoadDialogUtils.createLoadingDialog(LoginActivity.this, "登录中...");
        WxAuth.getAccessToken(authEvent.getCode());
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onWxLoginEvent(WxLoginEvent wxLoginEvent) {
        // Sends the WeChat user form to the third-party login endpoint tagged "wx"; the dialog
        // opened in onWxAuthEvent is closed first on both success and failure.
        ThirdLoginForm userBean = wxLoginEvent.getUserBean();
        RetrofitUtils.getApiService().loginByThird("wx",userBean)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .as(bindRxLifecycle())
                .subscribe(new HttpResultSubscriber<HttpResult<UserInfoBean>>() {
                    @Override
                    public void onSuccess(HttpResult<UserInfoBean> bean) {
                        LoadDialogUtils.closeDialog(mDialog);
                        if(bean.isSuccess()){
                            showToast("登录成功");
                            UserInfoBean data = bean.getData();
                            PrefUtils.save("pref_token",data.getId());
                            UserUtils.setUserInfo(bean.getData());
                            //关闭登录页面
                            LoginActivity.this.finish();
                            // An empty account opens LoginPerfectActivity right after this screen
                            // is finished, so the user goes on to the completion screen instead of
                            // coming back here.
                            if(StringUtil.isEmpty(data.getAccount())){
                                navigateTo(LoginPerfectActivity.class);
                            }
                        }else{
                            showToast("网络开小差了");
                        }
                    }

                    @Override
                    public void onFailure(ApiException e) {
                        LoadDialogUtils.closeDialog(mDialog);
                        showToast("网络开小差了");
                    }
                });
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onQQLoginEvent(QqLoginEvent qqLoginEvent) {
        ThirdLoginForm userBean = qqLoginEvent.getUserBean();
        // Adds the open id from the QQ instance created in loginQQ before sending the form tagged
        // "qq"; the response is handled the same way as in onWxLoginEvent.
        userBean.setThirdId(qqInstance.getOpenId());
        RetrofitUtils.getApiService().loginByThird("qq",userBean)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .as(bindRxLifecycle())
                .subscribe(new HttpResultSubscriber<HttpResult<UserInfoBean>>() {
                    @Override
                    public void onSuccess(HttpResult<UserInfoBean> bean) {
                        LoadDialogUtils.closeDialog(mDialog);
                        if(bean.isSuccess()){
                            showToast("登录成功");
                            UserInfoBean data = bean.getData();
                            PrefUtils.save("pref_token",data.getId());
                            UserUtils.setUserInfo(bean.getData());
                            //关闭登录页面
                            LoginActivity.this.finish();
                            if(StringUtil.isEmpty(data.getAccount())){
                                navigateTo(LoginPerfectActivity.class);
                            }
                        }else{
                            showToast("网络开小差了");
                        }
                    }

                    @Override
                    public void onFailure(ApiException e) {
                        LoadDialogUtils.closeDialog(mDialog);
                        showToast("网络开小差了");
                    }
                });
    }

    /**
     * Returns null until the WeChat button has been tapped at least once, because that handler is
     * the only place the field is set.
     */
    public static IWXAPI getWXAPI(){
        return wxInstance;
    }

    /**
     * Returns null until loginQQ has run, because that is the only place the field is set.
     */
    public static Tencent getQQAPI(){
        return qqInstance;
    }

    private void loginQQ(){
        // Creates the QQ instance and both listeners before starting the login with scope "all",
        // because onActivityResult and onQQLoginEvent read them afterward.
        qqInstance = Tencent.createInstance("YOUR_QQ_APP_ID", this);
        qqLogin = new QQLogin(this);
        qqGetUser = new QQGetUser(this);
        qqInstance.login(this,"all", qqLogin);
    }
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        mDialog = LoadDialogUtils.createLoadingDialog(LoginActivity.this, "登录中...");
        // Runs for every returned activity result; the QQ handling below applies only once loginQQ
        // has created the instance.
        if(qqInstance==null){
            return;
        }
        // QQ 登录的请求码
        if (requestCode == 11101) {
            // On any other result only the dialog is closed.
            if(resultCode == RESULT_OK){
                // On RESULT_OK the result data goes to qqLogin, and then a user-info query built
                // on the current QQ token reports to qqGetUser.
                Tencent.onActivityResultData(requestCode, resultCode, data, qqLogin);
                Tencent.handleResultData(data, qqLogin);
                UserInfo mUserInfo = new UserInfo(this, qqInstance.getQQToken());
                mUserInfo.getUserInfo(qqGetUser);
            }
            LoadDialogUtils.closeDialog(mDialog);
        }

    }

    /**
     * Nothing is loaded at start; all work is driven by the listeners set in initView.
     */
    @Override
    protected void initData() {

    }


}
