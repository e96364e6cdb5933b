/*
 * Sends one analytics event to the backend through the Retrofit service. The call runs on an io
 * thread, results arrive on the main thread, and the lifecycle binding drops the subscription when
 * the page ends.
 */
package com.quarevo.quce8.util;

import android.app.Activity;

import com.quarevo.quce8.activity.BaseActivity;
import com.quarevo.quce8.api.ApiException;
import com.quarevo.quce8.entity.EventLog;
import com.quarevo.quce8.http.HttpResult;
import com.quarevo.quce8.http.HttpResultSubscriber;

import java.util.Map;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

/**
 *  <b>Func:</b> 事件上报 <br/>
 */
public class EventUtil {

    /**
     * 上报事件，结果不处理；请求随页面生命周期结束
     */
    public static void report(String eventCode, String action, Activity activity) {
        RetrofitUtils.getApiService().eventLog(new EventLog(eventCode, action))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .as(((BaseActivity) activity).<HttpResult<Map<String, String>>>bindRxLifecycle())
                .subscribe(new HttpResultSubscriber<HttpResult<Map<String, String>>>() {
                    // Both outcomes are ignored, so a failed report is silent.
                    @Override
                    public void onSuccess(HttpResult<Map<String, String>> result) {
                    }

                    @Override
                    public void onFailure(ApiException e) {
                    }
                });
    }
}
