/*
 * Read-only holder; code is a String here, as in HttpResult, and both fields stay null when
 * absent.
 */
package com.quarevo.quce8.http;

/**
 * Body of a failed (non-200) reply that carries "error" and "requestId".
 */
public class HttpExceptionResult {

    private String code;
    private String error;

    public String getCode() {
        return code;
    }

    public String getError() {
        return error;
    }
}
