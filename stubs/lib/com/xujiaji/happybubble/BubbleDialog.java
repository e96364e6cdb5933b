package com.xujiaji.happybubble;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

/**
 * Stand-in for the HappyBubble library: only the members this app calls. A dialog that shows its
 * content next to the clicked view: above it (TOP) or below it (BOTTOM), centred on it.
 */
public class BubbleDialog extends Dialog {

    /**
     * Only TOP and BOTTOM here; the library's Position also has LEFT and RIGHT.
     */
    public enum Position {
        TOP, BOTTOM
    }

    private Position position = Position.TOP;
    private View clickedView;
    private View contentView;

    public BubbleDialog(Context context) {
        super(context);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
    }

    @SuppressWarnings("unchecked")
    public <T extends BubbleDialog> T setPosition(Position position) {
        this.position = position;
        return (T) this;
    }

    @SuppressWarnings("unchecked")
    public <T extends BubbleDialog> T setClickedView(View view) {
        this.clickedView = view;
        return (T) this;
    }

    public void setBubbleContentView(View view) {
        contentView = view;
        setContentView(view);
    }

    /**
     * Only the content is drawn: no window background and no dimming behind it.
     */
    public void setTransParentBackground() {
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
    }

    @Override
    public void show() {
        int[] at = new int[2];
        clickedView.getLocationOnScreen(at);
        // The content is placed as it is, with no bubble outline or arrow around it, unlike the
        // library, which draws its content inside a bubble.
        contentView.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
        WindowManager.LayoutParams params = getWindow().getAttributes();
        params.gravity = Gravity.TOP | Gravity.START;
        params.x = Math.max(0, at[0] + (clickedView.getWidth() - contentView.getMeasuredWidth()) / 2);
        params.y = position == Position.BOTTOM ? at[1] + clickedView.getHeight()
                : at[1] - contentView.getMeasuredHeight();
        getWindow().setAttributes(params);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN);
        super.show();
    }
}
