/*
 * Shows a bubble menu, positioned at the bottom, with two entries, and reports which one was
 * tapped as an integer to a listener set by the caller.
 */
package com.quarevo.quce8.custom;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import com.quarevo.quce8.R;
import com.xujiaji.happybubble.BubbleDialog;

public class PopupAddDialog extends BubbleDialog implements View.OnClickListener {

    private ViewHolder mViewHolder;
    private OnItemListener mListener;
    /**
     * Holds the last tapped choice: 1 for issueBtn, 2 for the other entry.
     */
    private int type = 1;

    public PopupAddDialog(Context context) {
        super(context);
        setTransParentBackground();
        setPosition(Position.BOTTOM);
        final View contentView = LayoutInflater.from(context).inflate(R.layout.popup_home_add, null);
        mViewHolder = new ViewHolder(contentView);

        setBubbleContentView(contentView);

        mViewHolder.issueBtn.setOnClickListener(this);
        mViewHolder.myBtn.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        // Without a listener a tap does nothing and type keeps its value; the bubble is not
        // dismissed here either.
        if(mListener != null) {
            // Any view other than issueBtn maps to 2, and only myBtn can be that view, since only
            // these two get this listener.
            if(view.getId() == R.id.issueBtn)
                type = 1;
            else
                type = 2;
            mListener.onClick(type);
        }
    }

    public void setClickListener(OnItemListener listener) {
        this.mListener = listener;
    }

    public interface OnItemListener {
        void onClick(int type);
    }

    private static class ViewHolder {
        LinearLayout issueBtn;
        LinearLayout myBtn;

        public ViewHolder(View view) {
            issueBtn = view.findViewById(R.id.issueBtn);
            myBtn = view.findViewById(R.id.myBtn);
        }
    }
}
