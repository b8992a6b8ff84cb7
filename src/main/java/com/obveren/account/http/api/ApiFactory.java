/*
 * Builds Retrofit service proxies on the shared OkHttp client from HttpClientHolder, in two forms:
 * createService unwraps the server's OUTPUT/RESPONSECODE envelope through ServerResponse's
 * converter, while createPlainService reads bodies straight into the requested type through
 * ResultConverterFactory. Both return RxJava2 observables. FormBuilder turns key/value pairs into
 * a JSON request body.
 */
package com.obveren.account.http.api;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.obveren.core.http.BaseResponse;
import com.obveren.core.http.HttpClientHolder;

import java.io.IOException;
import java.lang.annotation.Annotation;
import java.lang.reflect.Type;
import java.util.HashMap;

import okhttp3.MediaType;
import okhttp3.RequestBody;
import okhttp3.ResponseBody;

import retrofit2.Converter;
import retrofit2.Retrofit;
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * Http请求接口工厂类。
 *
 * 同base的{@link HttpClientHolder}配合创建Retrofit Service。
 */
public class ApiFactory {
    /**
     * Starts a form with one pair; chain put calls and finish with build, e.g. newForm("avatar",
     * "p/k").build() gives the body {"avatar":"p/k"}.
     */
    public static FormBuilder newForm(Object key, Object value) {
        return new FormBuilder(key, value);
    }

    /**
     * A fresh Retrofit instance is built on each call and only the OkHttp client is shared.
     * Responses pass through ServerResponse's converter, so a RESPONSECODE other than the success
     * code reaches subscribers as an error.
     */
    public static <T> T createService(Class<T> serviceClass, String baseUrl) {
        return new Retrofit.Builder()
            .client(HttpClientHolder.getClient())
            .baseUrl(baseUrl)
            .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
            .addConverterFactory(ServerResponse.converterFactory())
            .build()
            .create(serviceClass);
    }

    /**
     * Same wiring as createService, but for endpoints whose body is the model itself, with no
     * envelope and no response-code check.
     */
    public static <T> T createPlainService(Class<T> serviceClass, String baseUrl) {
        return new Retrofit.Builder()
                .client(HttpClientHolder.getClient())
                .baseUrl(baseUrl)
                .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                .addConverterFactory(new ResultConverterFactory())
                .build()
                .create(serviceClass);
    }

    public static class FormBuilder {
        /**
         * Raw map from string keys to string values; a repeated key keeps the last value.
         */
        HashMap params = new HashMap<>();

        public FormBuilder(Object key, Object value) {
            put(key, value);
        }

        public FormBuilder put(Object key, Object value) {
            // Null values and values whose text is empty are dropped, and key and value are both
            // stored as text, so put("age", 3) serialises as {"age":"3"} and a null key becomes
            // the key "null".
            if(value != null && !"".equals(String.valueOf(value))) {
                params.put(String.valueOf(key), String.valueOf(value));
            }
            return this;
        }

        public RequestBody build() {
            // Gson writes the map as one flat JSON object; a form with no kept pairs yields {}.
            return RequestBody.create(MEDIA_TYPE_JSON, new Gson().toJson(params));
        }
    }

    /**
     * Used by build; it is declared after FormBuilder but is a static constant, so it is
     * initialised before any form is built.
     */
    private static final MediaType MEDIA_TYPE_JSON = MediaType.parse("application/json; charset=utf-8");

    /**
     * 没有被ServerResponse包裹的Response的converter
     */
    public static class ResultConverterFactory extends Converter.Factory {
        GsonConverterFactory gsonFactory = GsonConverterFactory.create();

        @Override
        public Converter<ResponseBody, ?> responseBodyConverter(final Type type, Annotation[] annotations, Retrofit retrofit) {
            return new Converter<ResponseBody, Object>() {
                @Override
                public Object convert(ResponseBody value) throws IOException {
                    try {
                        return parse(value);
                    } finally {
                        value.close();
                    }
                }

                public Object parse(ResponseBody body) throws IOException {
                    Object result;

                    // A BaseResponse target gets the shared instance without the body being read;
                    // any other type is read directly from the JSON with a fresh Gson, and the
                    // finally in convert closes the body either way.
                    if (type == BaseResponse.class) {
                        result = BaseResponse.instance;
                    } else {
                        Gson conv = new Gson();
                        result = conv.getAdapter(TypeToken.get(type)).read(conv.newJsonReader(body.charStream()));
                    }

                    return result;
                }
            };
        }

        @Override
        public Converter<?, RequestBody> requestBodyConverter(Type type, Annotation[] parameterAnnotations, Annotation[] methodAnnotations, Retrofit retrofit) {

            return gsonFactory.requestBodyConverter(type, parameterAnnotations, methodAnnotations, retrofit);
        }

        @Override
        public Converter<?, String> stringConverter(Type type, Annotation[] annotations, Retrofit retrofit) {

            return gsonFactory.stringConverter(type, annotations, retrofit);
        }
    }
}
