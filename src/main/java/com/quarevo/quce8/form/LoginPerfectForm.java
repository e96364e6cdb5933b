package com.quarevo.quce8.form;

/**
 * Binds a phone to a third-party account, checked by the sms code.
 */
public class LoginPerfectForm {

    private String phone;

    private String verifyCode;

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public void setVerifyCode(String verifyCode) {
        this.verifyCode = verifyCode;
    }
}
