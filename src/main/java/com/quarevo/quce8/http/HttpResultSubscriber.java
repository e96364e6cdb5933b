/*
 * Adapts an RxJava observer into two callbacks. Each emitted value goes to onSuccess, and any
 * error is converted into an ApiException and passed to onFailure, so subclasses implement only
 * those two methods.
 */
package com.quarevo.quce8.http;

import com.quarevo.quce8.api.ApiException;

import io.reactivex.observers.DefaultObserver;

import java.net.SocketTimeoutException;
import java.net.UnknownHostException;

import retrofit2.HttpException;

/**
 * <h3>用于处理返回结果的订阅者</h3>
 * <p>1、对网络错误进行捕获</p>
 * <p>2、将网络错误转换成统一的格式</p>
 */
public abstract class HttpResultSubscriber<T> extends DefaultObserver<T> {

    public abstract void onSuccess(T t);

    public abstract void onFailure(ApiException e);

    @Override
    public void onComplete() {
    }

    @Override
    public void onError(Throwable e) {
        // Default for errors that match none of the checks below.
        ApiException apiException = new ApiException(ApiException.CODE_DATA_ERROR);

        if (e instanceof HttpException) {
            HttpException httpException = (HttpException) e;
            // The HTTP status becomes a string code, so 404 becomes "404", paired with the
            // response message.
            apiException = new ApiException(httpException.code() + "", httpException.message());
        } else if (e instanceof SocketTimeoutException) {
            apiException = new ApiException(ApiException.CODE_TIME_OUT, "请求超时");
        } else if (e instanceof UnknownHostException) {
            apiException = new ApiException(ApiException.CODE_NETWORK, "请检查网络");
        } else if (e instanceof ApiException) {
            // An ApiException that already exists is passed on unchanged.
            apiException = (ApiException) e;
        }

        onFailure(apiException);

        // The stack trace is printed after the subclass has handled the failure.
        e.printStackTrace();
    }

    @Override
    public void onNext(T response) {
        onSuccess(response);
    }
}
