package com.quarevo.quce8.form;

/**
 * Binds a phone to a third-party account, checked by the sms code, with the same fields as a phone login.
 */
public class LoginPerfectForm extends LoginPhoneForm {
}
