package com.lxj.xpopup.core;

import android.content.Context;

import androidx.annotation.NonNull;

/**
 * Stand-in for the XPopup library: only the members this app calls. A popup shown full width at
 * the bottom of the screen.
 */
public class BottomPopupView extends BasePopupView {

    /**
     * This popup cannot be swiped down to close, unlike XPopup's.
     */
    public BottomPopupView(@NonNull Context context) {
        super(context);
    }
}
