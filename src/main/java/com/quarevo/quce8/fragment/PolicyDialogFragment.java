/*
 * Shows a modal privacy-consent dialog that the user can leave only through its two buttons,
 * because back presses, outside taps and cancelling are all blocked. onCreateDialog inflates the
 * layout, wires the buttons through initView and sizes the window. onActivityCreated then fills
 * the hint text with two clickable links that open WebActivity. Agreeing saves the policy flag and
 * posts OnAgreePolicyEvent. The first refusal swaps in a shorter warning and relabels the cancel
 * button, and a second refusal finishes the activity and exits the app; mIsAgainHint tells the two
 * refusals apart.
 */
package com.quarevo.quce8.fragment;

import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import butterknife.ButterKnife;

import com.quarevo.quce8.MyApplication;
import com.quarevo.quce8.R;
import com.quarevo.quce8.activity.WebActivity;
import com.quarevo.quce8.event.OnAgreePolicyEvent;
import com.quarevo.quce8.util.PrefConstant;
import com.quarevo.quce8.util.PrefUtils;

import org.greenrobot.eventbus.EventBus;

public class PolicyDialogFragment extends BaseDialogFragment {
    private static final String TEXT_HINT_1 = "尊敬的用户，您好！欢迎使用测吧APP！测吧APP非常重视您的隐私和个人信息保护。在您开始使用测吧APP前，请认真阅读";
    private static final String TEXT_HINT_2 = "《用户协议》";
    private static final String TEXT_HINT_3 = "和";
    private static final String TEXT_HINT_4 = "《隐私协议》";
    private static final String TEXT_HINT_5 = "，您同意并接受全部条款方可开始使用测吧APP。 ";
    private static final String TEXT_HINT_1_AGAIN = "如果您不同意";
    private static final String TEXT_HINT_5_AGAIN = "，您将无法使用测吧APP。 ";
    /**
     * False until the first cancel; decides whether the next cancel re-prompts or exits.
     */
    private boolean mIsAgainHint = false;

    /**
     * Inflated in onCreateDialog, so it stays null until that method has run.
     */
    protected View mRootView;

    private TextView mTvHint;
    private Button mBtnCancel;
    private Button mBtnOk;
    /**
     * Used only for the delayed animation reset in onResume, and cleared in onDestroy.
     */
    private Handler handler = new Handler();

    /**
     * The arguments bundle is empty; the dialog takes no parameters.
     */
    public static PolicyDialogFragment newInstance() {
        Bundle fragmentArguments = new Bundle();
        PolicyDialogFragment fragment = new PolicyDialogFragment();
        fragment.setArguments(fragmentArguments);
        return fragment;
    }    @Override    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {        return super.onCreateView(inflater, container, savedInstanceState);    }

    /**
     * Must run after mRootView is inflated; onCreateDialog calls it right after setContentView.
     */
    public void initView() {
        mTvHint = mRootView.findViewById(R.id.tv_hint);
        mBtnCancel = mRootView.findViewById(R.id.btn_cancel);
        mBtnOk = mRootView.findViewById(R.id.btn_ok);

        mBtnCancel.setOnClickListener((v -> onCancelClick()));
        mBtnOk.setOnClickListener((v -> onOkClick()));

    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);

        // Inflated with no parent because the dialog window hosts the view; the window attributes
        // set below give it its size.
        mRootView = LayoutInflater.from(getActivity()).inflate(getContentViewResId(), null);

        ButterKnife.bind(this, mRootView);

        dialog.setContentView(mRootView);

        initView();
        Window window = dialog.getWindow();

        window.setGravity(Gravity.CENTER);
        // Removes the default window background so only the inflated layout is drawn, centered,
        // full width and as tall as its content.
        window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        WindowManager.LayoutParams params = window.getAttributes();
        params.width = ViewGroup.LayoutParams.MATCH_PARENT;
        params.height = ViewGroup.LayoutParams.WRAP_CONTENT;

        window.setAttributes(params);

