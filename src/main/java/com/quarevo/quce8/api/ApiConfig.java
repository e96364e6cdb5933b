/*
 * Holds the backend base URL as a single compile-time constant.
 */
package com.quarevo.quce8.api;

public class ApiConfig {

    /**
     * 域名
     */
    public static final String BASE_URL = "https://api.app-backend.example/gcapi";

}
