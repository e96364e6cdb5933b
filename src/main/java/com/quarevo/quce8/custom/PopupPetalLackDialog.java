/*
 * Centered dialog whose content is inflated from popup_petal_lack. onCreate runs after that layout
 * is inflated, so the OK button can be looked up there and wired to dismiss.
 */
package com.quarevo.quce8.custom;

import android.content.Context;
import android.widget.Button;

import com.quarevo.quce8.R;
import com.lxj.xpopup.core.CenterPopupView;

/**
 * Centered popup telling the user there are not enough petals (server code 4301). The button
 * closes it.
 */
public class PopupPetalLackDialog extends CenterPopupView {

    private Button okButton;

    public PopupPetalLackDialog(Context context) {
        super(context);
    }

    @Override
    protected void onCreate() {
        super.onCreate();
        okButton = findViewById(R.id.petal_lack_ok);
        okButton.setOnClickListener(v -> dismiss());
    }

    @Override
    protected int getImplLayoutId() {
        // The popup library inflates this layout inside its centered container before onCreate
        // runs.
        return R.layout.popup_petal_lack;
    }
}
