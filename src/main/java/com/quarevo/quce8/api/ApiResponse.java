/*
 * Fields have no setters and no constructor fills them, so only deserialization sets them. The
 * field named message is read back through getMsg, and data stays null when the reply has no data
 * key.
 */
package com.quarevo.quce8.api;

import com.google.gson.JsonObject;

/**
 * Reply of the calls made through OkHttpUtils, in the same envelope as HttpResult: code 1 is
 * success, and data stays a raw JSON object for the caller to read.
 */
public class ApiResponse {

    private int code;
    private String message;
    private JsonObject data;

    public int getCode() {
        return code;
    }

    public String getMsg() {
        return message;
    }

    public JsonObject getData() {
        return data;
    }
}
