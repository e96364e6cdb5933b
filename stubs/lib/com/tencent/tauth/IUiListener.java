package com.tencent.tauth;

/**
 * Stand-in for the QQ SDK: only the members this app calls. Hears the outcome of a sign-in or of
 * a profile request; every call comes on the main thread.
 */
public interface IUiListener {
    void onComplete(Object response);

    void onError(UiError error);

    void onCancel();

    void onWarning(int code);
}
