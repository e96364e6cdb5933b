/*
 * Drives the button text from CountDownTimer callbacks; the count only begins when start() is
 * called.
 */
package com.quarevo.quce8.util;

import android.os.CountDownTimer;
import android.widget.Button;

/**
 *  <b>Func:</b> 验证码倒计时 <br/>
 *
 * While it runs the button is disabled and shows the seconds left; at the end it is enabled again.
 */
public class CountDownTimerUtils extends CountDownTimer {

    private Button button;

    public CountDownTimerUtils(Button button, long millisInFuture, long countDownInterval) {
        super(millisInFuture, countDownInterval);
        this.button = button;
    }

    @Override
    public void onTick(long millisUntilFinished) {
        button.setEnabled(false);
        // Integer division drops the fraction, so 59800 ms left shows 59.
        button.setText((millisUntilFinished / 1000) + "秒后重新获取");
    }

    @Override
    public void onFinish() {
        button.setText("重新获取验证码");
        button.setEnabled(true);
    }
}
