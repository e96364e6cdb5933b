/*
 * Lets the user edit a nickname in a bottom popup and hands the accepted text back to the host
 * through a callback. The constructor takes that callback from the context itself. onCreate fills
 * the field with the current nickname, keeps a live length counter and opens the keyboard. The
 * confirm button and the keyboard's Done or Enter key apply the same rule: fewer than four
 * characters shows a toast and keeps the popup open. Otherwise the callback gets the text and the
 * popup closes.
 */
package com.quarevo.quce8.custom;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.quarevo.quce8.R;
import com.quarevo.quce8.util.StringUtil;
import com.lxj.xpopup.core.BottomPopupView;

public class NickNameUpdateDialog extends BottomPopupView {

    private ImageView close;
    private EditText nicknameTxt;
    private TextView nicknameLen;
    private Button confirmBtn;

    private String nickname = "";
    private ConfirmCallback confirmCallback;
    private Context context;

    public NickNameUpdateDialog(Context context, String nickname) {
        super(context);
        this.context = context;
        // The context must implement ConfirmCallback; otherwise this cast throws
        // ClassCastException as soon as the dialog is built.
        this.confirmCallback = (ConfirmCallback) context;
        // Must not be null, since onCreate reads its length.
        this.nickname = nickname;
    }

    @Override
    protected void onCreate() {
        super.onCreate();
        close = findViewById(R.id.close);
        nicknameLen = findViewById(R.id.nicknameLen);
        nicknameTxt = findViewById(R.id.nicknameTxt);
        nicknameTxt.setText(nickname);
        // Seeds the counter before any edit, because the text watcher only updates it on change; a
        // seven-letter nickname shows 7/12.
        nicknameLen.setText(nickname.length() + "/12");
        confirmBtn = findViewById(R.id.confirmBtn);

        nicknameTxt.addTextChangedListener(new NickNameEditChangedListener());
        close.setOnClickListener(v -> {
            dismiss();
        });
        confirmBtn.setOnClickListener(v -> {
            String input = nicknameTxt.getText().toString();
            // Length counts UTF-16 chars: "abc" is rejected with the toast, while "abcd" passes.
            if (StringUtil.isEmpty(input) || input.length() < 4) {
                Toast.makeText(context, "请输入不少于4个字符的昵称", Toast.LENGTH_SHORT).show();
                return;
            }
            confirmCallback.onClick(nicknameTxt.getText().toString());
            dismiss();
        });

        //底部弹窗自动弹出键盘
        nicknameTxt.setFocusable(true);
        nicknameTxt.setFocusableInTouchMode(true);
        nicknameTxt.requestFocus();
        InputMethodManager imm = (InputMethodManager) nicknameTxt.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.showSoftInput(nicknameTxt, 0);

        nicknameTxt.setImeOptions(EditorInfo.IME_ACTION_DONE);
        nicknameTxt.setOnEditorActionListener((v, actionId, event) -> {
            // Done on the soft keyboard or a hardware Enter submits the current text under the
            // confirm button's rule and closes the popup.
            if ((actionId == EditorInfo.IME_ACTION_DONE)
                    || (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER)) {
                String input = nicknameTxt.getText().toString();
                if (StringUtil.isEmpty(input) || input.length() < 4) {
                    Toast.makeText(context, "请输入不少于4个字符的昵称", Toast.LENGTH_SHORT).show();
                    return true;
                }
                confirmCallback.onClick(nicknameTxt.getText().toString());
                dismiss();
                // Closes the keyboard this path was typed on; the button path does not do this.
                imm.hideSoftInputFromWindow(nicknameTxt.getWindowToken(), 0);
                return true;
            }
            // Other actions are not consumed, so the EditText handles them as usual.
            return false;
        });
    }


    @Override
    protected int getImplLayoutId() {
        return R.layout.popup_bottom_nickname_update;
    }

    public interface ConfirmCallback {
        void onClick(String data);
    }

    class NickNameEditChangedListener implements TextWatcher {

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            // Reads the field again rather than s; both hold the edited text at this point.
            int len = nicknameTxt.getText().toString().length();
            nicknameLen.setText(len + "/12");
        }
    }
}
