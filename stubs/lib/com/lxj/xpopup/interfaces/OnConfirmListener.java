package com.lxj.xpopup.interfaces;

/**
 * Stand-in for the XPopup library: only the members this app calls. Called when the confirm
 * button of a confirm popup is pressed.
 */
public interface OnConfirmListener {
    void onConfirm();
}
