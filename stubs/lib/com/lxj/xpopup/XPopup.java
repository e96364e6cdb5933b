package com.lxj.xpopup;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.view.Gravity;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lxj.xpopup.core.BasePopupView;
import com.lxj.xpopup.core.CenterPopupView;
import com.lxj.xpopup.interfaces.OnConfirmListener;

/**
 * Stand-in for the XPopup library: only the members this app calls.
 */
public class XPopup {

    public static class Builder {
        private final Context context;

        public Builder(Context context) {
            this.context = context;
        }

        /**
         * The popup as it is; show() puts it on screen.
         */
        public BasePopupView asCustom(BasePopupView popupView) {
            return popupView;
        }

        /**
         * A popup with the title, the content and the buttons 取消 and 确定; 确定 calls the
         * listener, and either button closes the popup.
         */
        public BasePopupView asConfirm(CharSequence title, CharSequence content, OnConfirmListener listener) {
            return new ConfirmPopupView(context, title, content, listener);
        }
    }

    private static class ConfirmPopupView extends CenterPopupView {
        private final CharSequence title;
        private final CharSequence content;
        private final OnConfirmListener listener;

        ConfirmPopupView(Context context, CharSequence title, CharSequence content, OnConfirmListener listener) {
            super(context);
            this.title = title;
            this.content = content;
            this.listener = listener;
        }

        @Override
        protected void onCreate() {
            int pad = (int) (20 * getResources().getDisplayMetrics().density);
            LinearLayout box = new LinearLayout(getContext());
            box.setOrientation(LinearLayout.VERTICAL);
            box.setPadding(pad, pad, pad, pad / 2);
            GradientDrawable background = new GradientDrawable();
            background.setColor(Color.WHITE);
            background.setCornerRadius(pad / 2f);
            box.setBackground(background);

            TextView titleView = new TextView(getContext());
            titleView.setText(title);
            titleView.setTextSize(18);
            titleView.setTextColor(Color.BLACK);
            titleView.setGravity(Gravity.CENTER);
            box.addView(titleView);

            TextView contentView = new TextView(getContext());
            contentView.setText(content);
            contentView.setTextSize(15);
            contentView.setPadding(0, pad / 2, 0, pad / 2);
            box.addView(contentView);

            LinearLayout buttons = new LinearLayout(getContext());
            buttons.setGravity(Gravity.END);
            Button cancel = new Button(getContext());
            cancel.setText("取消");
            cancel.setOnClickListener(v -> dismiss());
            buttons.addView(cancel);
            Button confirm = new Button(getContext());
            confirm.setText("确定");
            confirm.setOnClickListener(v -> {
                dismiss();
                // A null listener throws here when 确定 is pressed, unlike XPopup, which skips it.
                listener.onConfirm();
            });
            buttons.addView(confirm);
            box.addView(buttons);

            addView(box, new LayoutParams((int) (getResources().getDisplayMetrics().widthPixels * 0.8f),
                    LayoutParams.WRAP_CONTENT));
        }
    }
}
