/*
 * Sends a phone number with its SMS code to the loginPerfect endpoint; LoginActivity opens this
 * screen when a third-party login returns an empty account. The user requests a code through
 * getSms, types it and submits. The canSubmit flag, kept up to date by the code field's watcher,
 * decides whether a submit sends anything. A successful response closes the screen, and the
 * notPerfect link closes it without sending.
 */
package com.quarevo.quce8.activity;

import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.quarevo.quce8.R;
import com.quarevo.quce8.api.ApiException;
import com.quarevo.quce8.form.LoginPerfectForm;
import com.quarevo.quce8.http.HttpResult;
import com.quarevo.quce8.http.HttpResultSubscriber;
import com.quarevo.quce8.util.CountDownTimerUtils;
import com.quarevo.quce8.util.RetrofitUtils;
import com.quarevo.quce8.util.StringUtil;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

public class LoginPerfectActivity extends BaseActivity {

    private TextView notPerfect;
    private EditText phone,verifyCode;
    private Button verifyBtn,loginBtn;
    /**
     * True only while the code field holds more than three characters; the watcher sets it and the
     * submit button reads it.
     */
    private boolean canSubmit = false;

    @Override
    protected int initLayout() {
        return R.layout.activity_login_perfect;
    }

    @Override
    protected void initView() {
        notPerfect = findViewById(R.id.notPerfect);
        // Skipping just closes the screen, without any request.
        notPerfect.setOnClickListener(v -> finish());
        phone = findViewById(R.id.phone);
        verifyCode = findViewById(R.id.verifyCode);
        phone.setInputType(InputType.TYPE_CLASS_PHONE);
        verifyCode.setInputType(InputType.TYPE_CLASS_NUMBER);
        verifyBtn = findViewById(R.id.verifyBtn);
        loginBtn = findViewById(R.id.loginBtn);
        // Requires only a non-empty phone, and the countdown on the button starts before the SMS
        // request goes out.
        verifyBtn.setOnClickListener(v -> {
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
            String strPhone = phone.getText().toString();
            String strCode = verifyCode.getText().toString();
            // Empty fields always give a toast, even when canSubmit is false; with both fields
            // filled but a code of three characters or fewer, a tap does nothing at all.
            if(StringUtil.isEmpty(strPhone) || StringUtil.isEmpty(strCode)){
                showToast("请正确填写信息");
                return;
            }
            if(canSubmit){//请求接口
            LoginPerfectForm loginPerfectForm = new LoginPerfectForm();
            loginPerfectForm.setPhone(strPhone);
            loginPerfectForm.setVerifyCode(strCode);
            RetrofitUtils.getApiService().loginPerfect(loginPerfectForm)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .as(bindRxLifecycle())
                    .subscribe(new HttpResultSubscriber<HttpResult<String>>() {
                        @Override
                        public void onSuccess(HttpResult<String> bean) {
                            // Codes "4006" and "4010" get their own toasts, for a wrong code and
                            // for a phone number already bound; any other failure shows the
                            // generic network toast.
                            if(bean.isSuccess()){
                                LoginPerfectActivity.this.finish();
                            }else if(bean.getCode().equals("4006")){
                                showToast("验证码错误");
                            }else if(bean.getCode().equals("4010")){
                                showToast("该手机号已绑定");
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
                // For example, typing "1234" sets canSubmit and the active style, while deleting
                // back to "123" clears it and restores the gray style.
                if (s.length() > 3) {
                    canSubmit = true;
                    loginBtn.setBackgroundResource(R.drawable.shape_btn_retest);
                } else {
                    canSubmit = false;
                    loginBtn.setBackgroundResource(R.drawable.shape_btn_gray);
                }
            }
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
     * Nothing is loaded at start; all work is driven by the listeners set in initView.
     */
    @Override
    protected void initData() {

    }
}
