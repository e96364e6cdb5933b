/*
 * Shows a centred answer-result popup built from the popup_answer layout. onCreate looks up its
 * image and three text views by id, and the OK button just closes the popup.
 */
package com.quarevo.quce8.custom;

import android.content.Context;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.quarevo.quce8.R;
import com.lxj.xpopup.core.CenterPopupView;

public class PopupAnswerDialog extends CenterPopupView {

    private ImageView errImg;
    private TextView answerDescTxt;
    private TextView isCorrectTxt;
    private TextView petalTxt;
    private Button okButton;
    private Context context;

    public PopupAnswerDialog(Context context) {
        super(context);
        this.context = context;
    }

    @Override
    protected void onCreate() {
        super.onCreate();
        errImg = findViewById(R.id.errImg);
        answerDescTxt = findViewById(R.id.answerDescTxt);
        isCorrectTxt = findViewById(R.id.isCorrectTxt);
        petalTxt = findViewById(R.id.petalTxt);
        okButton = findViewById(R.id.okButton);

        okButton.setOnClickListener(v -> {
            dismiss();
        });
    }


    @Override
    protected int getImplLayoutId() {
        // XPopup inflates this layout as the popup body, so every id looked up in onCreate must
        // exist in it.
        return R.layout.popup_answer;
    }
}
