/*
 * Generic envelope whose data type is chosen per call.
 */
package com.quarevo.quce8.http;

/**
 * Reply envelope of the backend: {"code":"1","message":"...","data":...}. Code "1" is success;
 * any other code names the failure.
 */
public class HttpResult<T> {

    private String code;
    private String message;
    private T data;

    public boolean isSuccess() {
        // The constant comes first, so a null code yields false rather than a
        // NullPointerException.
        return "1".equals(code);
    }

    public String getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }

    public T getData() {
        return data;
    }
}
