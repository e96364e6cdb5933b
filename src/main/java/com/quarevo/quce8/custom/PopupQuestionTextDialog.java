/*
 * Collects free-text feedback about a paper in a bottom popup and posts it to the server. The
 * title passed in is both shown and used to pick the feedback type, and the paper id goes into the
 * same form. Pressing submit checks that the text is not empty, builds a FeedbackForm and sends it
 * through the Retrofit API service. A successful reply closes the popup and thanks the user, and a
 * network failure shows a toast. A counter tracks the typed length, and the keyboard opens as soon
 * as the popup is created.
 */
package com.quarevo.quce8.custom;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.quarevo.quce8.R;
import com.quarevo.quce8.api.ApiException;
import com.quarevo.quce8.form.FeedbackForm;
import com.quarevo.quce8.http.HttpResult;
import com.quarevo.quce8.http.HttpResultSubscriber;
import com.quarevo.quce8.util.RetrofitUtils;
import com.quarevo.quce8.util.StringUtil;
import com.quarevo.quce8.util.ToastUtils;
import com.lxj.xpopup.core.BottomPopupView;
import com.uber.autodispose.AutoDispose;
import com.uber.autodispose.AutoDisposeConverter;
import com.uber.autodispose.android.lifecycle.AndroidLifecycleScopeProvider;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

public class PopupQuestionTextDialog extends BottomPopupView {

    private ImageView close;
    private EditText feedbackTxt;
    private TextView title;
    private TextView feedbackLen;
    private Button feedbackBtn;

    private Context context;
    private String titleTxt;
    private String paperId;

    public PopupQuestionTextDialog(Context context, String title, String paperId) {
        super(context);
        this.context = context;
        this.titleTxt = title;
        this.paperId = paperId;
    }

    @Override
    protected void onCreate() {
        super.onCreate();
        close = findViewById(R.id.close);
        feedbackTxt = findViewById(R.id.feedbackTxt);
        title = findViewById(R.id.title);
        feedbackBtn = findViewById(R.id.feedbackBtn);
        feedbackLen = findViewById(R.id.feedbackLen);

        title.setText(titleTxt);

        close.setOnClickListener(v -> {
            dismiss();
        });
        feedbackBtn.setOnClickListener(v -> {
            // Empty text only shows a toast, so no request is made and the popup stays open.
            if (StringUtil.isEmpty(feedbackTxt.getText().toString())) {
                Toast.makeText(context, "请输入反馈内容", Toast.LENGTH_SHORT).show();
            } else {
                FeedbackForm feedbackForm = new FeedbackForm();
                // The type comes from an exact match on the title: "纠错" gives 1, and any other
                // title, including null, gives 2.
                if ("纠错".equals(titleTxt))
                    feedbackForm.setType(1);
                else
                    feedbackForm.setType(2);
                feedbackForm.setContent(feedbackTxt.getText().toString());
                feedbackForm.setPaperId(paperId);
                submitFeedback(feedbackForm);
            }
        });
        feedbackTxt.addTextChangedListener(new EditChangedListener());

        //底部弹窗自动弹出键盘
        feedbackTxt.setFocusable(true);
        feedbackTxt.setFocusableInTouchMode(true);
        feedbackTxt.requestFocus();
        InputMethodManager imm = (InputMethodManager) feedbackTxt.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        // Requests the soft keyboard right after focusing the field, so the user can type without
        // tapping it.
        imm.showSoftInput(feedbackTxt, 0);
    }

    private void submitFeedback(FeedbackForm feedbackForm) {
        // The request runs on the IO scheduler and its result is delivered on the main thread,
        // where dismissing and toasting are allowed.
        RetrofitUtils.getApiService().feedback(feedbackForm)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .as(bindRxLifecycle())
                .subscribe(new HttpResultSubscriber<HttpResult<String>>() {
                    @Override
                    public void onSuccess(HttpResult<String> result) {
                        // A reply that arrives but is not a success leaves the popup open with no
                        // message.
                        if (result.isSuccess()) {
                            PopupQuestionTextDialog.this.dismiss();
                            ToastUtils.showToastAtCenter("感谢您的反馈");
                        }
                    }

                    @Override
                    public void onFailure(ApiException e) {
                        ToastUtils.showToastAtCenter("网络开小差了");
                    }
                });
    }

    /**
     * Disposes the subscription when this popup's lifecycle ends, so no callback runs on a closed
     * popup.
     */
    public <T> AutoDisposeConverter<T> bindRxLifecycle() {
        return AutoDispose.autoDisposable(AndroidLifecycleScopeProvider.from(this));
    }

    @Override
    protected int getImplLayoutId() {
        return R.layout.popup_bottom_question;
    }


    class EditChangedListener implements TextWatcher {

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            int len = feedbackTxt.getText().toString().length();
            // Shows the length against 120; typing "good" gives 4/120.
            feedbackLen.setText(len + "/120");
        }
    }
}
