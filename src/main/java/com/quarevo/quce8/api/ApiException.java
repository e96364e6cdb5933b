/*
 * An IOException that carries a short error code alongside its message. Three code constants cover
 * network, timeout and data-parsing failures, and the one-argument constructor fills in a default
 * parse-error message.
 */
package com.quarevo.quce8.api;

import java.io.IOException;

/**
 * @Description: 异常控制类
 */

public class ApiException extends IOException {

    /**
     * 网络
     */
    public static final String CODE_NETWORK = "code_network";

    /**
     * 超时
     */
    public static final String CODE_TIME_OUT = "code_time_out";

    /**
     * 数据解析错误
     */
    public static final String CODE_DATA_ERROR = "code_data_parse_error";

    /**
     * 异常code
     */
    public String code;

    /**
     * 异常错误信息
     */
    public String error;

    /**
     * 服务器返回的response
     */
    public String responseCode;
    /**
     * requestId
     */
    public String requestId;

    public ApiException(String code) {
        this(code, "数据解析出错");
    }

    /**
     * The error text goes to IOException, so getMessage returns it. responseCode and requestId are
     * never set here and stay null until assigned through the public fields.
     */
    public ApiException(String code, String error) {
        super(error);
        this.code = code;
        this.error = error;

    }

}
