/*
 * Decodes responses wrapped in an OUTPUT, RESPONSECODE and RESPONSECONTENT envelope: the converter
 * reads the whole envelope typed as ServerResponse of the requested type, checks the code, and
 * hands only OUTPUT to Retrofit. A code other than "000000" becomes a LogicException carrying the
 * mapped code and the server's message. Request bodies and string parameters are encoded by Gson
 * unchanged.
 */
package com.obveren.account.http.api;

import android.support.annotation.NonNull;

import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;
import com.google.gson.reflect.TypeToken;
import com.obveren.core.http.BaseResponse;
import com.obveren.core.http.ErrorConvertor;
import com.obveren.core.http.ServerResultCode;

import java.io.IOException;
import java.lang.annotation.Annotation;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;

import okhttp3.RequestBody;
import okhttp3.ResponseBody;

import retrofit2.Converter;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * 网络请求返回值的converter包裹类。
 *
 * 网络请求返回值Model:
 * {
 * "OUTPUT": 实际的内容,
 * "RESPONSECODE": "000000",
 * "RESPONSECONTENT": 000000的话OUTPUT会有数据，否则内容为错误信息
 * }
 *
 * 当类型为BaseResponse时，直接返回默认结构
 *
 */
public class ServerResponse<T> {
    @SerializedName("OUTPUT")
    public T output;

    @SerializedName("RESPONSECODE")
    public String responseCode;

    @SerializedName("RESPONSECONTENT")
    public String responseContent;

    @NonNull
    public static Converter.Factory converterFactory() {
        return new Converter.Factory() {
            @Override
            public Converter<ResponseBody, ?> responseBodyConverter(final Type type,
                                                                    Annotation[] annotations,
                                                                    Retrofit retrofit) {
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
                        Object result = null;

                        try {
                            //返回值被包裹在OUTPUT里面
                            Type parameterized = new ParameterizedType() {
                                @Override
                                public Type[] getActualTypeArguments() {
                                    return new Type[] {type};
                                }

                                @Override
                                public Type getRawType() {
                                    return ServerResponse.class;
                                }

                                @Override
                                public Type getOwnerType() {
                                    return ServerResponse.class;
                                }
                            };

                            // BaseResponse callers get the shared instance without the body being
                            // read or the code checked.
                            if (type == BaseResponse.class) {
                                result = BaseResponse.instance;
                            } else {
                                Gson conv = new Gson();
                                ServerResponse serverResponse  = (ServerResponse) conv.getAdapter(TypeToken.get(parameterized)).read(conv.newJsonReader(body.charStream()));

                                if (!"000000".equals(serverResponse.responseCode)) {
                                    throw new ErrorConvertor.LogicException(ServerResultCode.fromCode(serverResponse.responseCode), serverResponse.responseContent);
                                }

                                if (null == serverResponse.output) {
                                    // On success with no OUTPUT, a new instance is made through
                                    // the type's no-arg constructor, e.g. a PhoneModel whose phone
                                    // is null.
                                    result = ((Class)type).newInstance();
                                } else {
                                    result = serverResponse.output;
                                }
                            }

                        } catch (Exception e) {
                            //业务错误继续抛出，其他解析错误返回null
                            if (e instanceof ErrorConvertor.LogicException) {
                                throw (ErrorConvertor.LogicException) e;
                            }
                        }
                        return result;
                    }
                };
            }

            @Override
            public Converter<?, RequestBody> requestBodyConverter(Type type, Annotation[] parameterAnnotations, Annotation[] methodAnnotations, Retrofit retrofit) {
                // A new GsonConverterFactory is created for each lookup; encoding is plain Gson
                // with no envelope.
                return GsonConverterFactory.create().requestBodyConverter(type, parameterAnnotations, methodAnnotations, retrofit);
            }

            @Override
            public Converter<?, String> stringConverter(Type type, Annotation[] annotations, Retrofit retrofit) {
                return GsonConverterFactory.create().stringConverter(type, annotations, retrofit);
            }
        };
    }



}
