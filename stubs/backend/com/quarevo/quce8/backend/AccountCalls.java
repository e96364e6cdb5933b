package com.quarevo.quce8.backend;

/** The backend stand-in's calls for accounts: sms codes, phone and third-party login, profiles, messages, feedback, upgrade check, and the WeChat and QQ sign-in APIs. */
class AccountCalls {

    static void register(Backend backend) {
    }
}
