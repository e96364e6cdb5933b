/*
 * Setter-only body with two fields; LoginPerfectForm inherits both, so the bind request sends the
 * same phone and verifyCode.
 */
package com.quarevo.quce8.form;

/**
 * Phone login with the sms code.
 */
public class LoginPhoneForm {

    private String phone;

    private String verifyCode;

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public void setVerifyCode(String verifyCode) {
        this.verifyCode = verifyCode;
    }
}
