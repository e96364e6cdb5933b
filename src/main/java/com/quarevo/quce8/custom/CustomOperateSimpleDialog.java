/*
 * A top-positioned bubble popup inflated from popup_question_simple with two buttons. Each button
 * reports its click to one listener as the button's label text, so the listener must match on
 * those strings. Clicks made before a listener is set are ignored.
 */
package com.quarevo.quce8.custom;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;

import com.quarevo.quce8.R;
import com.xujiaji.happybubble.BubbleDialog;

public class CustomOperateSimpleDialog extends BubbleDialog implements View.OnClickListener {

    private CustomOperateSimpleDialog.ViewHolder mViewHolder;

    private CustomOperateSimpleDialog.OnClickCustomButtonListener mListener;

    public CustomOperateSimpleDialog(Context context) {
        super(context);
        setTransParentBackground();
        setPosition(Position.TOP);
        //设置气泡布局
        View view = LayoutInflater.from(context).inflate(R.layout.popup_question_simple, null);
        mViewHolder = new CustomOperateSimpleDialog.ViewHolder(view);
        setBubbleContentView(view);

        //设置事件监听
        mViewHolder.btnReCorrect.setOnClickListener(this);
        mViewHolder.btnReport.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // The cast is valid because only the two Buttons register this class as their listener.
        // Without a listener nothing happens.
        if (mListener != null) {
            Button btnClick = (Button) v;
            mListener.onClick(btnClick.getText().toString());
        }
    }

    /**
     * 设置按钮点击监听器
     *
     * @param l 监听器
     */
    public void setClickListener(CustomOperateSimpleDialog.OnClickCustomButtonListener l) {
        // Replaces any earlier listener; passing null stops clicks from being forwarded.
        mListener = l;
    }

    /**
     * 根据界面ID来设置ViewHolder
     */
    private static class ViewHolder {
        Button btnReCorrect;
        Button btnReport;

        public ViewHolder(View rootView) {
            btnReCorrect = rootView.findViewById(R.id.btnReCorrect);
            btnReport = rootView.findViewById(R.id.btnReport);
        }
    }

    /**
     * 控件监听器
     */
    public interface OnClickCustomButtonListener {
        /**
         * The text argument is the clicked Button's current label, not a view id.
         */
        void onClick(String text);
    }
}
