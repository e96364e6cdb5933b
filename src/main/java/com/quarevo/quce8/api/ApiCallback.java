package com.quarevo.quce8.api;

/**
 * @description：网络请求回调
 */
public interface ApiCallback {
    /**
     * 请求成功
     *
     * @param model
     */
    void onSuccess(String model);

    /**
     * 请求失败
     *
     * @param e
     */
    void onFailure(Exception e);
}
