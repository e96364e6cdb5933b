/*
 * Builds one Retrofit ApiService on first use and hands it out through getApiService. Its OkHttp
 * client runs an interceptor that re-sends every request with headers changed by HttpHeaderUtils
 * and logs the request and any JSON response body. It also turns a non-200 JSON error body into an
 * ApiException. The base, file-store and WeChat URLs come from system properties, each with a
 * default.
 */
package com.quarevo.quce8.util;

import android.text.TextUtils;

import com.facebook.stetho.okhttp3.StethoInterceptor;
import com.google.gson.Gson;
import com.quarevo.quce8.api.ApiException;
import com.quarevo.quce8.api.ApiService;
import com.quarevo.quce8.http.HttpExceptionResult;
import com.quarevo.quce8.http.HttpHeaderUtils;
import com.quarevo.quce8.http.HttpResult;
import com.quarevo.quce8.http.MyGsonConverterFactory;

import java.io.IOException;
import java.nio.charset.Charset;
import java.security.cert.X509Certificate;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.SSLSession;
import javax.net.ssl.X509TrustManager;

import okhttp3.Headers;
import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.ResponseBody;

import okio.Buffer;
import okio.BufferedSource;

import retrofit2.Retrofit;
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;

/**
 *  <b>Func:</b> 网络请求工具 <br/>
 */

public class RetrofitUtils {

    /**
     * The holder class is initialised on the first getInstance call, so the Retrofit setup runs
     * once, lazily, under the JVM's class-initialisation locking.
     */
    private static class RetrofitUtilsHolder {
        private static RetrofitUtils INSTANCE = new RetrofitUtils();
    }

    public static ApiService getApiService() {
        return getInstance().mApiService;
    }

    private ApiService mApiService;

    private RetrofitUtils() {
        // A slash is appended because Retrofit needs the base URL to end with one; the default
        // ".../gcapi" becomes ".../gcapi/", so relative endpoints resolve under that path.
        mApiService = new Retrofit.Builder().baseUrl(getBaseUrl() + "/")
                .addCallAdapterFactory(RxJava2CallAdapterFactory.create()).client(customOkHttpClient()).addConverterFactory(MyGsonConverterFactory.create()).build()
                .create(ApiService.class);
    }

    private static RetrofitUtils getInstance() {
        return RetrofitUtilsHolder.INSTANCE;
    }

    private static OkHttpClient customOkHttpClient() {
        OkHttpClient.Builder builder = new OkHttpClient.Builder();

        // Stetho is a network interceptor, so it sees each request after the custom application
        // interceptor has rewritten it.
        builder.addNetworkInterceptor(new StethoInterceptor()).addInterceptor(customInterceptor());
        return builder.build();
    }

