/*
 * A bubble popup inflated from popup_question with three buttons. A click on any of them is
 * forwarded to a single listener as the button's visible text, so callers tell the buttons apart
 * by their label rather than by an id. The background is made transparent and the bubble is set to
 * the top position before its content is attached.
 */
package com.quarevo.quce8.custom;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;

import com.quarevo.quce8.R;
import com.xujiaji.happybubble.BubbleDialog;

public class CustomOperateDialog extends BubbleDialog implements View.OnClickListener {

    private CustomOperateDialog.ViewHolder mViewHolder;

    private CustomOperateDialog.OnClickCustomButtonListener mListener;

    public CustomOperateDialog(Context context) {
        super(context);
        setTransParentBackground();
        setPosition(Position.TOP);
        //设置气泡布局
        View view = LayoutInflater.from(context).inflate(R.layout.popup_question, null);
        // The buttons are looked up once here, and the holder is used only to register this dialog
        // as their click listener.
        mViewHolder = new CustomOperateDialog.ViewHolder(view);
        setBubbleContentView(view);

        //设置事件监听
        mViewHolder.btnNoInterest.setOnClickListener(this);
        mViewHolder.btnReCorrect.setOnClickListener(this);
        mViewHolder.btnReport.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Clicks that arrive before setClickListener is called are dropped. The cast holds because
        // only the three Buttons register this handler.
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
    public void setClickListener(CustomOperateDialog.OnClickCustomButtonListener l) {
        // Only one listener is kept, so a later call replaces the earlier one and null turns
        // forwarding off.
        mListener = l;
    }

    /**
     * 根据界面ID来设置ViewHolder
     */
    private static class ViewHolder {
        Button btnNoInterest;
        Button btnReCorrect;
        Button btnReport;

        public ViewHolder(View rootView) {
            btnNoInterest = rootView.findViewById(R.id.btnNoInterest);
            btnReCorrect = rootView.findViewById(R.id.btnReCorrect);
            btnReport = rootView.findViewById(R.id.btnReport);
        }
    }

    /**
     * 控件监听器
     */
    public interface OnClickCustomButtonListener {
        /**
         * Receives the label text from the layout, so changing a button's string changes what
         * callers match on.
         */
        void onClick(String text);
    }
}
