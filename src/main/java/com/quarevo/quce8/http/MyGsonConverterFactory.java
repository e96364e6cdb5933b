/*
 * Retrofit converter factory that uses one Gson instance for both directions. Request objects are
 * serialized to JSON text and sent with a UTF-8 JSON media type. Replies are first parsed into a
 * tree, so the HttpResult<String> case can rewrite data before the type adapter binds it; every
 * other type is bound from the tree unchanged.
 */
package com.quarevo.quce8.http;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.TypeAdapter;
import com.google.gson.reflect.TypeToken;

import java.lang.annotation.Annotation;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;

import okhttp3.MediaType;
import okhttp3.RequestBody;
import okhttp3.ResponseBody;

import retrofit2.Converter;
import retrofit2.Retrofit;

/**
 * Gson converter for request bodies and replies. For HttpResult&lt;String&gt; a "data" sent as a
 * JSON array or object is handed over as its JSON text, which the callers parse again.
 */
public class MyGsonConverterFactory extends Converter.Factory {

    private static final MediaType MEDIA_TYPE = MediaType.get("application/json; charset=UTF-8");

    /**
     * Default Gson with no custom adapters or naming policy, so JSON keys must match field names.
     */
    private final Gson gson = new Gson();

    public static MyGsonConverterFactory create() {
        return new MyGsonConverterFactory();
    }

    /**
     * Private, so instances come only from create().
     */
    private MyGsonConverterFactory() {
    }

    @Override
    public Converter<ResponseBody, ?> responseBodyConverter(Type type, Annotation[] annotations, Retrofit retrofit) {
        // The adapter and the string check are resolved once per call type, not once per reply.
        TypeAdapter<?> adapter = gson.getAdapter(TypeToken.get(type));
        boolean stringData = isStringResult(type);
        return value -> {
            try {
                // Parsing into a tree reads the whole body into memory before binding.
                JsonElement json = JsonParser.parseReader(value.charStream());
                if (stringData && json.isJsonObject()) {
                    JsonObject result = json.getAsJsonObject();
                    JsonElement data = result.get("data");
                    // Strings and numbers are left alone, since Gson can read them into a String.
                    // An object or array could not be read that way, so it is replaced by its JSON
                    // text: data {"a":1} becomes the string "{\"a\":1}".
                    if (data != null && (data.isJsonArray() || data.isJsonObject())) {
                        result.addProperty("data", data.toString());
                    }
                }
                return adapter.fromJsonTree(json);
            } finally {
                // finally closes the body even when parsing or binding throws, which releases the
                // connection.
                value.close();
            }
        };
    }

    @Override
    public Converter<?, RequestBody> requestBodyConverter(Type type, Annotation[] parameterAnnotations, Annotation[] methodAnnotations, Retrofit retrofit) {
        TypeAdapter<Object> adapter = (TypeAdapter<Object>) gson.getAdapter(TypeToken.get(type));
        // Each request object is serialized when Retrofit builds the request, using the charset in
        // MEDIA_TYPE.
        return value -> RequestBody.create(adapter.toJson(value), MEDIA_TYPE);
    }

    /**
     * True for HttpResult&lt;String&gt;.
     */
    private static boolean isStringResult(Type type) {
        if (type instanceof ParameterizedType) {
            ParameterizedType parameterizedType = (ParameterizedType) type;
            // Only an exact String type argument matches; a wildcard such as ? extends String does
            // not.
            return parameterizedType.getRawType() == HttpResult.class
                    && parameterizedType.getActualTypeArguments()[0] == String.class;
        }
        return false;
    }
}
