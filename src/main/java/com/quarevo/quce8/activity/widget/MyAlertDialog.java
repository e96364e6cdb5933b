/*
 * Builds a modal alert dialog with an optional image, title, message, custom bottom view and two
 * text buttons, all configured through the nested Builder. build() hands the Builder itself to the
 * private constructor, and the dialog keeps that reference and reads it only when the UI is set
 * up. onCreateView inflates the layout and binds the view fields, which setUiBeforShow then fills
 * from the Builder, so binding has to happen before that setup. Each close, button or bottom-view
 * tap runs its optional callback and then dismisses. show() does nothing when the host activity is
 * null or finishing.
 */
package com.quarevo.quce8.activity.widget;

import android.app.Activity;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.flyco.dialog.widget.base.BaseDialog;
import com.quarevo.quce8.R;

public class MyAlertDialog extends BaseDialog<MyAlertDialog> {

    @BindView(R.id.iv_dialog_close)
    ImageView iv_dialog_close;
    @BindView(R.id.iv_dialog_image)
    ImageView iv_dialog_image;
    @BindView(R.id.tv_dialog_title)
    TextView tv_dialog_title;
    @BindView(R.id.tv_dialog_message)
    TextView tv_dialog_message;
    @BindView(R.id.ll_dialog_bottom_container)
    LinearLayout mLlDialogBottomContainer;
    @BindView(R.id.tv_dialog_btn_negative)
    TextView tv_dialog_btn_negative;
    @BindView(R.id.tv_dialog_btn_positive)
    TextView tv_dialog_btn_positive;

    private Activity mActivity;
    /**
     * Held by reference, not copied: any Builder setter called after build() but before the UI
     * setup still changes what is shown.
     */
    private Builder mBuilder;

    /**
     * Private, so the only way to get an instance is Builder.build().
     */
    private MyAlertDialog(Activity activity, Builder builder) {
        super(activity);
        this.mActivity = activity;
        this.mBuilder = builder;
    }

    @Override
    public View onCreateView() {
        widthScale(0.85f);
        View inflate = View.inflate(getContext(), R.layout.dialog_base, null);
        // Fills the @BindView fields from the inflated tree. setUiBeforShow dereferences these
        // fields, so it depends on this having run first.
        ButterKnife.bind(this, inflate);
        return inflate;
    }

    @Override
    public void setUiBeforShow() {
        setCanceledOnTouchOutside(false);

        // imageRes is 0 unless setImageResource or setUniversalImage was called.
        iv_dialog_image.setImageResource(mBuilder.imageRes);

        // TextUtils.isEmpty treats null and "" alike, so an unset or empty title hides its
        // TextView, and the same holds for the message.
        tv_dialog_title.setVisibility(TextUtils.isEmpty(mBuilder.title) ? View.GONE : View.VISIBLE);
        tv_dialog_title.setText(mBuilder.title);
        tv_dialog_message.setVisibility(TextUtils.isEmpty(mBuilder.message) ? View.GONE : View.VISIBLE);
        tv_dialog_message.setText(mBuilder.message);

        // The close callback is optional, and the dialog is dismissed whether or not one was
        // given.
        iv_dialog_close.setOnClickListener(view -> {
            if (mBuilder.onCloseClickListener != null) {
                mBuilder.onCloseClickListener.onClick();
            }
            dismiss();
        });

        // The container is visible only when a bottom view was supplied, and that view is placed
        // inside it.
        mLlDialogBottomContainer.setVisibility(mBuilder.bottomView == null ? View.GONE : View.VISIBLE);
        if (mBuilder.bottomView != null) {
            mLlDialogBottomContainer.addView(mBuilder.bottomView);
            // With no callback, no listener is set here, so tapping the bottom view does not
            // dismiss the dialog.
            if (mBuilder.onBottomViewClick != null) {
                mBuilder.bottomView.setOnClickListener(view -> {
                    mBuilder.onBottomViewClick.onClick();
                    dismiss();
                });
            }
        }

        // With null text, the button keeps its layout text and gets no listener from here, yet it
        // stays visible; the same holds for the positive button.
        if (mBuilder.negativeButtonText != null) {
            tv_dialog_btn_negative.setText(mBuilder.negativeButtonText);
            tv_dialog_btn_negative.setOnClickListener(view -> {
                if (mBuilder.onNegativeButtonClickListener != null) {
                    mBuilder.onNegativeButtonClickListener.onClick();
                }
                dismiss();
            });
        }

        if (mBuilder.positiveButtonText != null) {
            tv_dialog_btn_positive.setText(mBuilder.positiveButtonText);
            tv_dialog_btn_positive.setOnClickListener(view -> {
                if (mBuilder.onPositiveButtonClickListener != null) {
                    mBuilder.onPositiveButtonClickListener.onClick();
                }
                dismiss();
            });
        }

        // This flag is the only thing here that hides a button. It hides the negative button even
        // if negative text and a callback were set.
        if (mBuilder.singlePositiveButton) {
            tv_dialog_btn_negative.setVisibility(View.GONE);
        }
    }

