/*
 * Builds a request in steps and sends it on one static OkHttp client shared by every builder. Each
 * builder holds its url, GET parameters and the request last built; a build method must come
 * before a send, and the last build call wins. get() and post() add the backend's common headers,
 * while postFile() sends its form with no headers of its own.
 */
package com.quarevo.quce8.util;

import com.google.gson.JsonObject;
import com.quarevo.quce8.http.HttpHeaderUtils;

import java.io.File;
import java.io.IOException;
import java.util.LinkedHashMap;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Headers;
import okhttp3.HttpUrl;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 *  <b>Func:</b> OkHttp请求工具 <br/>
 *
 * builder().url(..) then get()/post(json)/postFile(..) builds the request, and async/sync/syncFile
 * sends it. async calls back on an OkHttp worker thread that has no Looper.
 */
public class OkHttpUtils {

    private static final MediaType MEDIA_TYPE_JSON = MediaType.get("application/json; charset=utf-8");
    private static final MediaType MEDIA_TYPE_OCTET_STREAM = MediaType.get("application/octet-stream");

    private static final OkHttpClient client = new OkHttpClient();

    private String url;
    /**
     * LinkedHashMap keeps query parameters in the order added; adding a key again replaces its
     * value. Only get() reads them.
     */
    private final Map<String, String> params = new LinkedHashMap<>();
    /**
     * Null until a build method runs; async, sync and syncFile send whatever is here.
     */
    private Request request;

    public static OkHttpUtils builder() {
        return new OkHttpUtils();
    }

    private OkHttpUtils() {
    }

    public OkHttpUtils url(String url) {
        this.url = url;
        return this;
    }

    /** GET请求参数 */
    public OkHttpUtils addParam(String key, String value) {
        params.put(key, value);
        return this;
    }

    public OkHttpUtils get() {
        // HttpUrl.get throws IllegalArgumentException for a malformed or non-http(s) url.
        HttpUrl.Builder urlBuilder = HttpUrl.get(url).newBuilder();
        for (Map.Entry<String, String> param : params.entrySet()) {
            urlBuilder.addQueryParameter(param.getKey(), param.getValue());
        }
        request = new Request.Builder().url(urlBuilder.build()).headers(commonHeaders()).get().build();
        return this;
    }

    /** JSON请求体 */
    public OkHttpUtils post(String json) {
        request = new Request.Builder().url(url).headers(commonHeaders())
                .post(RequestBody.create(json, MEDIA_TYPE_JSON)).build();
        return this;
    }

    /**
     * 表单上传文件到文件存储，签名字段取自文件上传签名接口的data，对象名为 dir + fileName
     */
    public OkHttpUtils postFile(String fileName, File file, JsonObject signData) {
        MultipartBody requestBody = new MultipartBody.Builder()
                .setType(MultipartBody.FORM)
                .addFormDataPart("name", fileName)
                .addFormDataPart("key", signData.get("dir").getAsString() + fileName)
                .addFormDataPart("policy", signData.get("policy").getAsString())
                .addFormDataPart("signature", signData.get("signature").getAsString())
                .addFormDataPart("OSSAccessKeyId", signData.get("accessid").getAsString())
                .addFormDataPart("success_action_status", "200")
                .addFormDataPart("file", file.getName(), RequestBody.create(file, MEDIA_TYPE_OCTET_STREAM))
                .build();
        request = new Request.Builder().url(url).post(requestBody).build();
        return this;
    }

    /**
     * 异步请求：成功时回传响应文本，网络错误或非2xx时回传错误信息
     */
    public void async(ICallBack callBack) {
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                callBack.onFailure(call, e.getMessage());
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                try (Response r = response) {
                    if (r.isSuccessful()) {
                        callBack.onSuccessful(call, r.body().string());
                    } else {
                        // A non-2xx answer is reported as text such as "HTTP 404"; its body is not
                        // read.
                        callBack.onFailure(call, "HTTP " + r.code());
                    }
                }
            }
        });
    }

    /**
     * 同步请求，返回响应文本；网络错误时返回null
     */
    public String sync() {
        try (Response response = client.newCall(request).execute()) {
            // The body is returned whatever the status, so an error page comes back as text; only
            // an IOException, from the call or while reading, gives null.
            return response.body().string();
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * 同步上传，返回HTTP状态码；网络错误时返回-1
     */
    public int syncFile() {
        try (Response response = client.newCall(request).execute()) {
            // -1 can never be an HTTP status, so callers can tell a network failure from an error
            // code.
            return response.code();
        } catch (IOException e) {
            e.printStackTrace();
            return -1;
        }
    }

    /**
     * The backend calls carry the same headers as the Retrofit ones (device, app version, devid,
     * token), so the server knows the user.
     */
    private static Headers commonHeaders() {
        Headers.Builder builder = new Headers.Builder();
        // The headers are built anew for each request, taking whatever HttpHeaderUtils writes at
        // that moment.
        HttpHeaderUtils.customHttpHeader(builder);
        return builder.build();
    }

    /**
     * Both methods run on the OkHttp worker thread; UI changes must be posted to the main thread.
     */
    public interface ICallBack {

        void onSuccessful(Call call, String data);

        void onFailure(Call call, String errorMsg);
    }
}