        // With both of these false and the key listener below, the dialog can be closed only from
        // its buttons.
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);

        // 屏蔽返回键
        dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                // Consumes the DOWN event of the back key so it never reaches the dialog; every
                // other key passes through.
                if (keyCode == KeyEvent.KEYCODE_BACK  && event.getAction() == KeyEvent.ACTION_DOWN) {
                    return true;
                }
                return false;
            }
        });
        return dialog;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Runs after onCreateDialog, so mTvHint is already bound when the text is set.
        hintPolicy(false);
    }


    /**
     * Joins five string pieces and marks the two agreement titles as links by character offset, so
     * the offsets below must match the lengths of the constants.
     */
    private void hintPolicy(boolean isAgain){
        SpannableStringBuilder ssb = new SpannableStringBuilder();
        int userLinkStart;

        if (isAgain) {
            ssb.append(TEXT_HINT_1_AGAIN).append(TEXT_HINT_2).append(TEXT_HINT_3).append(TEXT_HINT_4).append(TEXT_HINT_5_AGAIN);
            // Length of TEXT_HINT_1_AGAIN, where the user-agreement title starts in the shorter
            // warning.
            userLinkStart = 6;
        }else{
            ssb.append(TEXT_HINT_1).append(TEXT_HINT_2).append(TEXT_HINT_3).append(TEXT_HINT_4).append(TEXT_HINT_5);
            // Length of TEXT_HINT_1, where the user-agreement title starts in the first-time text.
            userLinkStart = 58;

        }
        // Each title is 6 characters long, so in the warning text the first link spans 6 to 12.
        int userLinkEnd = userLinkStart + 6;
        ssb.setSpan(new ClickableSpan() {
            @Override
            public void updateDrawState(TextPaint ds) {
                super.updateDrawState(ds);

                ds.setFakeBoldText(true);
                ds.setColor(ContextCompat.getColor(mActivity,R.color.color_2d98e8));
                //不显示下划线
                ds.setUnderlineText(false);
            }

            @Override
            public void onClick(View widget) {
                Bundle bundle = new Bundle();
                bundle.putString("url", "https://policy.example/user.html");
                bundle.putString("title", "用户协议");
                // Opens WebActivity with the page url and title passed in the bundle.
                navigateToWithBundle(WebActivity.class,bundle);
            }
        }, userLinkStart, userLinkEnd, Spanned.SPAN_INCLUSIVE_INCLUSIVE);

        // Skips the one-character TEXT_HINT_3, so the second link spans 13 to 19 in the warning
        // text, or 65 to 71 in the first text.
        int privacyLinkStart = userLinkEnd + 1;
        int privacyLinkEnd = privacyLinkStart + 6;
        ssb.setSpan(new ClickableSpan() {
            @Override
            public void updateDrawState(TextPaint ds) {
                super.updateDrawState(ds);

                ds.setFakeBoldText(true);
                ds.setColor(ContextCompat.getColor(mActivity,R.color.color_2d98e8));
                ds.setUnderlineText(false);
            }

            @Override
            public void onClick(View widget) {
                Bundle bundle = new Bundle();
                bundle.putString("url", "https://policy.example/privacy.html");
                bundle.putString("title", "隐私政策");
                navigateToWithBundle(WebActivity.class,bundle);
            }
        }, privacyLinkStart, privacyLinkEnd, Spanned.SPAN_INCLUSIVE_INCLUSIVE);

        mTvHint.setText(ssb);
        // LinkMovementMethod lets the ClickableSpans receive taps; the transparent highlight hides
        // the pressed-state background.
        mTvHint.setMovementMethod(LinkMovementMethod.getInstance());
        mTvHint.setHighlightColor(Color.TRANSPARENT);
    }

    @Override
    public void onStop() {
        super.onStop();

        if ( getDialog() != null && getDialog().getWindow() != null) {
            // Clears the window animation while stopped; onResume restores it after a delay.
            getDialog().getWindow().setWindowAnimations(0);

        }
    }
    @Override
    public void onResume() {
        super.onResume();

        // Restores the animation 500 ms after resume; the null checks cover a dialog that is gone
        // by then.
        handler.postDelayed(() -> {


            if (getDialog() != null && getDialog().getWindow() != null) {
                getDialog().getWindow().setWindowAnimations( R.style.BottomDialogStyle);
            }

        }, 500);
    }

    @Override
    public void onDestroy() {

        if (handler != null) {
            // Drops the pending animation reset so it cannot run after the fragment is destroyed.
            handler.removeCallbacksAndMessages(null);
        }

        super.onDestroy();
    }

    public int getContentViewResId() {
        return R.layout.dialog_policy;
    }

    public void onOkClick() {
        // Dismisses first, then persists the agreement and notifies EventBus subscribers.
        dismiss();
        PrefUtils.save(PrefConstant.PREF_POLICY_FLAG, true);
        EventBus.getDefault().post(new OnAgreePolicyEvent());
    }

    public void onCancelClick() {
        if (mIsAgainHint) {
            dismiss();
           // Second refusal: close the host activity and exit the app.
           mActivity.finish();
           MyApplication.exitClient();
        } else {
            // First refusal: keep the dialog open, show the shorter warning and turn the cancel
            // button into an exit button.
            mIsAgainHint = true;
            hintPolicy(true);
            mBtnCancel.setText("退出");
        }
    }
}