    @Override
    public void show() {
        // A finishing or missing activity makes show() a silent no-op, so callers get no error and
        // no dialog.
        if (mActivity == null || mActivity.isFinishing()) {
            return;
        }
        super.show();
    }


    /**
     * Collects the dialog settings. Each setter returns this for chaining, and every field stays
     * at its Java default (0, null, false) until set.
     */
    public static class Builder {
        public Activity activity;
        private int imageRes;
        private CharSequence title;
        private CharSequence message;
        private View bottomView;
        private CharSequence negativeButtonText;
        private CharSequence positiveButtonText;
        private boolean singlePositiveButton ;
        private OnClickListener onCloseClickListener;
        private OnClickListener onBottomViewClick;
        private OnClickListener onPositiveButtonClickListener;
        private OnClickListener onNegativeButtonClickListener;

        public Builder(Activity activity) {
            this.activity = activity;
        }

        public Builder setImageResource(int imageRes) {
            this.imageRes = imageRes;
            return this;
        }

        public Builder setUniversalImage() {
            this.imageRes = R.drawable.ic_dialog_img_universal;
            return this;
        }

        public Builder setTitle(CharSequence title) {
            this.title = title;
            return this;
        }

        public Builder setMessage(CharSequence message) {
            this.message = message;
            return this;
        }

        /**
         * Sets the view and its callback together; passing a null callback leaves the bottom view
         * with no dismiss-on-tap listener.
         */
        public Builder setBottomView(View bottomView, OnClickListener onClickListener) {
            this.bottomView = bottomView;
            this.onBottomViewClick = onClickListener;
            return this;
        }

        public Builder setNegativeButton(CharSequence negativeButtonText, OnClickListener onNegativeButtonClickListener) {
            this.negativeButtonText = negativeButtonText;
            this.onNegativeButtonClickListener = onNegativeButtonClickListener;
            return this;
        }

        public Builder setPositiveButton(CharSequence positiveButtonText, OnClickListener onPositiveButtonClickListener) {
            this.positiveButtonText = positiveButtonText;
            this.onPositiveButtonClickListener = onPositiveButtonClickListener;
            return this;
        }

        /**
         * One-way switch: no method sets the flag back to false.
         */
        public  Builder setSinglePositiveButton() {
            this.singlePositiveButton = true;
            return this;
        }

        public Builder setOnCloseClickListener(OnClickListener onCloseClickListener) {
            this.onCloseClickListener = onCloseClickListener;
            return this;
        }

        /**
         * Creates a new dialog each time it is called, without showing it. All dialogs built this
         * way share this Builder instance.
         */
        public MyAlertDialog build() {
            return new MyAlertDialog(activity, this);
        }
    }

    /**
     * Callbacks receive no arguments; the dialog dismisses itself right after calling one.
     */
    public interface OnClickListener {
        void onClick();
    }
}
