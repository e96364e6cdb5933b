/*
 * Bottom popup built on BasePopupWindow that shows a title given by the caller, a text field, a
 * close icon and a submit button. The constructor inflates popup_bottom_text and wires every view,
 * so getFeedbackTxt can be used right after construction. The close icon dismisses the popup, and
 * the submit button first checks the field.
 */
package com.quarevo.quce8.custom;

import android.content.Context;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.quarevo.quce8.R;
import com.quarevo.quce8.util.StringUtil;

import razerdp.basepopup.BasePopupWindow;

public class PopupBottomTextDialog extends BasePopupWindow {
    private ImageView close;
    private Button feedbackBtn;
    private EditText feedbackTxt;
    private TextView title;
    public PopupBottomTextDialog(Context context, String titleText) {
        super(context);
        setContentView(createPopupById(R.layout.popup_bottom_text));
        close = (ImageView)findViewById(R.id.close);
        feedbackTxt = (EditText)findViewById(R.id.feedbackTxt);
        title = (TextView)findViewById(R.id.title);
        feedbackBtn = (Button)findViewById(R.id.feedbackBtn);
        title.setText(titleText);
        close.setOnClickListener(v -> {
            this.dismiss();
        });
        feedbackBtn.setOnClickListener(v -> {
            // Empty input shows a prompt toast and keeps the popup open; otherwise the popup is
            // dismissed and a thank-you toast appears. The typed text is left in the field.
            if (StringUtil.isEmpty(feedbackTxt.getText().toString())) {
                Toast.makeText(context, "请输入反馈内容", Toast.LENGTH_SHORT).show();
            } else {
                this.dismiss();
                Toast.makeText(context, "感谢您的反馈", Toast.LENGTH_SHORT).show();
            }
        });
    }
    public EditText getFeedbackTxt() {return this.feedbackTxt;}
}
