package com.dl7.tag;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.StateListDrawable;
import android.view.Gravity;
import android.widget.TextView;

/**
 * Stand-in for the TagLayout library: only the members this app calls. One tag of a TagLayout:
 * its text in an outlined box, filled while the tag is selected.
 */
public class TagView extends TextView {

    private static final int COLOR = Color.rgb(0xFF, 0x7A, 0x45);

    public interface OnTagClickListener {
        /**
         * position is the tag's index in its TagLayout; tagMode is always 0, as this stand-in has
         * a single kind of tag.
         */
        void onTagClick(int position, String text, int tagMode);
    }

    TagView(Context context, String text) {
        super(context);
        float density = getResources().getDisplayMetrics().density;
        setText(text);
        setTextSize(14);
        setGravity(Gravity.CENTER);
        setPadding((int) (12 * density), (int) (5 * density), (int) (12 * density), (int) (5 * density));
        StateListDrawable background = new StateListDrawable();
        background.addState(new int[]{android.R.attr.state_selected}, box(COLOR, density));
        background.addState(new int[]{}, box(Color.TRANSPARENT, density));
        setBackground(background);
        setTextColor(new ColorStateList(new int[][]{{android.R.attr.state_selected}, {}},
                new int[]{Color.WHITE, COLOR}));
    }

    private static GradientDrawable box(int fill, float density) {
        GradientDrawable box = new GradientDrawable();
        box.setColor(fill);
        box.setStroke((int) density, COLOR);
        box.setCornerRadius(14 * density);
        return box;
    }
}
