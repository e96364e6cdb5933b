/*
 * Collects a feedback text and an optional phone contact and posts them as one JSON object to the
 * feedback endpoint through OkHttpUtils. initView wires the submit button to doSubmitFeedback.
 * initData replaces the title only when the starting intent carries a non-empty "title" extra. A
 * successful post closes the screen.
 */
package com.quarevo.quce8.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.widget.EditText;
import android.widget.TextView;

import com.google.gson.Gson;
import com.quarevo.quce8.R;
import com.quarevo.quce8.util.OkHttpUtils;
import com.quarevo.quce8.util.RetrofitUtils;
import com.quarevo.quce8.util.StringUtil;

import java.util.HashMap;
import java.util.Map;

import okhttp3.Call;

public class MyFeedbackActivity extends BaseTitleActivity {


    EditText mEtPhone;
    EditText mEtText;
    TextView tvSubmit;

    @Override
    protected void initView() {

        mEtPhone = findViewById(R.id.et_phone);
        mEtText = findViewById(R.id.et_text);
        tvSubmit = findViewById(R.id.tv_submit);

        tvSubmit.setOnClickListener(view -> {
            doSubmitFeedback();
        });
    }

    @Override
    protected void initData() {
        // Extras are optional; without them, or without a non-empty title, the title is left
        // unchanged.
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            String title = bundle.getString("title");
            if (!StringUtil.isEmpty(title)) {
                setTitle(title);
            }
        }
    }

    /**
     * Both layout hooks return the same resource, so this screen gets one layout whichever hook
     * the base class reads.
     */
    @Override
    public int getContentViewResId() {
        return R.layout.activity_my_feedback;
    }

    @Override
    protected int initLayout() {
        return R.layout.activity_my_feedback;
    }


    private void doSubmitFeedback() {
        String text = mEtText.getText().toString();
        final String phone = mEtPhone.getText().toString();
        // Only an empty string is rejected here; text made only of spaces passes and is sent.
        if (TextUtils.isEmpty(text)) {
            showToast("请填写您的意见或建议");
            return;
        }
        String contact;
        // With no phone typed, the contact falls back to the same "anonymous" marker that is used
        // for userId.
        if (TextUtils.isEmpty(phone)) {
            contact = "anonymous";
        } else {
            contact = phone;
        }

        Map<String, String> params = new HashMap<>();
        // userId is always this fixed marker, so no account id is sent from this screen; Gson
        // turns the three entries into one JSON object with keys userId, contact and brief.
        params.put("userId", "anonymous");
        params.put("contact", contact);
        params.put("brief", text);
        OkHttpUtils.builder().url(RetrofitUtils.getBaseUrl() + "/feedback/post").post(new Gson().toJson(params)).async(new OkHttpUtils.ICallBack() {
            @Override
            public void onSuccessful(Call call, String data) {
                // The callback runs on the HTTP client's thread, so the toast goes to the main one.
                showToastSync("提交成功，感谢您宝贵的意见");
                // finish is reached only on the success path of the callback, so the screen closes
                // only after that answer.
                finish();
            }

            @Override
            public void onFailure(Call call, String erroMsg) {
                // The screen stays open with the text, so the user can send it again.
                showToastSync("网络开小差了");
            }

        });
    }

}