    private static Interceptor customInterceptor() {

        return new Interceptor() {
            @Override
            public Response intercept(Chain chain) throws IOException {
                Response originalResponse = null;

                Request originalRequest = chain.request();
                RequestBody requestBody = originalRequest.body();
                String requestUrl = originalRequest.url().toString();
                SoutUtils.out("请求方式 = "+originalRequest.method().toString()+" 请求URL = "+requestUrl);
                Request request;
                // Any request with a body is rebuilt as POST and any without one as GET, replacing
                // the declared method; for example, a PUT with a body goes out as POST and a
                // DELETE without one as GET.
                if (requestBody != null){
                    // 带请求体的请求,以POST重新发出
                    Headers.Builder builder = new Headers.Builder();
                    Headers originalHeaders = originalRequest.headers();
                    // Starting from the original headers keeps those set by the API interface;
                    // HttpHeaderUtils then modifies this copy.
                    if (originalHeaders != null){
                        builder = originalHeaders.newBuilder();
                    }
                    HttpHeaderUtils.customHttpHeader(builder);
                    Headers headers = builder.build();
                    SoutUtils.out("请求头信息 = "+HttpHeaderUtils.getHeader(headers));
                    request = originalRequest.newBuilder().post(requestBody).headers(headers).build();
                } else {
                    // 无请求体的请求,以GET重新发出
                    Headers.Builder builder = new Headers.Builder();
                    Headers originalHeaders = originalRequest.headers();
                    if (originalHeaders != null){
                        builder = originalHeaders.newBuilder();
                    }
                    HttpHeaderUtils.customHttpHeader(builder);
                    Headers headers = builder.build();
                    SoutUtils.out("请求头信息 = "+HttpHeaderUtils.getHeader(headers));
                    Request.Builder requestBuilder = originalRequest.newBuilder();
                    requestBuilder.get().headers(headers).url(requestUrl);
                    request = requestBuilder.build();
                }

                originalResponse = chain.proceed(request);
                if (null != originalResponse){
                    int responseCode = originalResponse.code();
                    String contentType = originalResponse.header("Content-Type");
                    String outText = "";
                    // Only JSON responses are read; for any other type outText stays empty, so the
                    // error mapping below cannot fire.
                    if (!TextUtils.isEmpty(contentType) && contentType.contains("application/json")){// 过滤JSON格式
                        ResponseBody responseBody = originalResponse.body();
                        if (responseBody != null){
                            BufferedSource bufferedSource = responseBody.source();
                            // request(Long.MAX_VALUE) buffers the whole body, and reading from a
                            // clone leaves the original buffer unread, so the converter can still
                            // consume the body after it has been logged.
                            bufferedSource.request(Long.MAX_VALUE);
                            Buffer buffer = bufferedSource.getBuffer();
                            Buffer tempBuffer = buffer.clone();
                            outText = tempBuffer.readString(Charset.forName("UTF-8"));
                            SoutUtils.out("请求结果\n = "+outText);
                        }
                    }
                    // A non-200 reply becomes an ApiException only when its body contains both
                    // "error" and "requestId"; otherwise, and for every 200, the response is
                    // returned as is. A matching body that is not valid JSON makes Gson throw out
                    // of the interceptor.
                    if (responseCode != 200){// 请求失败,抛出统一的业务异常
                        if (!TextUtils.isEmpty(outText) && outText.contains("error") && outText.contains("requestId")){
                            HttpExceptionResult httpExceptionResult = new Gson().fromJson(outText, HttpExceptionResult.class);
                            if (null != httpExceptionResult){
                                throw new ApiException(httpExceptionResult.getCode(), httpExceptionResult.getError());
                            }
                        }
                    }
                }

                return originalResponse;
            }
        };
    }

    public static class TrustAllManager implements X509TrustManager {
        @Override
        public void checkClientTrusted(
                java.security.cert.X509Certificate[] chain, String authType) {}

        @Override
        public void checkServerTrusted(
                java.security.cert.X509Certificate[] chain, String authType) {}

        @Override
        public X509Certificate[] getAcceptedIssuers() {
            return new X509Certificate[0];
        }

        public static class TrustAllHostnameVerifier implements HostnameVerifier {

            @Override
            public boolean verify(String hostname, SSLSession session) {
                return true;
            }

        }

    }

    /**
     * True only for a non-null result whose isSuccess() holds, so callers need no separate null
     * check.
     */
    public static boolean checkHttpResult(HttpResult httpResult){
        return httpResult != null && httpResult.isSuccess();
    }

    /**
     * 基地址
     */
    public static final String getBaseUrl() {
        // The property is read on each call, so it changes the service's base URL only if it is
        // set before the ApiService is first built.
        return System.getProperty("quce.api.url", "https://api.service-host.example/gcapi");
    }

    /**
     * 文件存储地址：上传与访问
     */
    public static String getFileStoreUrl() {
        // Falls back to the built-in host when the property is unset.
        return System.getProperty("quce.files.url", "https://assets.app.example");
    }

    /**
     * 微信登录接口地址（系统属性 wx.api.url）
     */
    public static String getWxApiUrl() {
        // Unlike the base URL, this default already ends in a slash.
        return System.getProperty("wx.api.url", "https://api.weixin.qq.com/");
    }
}
