/*
 * Wraps OkHttp for JSON APIs. get, post, put and delete build a request and enqueue it only when
 * the network is up. The body is then parsed into an ApiResult, using the callback's generic type
 * for the data. Every result is delivered on the main thread through mainHandler. Two lazily
 * created instances share this logic and differ only in their OkHttpClient. executeBatch runs
 * several requests one after another and succeeds only if each one returns OK. Static helpers
 * build Retrofit services over the shared client.
 */
package io.prinevel.cube.utils.http;

import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.google.gson.Gson;
import com.obveren.base.utils.http.HttpClientProvider;
import com.obveren.core.base.AppContext;
import com.obveren.core.http.HttpLogInfoException;
import com.obveren.core.http.ResultCallback;
import com.obveren.core.http.ServerResultCode;
import com.obveren.core.utils.NetworkUtils;
import com.obveren.core.utils.SafeTask;
import com.obveren.core.utils.exception.ExceptionReporter;

import java.io.IOException;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.net.ConnectException;
import java.net.SocketTimeoutException;
import java.util.Collection;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Retrofit;
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * Each instance holds its own OkHttpClient: the default one the shared client, the long timeout one
 * a client with longer timeouts.
 */
public class ApiClient {

    /**
     * Created on the first getDefaultInstance call and reused after that.
     */
    private static ApiClient defaultInstance = null;

    private static ApiClient longTimeoutInstance = null;

    /**
     * Set by the factory methods right after construction; buildCall uses it for every request.
     */
    private OkHttpClient client;

    // 使用该 Handler 在主线程处理回调
    private static Handler mainHandler = new Handler(Looper.getMainLooper()){

        // Catches anything a posted callback throws and reports it, so a failing callback does not
        // escape the main looper.
        @Override
        public void dispatchMessage(Message msg) {
            try {
                super.dispatchMessage(msg);
            } catch (Throwable e) {
                ExceptionReporter.report(e);
            }
        }

    };

    /**
     * Holds the server code, the message and the typed data parsed from one response body.
     */
    private class ApiResult<T> {

        ServerResultCode code;
        String          message;
        T               data;
    }

    public static ApiClient getDefaultInstance() {
        if (defaultInstance == null) {
            defaultInstance = new ApiClient();
            defaultInstance.client = HttpClientProvider.getClient();
        }
        return defaultInstance;
    }

    
    /**
     * readTimeout is set to 10 and then to 20 seconds, so 20 s applies; the write timeout is 10 s,
     * and everything else comes from the shared client.
     */
    public static ApiClient getLongTimeoutInstance() {
        if (longTimeoutInstance == null) {
            longTimeoutInstance = new ApiClient();
            longTimeoutInstance.client = HttpClientProvider.getClient().newBuilder().readTimeout(10,TimeUnit.SECONDS).writeTimeout(10, TimeUnit.SECONDS).readTimeout(20, TimeUnit.SECONDS).build();
        }
        return longTimeoutInstance;

    }

    public OkHttpClient getClient() {
        return client;
    }

    /**
     * Runs on a new thread and builds every call before sending any of them. It then executes the
     * calls synchronously in iteration order. The first exception or non-OK code stops the rest.
     * The batch callback then gets TIME_OUT whatever the cause, and the item callbacks hear
     * nothing. An empty collection leads straight to callback.onSuccess(true).
     */
    public <T> void executeBatch(final Collection<RequestItem<T>> items,
                                    final ResultCallback<Boolean> callback) {
        Thread t = new Thread(new SafeTask() {

            @Override
            public void execute() {
                try {
                    for (RequestItem<T> item : items) {
                        // Building first means a malformed URL fails the batch before any request
                        // goes out.
                        item.call = buildCall(item.url, item.body, item.type);
                    }

                    for (RequestItem<T> item : items) {
                        Response response = item.call.execute();
                        // Each item needs a callback whose class carries the data type, because
                        // parseResponse reads it from there; without one the parse yields null and
                        // the batch fails.
                        ApiResult<T> result = parseResponse(response.body().string(), item.callback);
                        if (result != null && result.code == ServerResultCode.OK) {
                            item.result = result.data;
                        }
                        else {
                            // Any non-OK or unparsed result jumps to the outer catch and aborts
                            // the batch.
                            throw new Exception();
                        }
                    }

                    // Item results are handed out on the main thread in iteration order, and the
                    // batch's onSuccess(true) comes only after all of them.
                    mainHandler.post(new SafeTask() {

                        @Override
                        public void execute() {
                            try {
                                for (RequestItem<T> item : items) {
                                    if (item.callback != null) {
                                        item.callback.onSuccess(item.result);
                                    }
                                }
                                callback.onSuccess(true);
                            }
                            catch (Exception e) {
                                ExceptionReporter.report(e);
                                callback.onError(ServerResultCode.DATA_PARSE_ERROR, "服务器有点忙，请稍后再试!");
                            }
                        }

                    });
                }
                catch (Exception e) {
                    // Network errors and server error codes alike reach the caller as TIME_OUT.
                    postFailure(callback, ServerResultCode.TIME_OUT, "网络异常，请稍后再试!!");
                    ExceptionReporter.report(e);
                }

            }
        });
        t.start();
    }

    public <T> Call get(String fullUrl, ResultCallback<T> callback) {
        return get(fullUrl, null, callback);
    }

    /**
     * Null values are skipped and values are URL-encoded, keys not; a trailing "&" is left,
     * e.g. {a=1} gives "url?a=1&".
     */
    public <T> Call get(String fullUrl, Map<String, Object> getParamsMap, ResultCallback<T> callback) {
        String requestUrl = fullUrl;
        if (getParamsMap != null && !getParamsMap.isEmpty()) {
            requestUrl += "?";
            for (Map.Entry<String, Object> entry : getParamsMap.entrySet()) {
                if (entry.getValue() != null) {
                    requestUrl += entry.getKey() + "=" + Uri.encode(String.valueOf(entry.getValue())) + "&";
                }
            }
        }
        // Returns the enqueued Call, or null when the request was never sent.
        return enqueueRequest(requestUrl, null, RequestType.GET, callback);
    }

    public <T> Call post(String url, RequestBody body, ResultCallback<T> callback) {
        return enqueueRequest(url, body, RequestType.POST, callback);
    }

    public <T> Call put(String url, RequestBody body, ResultCallback<T> callback) {
        return enqueueRequest(url, body, RequestType.PUT, callback);
    }

    public <T> Call delete(String fullUrl, ResultCallback<T> callback) {
        return enqueueRequest(fullUrl, null, RequestType.DELETE, callback);
    }

    /**
     * OkHttp rejects a null body for POST and PUT. The exception is thrown here and then caught in
     * enqueueRequest.
     */
    private Call buildCall(String fullUrl, RequestBody body, RequestType type) {
        Request.Builder requestBuilder = new Request.Builder().url(fullUrl);
        switch (type) {
            case GET:
                requestBuilder.get();
                break;
            case POST:
                requestBuilder.post(body);
                break;
            case PUT:
                requestBuilder.put(body);
                break;
            case DELETE:
                requestBuilder.delete();
                break;
        }
        Request request = requestBuilder.build();
        return client.newCall(request);
    }

    /**
     * Returns null when offline or when building fails, and the callback then gets the failure.
     * Otherwise it returns the live Call, which the caller may cancel. A cancelled call delivers
     * nothing to the callback.
     */
    private <T> Call enqueueRequest(String fullUrl, RequestBody body, RequestType type,
                                    final ResultCallback<T> callback) {
        Call call = null;
        try {
            if (NetworkUtils.isNetworkAvailable(AppContext.getApplication())) {
                call = buildCall(fullUrl, body, type);
                final Call requestCall = call;
                call.enqueue(new Callback() {

                    @Override
                    public void onFailure(Call call, IOException ioException) {
                        // Cancellation suppresses every callback; no CANCELED code is sent.
                        if(requestCall.isCanceled()) {
                            return;
                        }
                        // Timeouts and refused connections become TIME_OUT; any other I/O error
                        // becomes SERVER_DOWN.
                        if (ioException instanceof SocketTimeoutException
                                || ioException instanceof ConnectException) {
                            postFailure(callback, ServerResultCode.TIME_OUT, "连接超时");
                        }
                        else {
                            postFailure(callback, ServerResultCode.SERVER_DOWN, "服务器有点忙，请稍后再试");
                        }
                    }

                    @Override
                    public void onResponse(Call call, Response response) throws IOException {
                        // Body handling is skipped for cancelled calls, but the status logging
                        // below still runs.
                        if(!requestCall.isCanceled()) {
                            if (response.isSuccessful()) {
                                String content = response.body().string();
                                // A body that parses but carries a non-OK code still goes through
                                // dispatchResult and ends in onError.
                                ApiResult<T> result = parseResponse(content, callback);
                                if(result == null) {
                                    postFailure(callback, ServerResultCode.UNKNOWN_ERROR, "服务器有点忙，请稍后再试!");
                                }
                                else {
                                    dispatchResult(result, callback);
                                }
                            }
                            else if (response.code() == 401) {
                                // NEED_LOGIN also clears the login state, in
                                // ResultRunnableFactory.
                                postFailure(callback, ServerResultCode.NEED_LOGIN, "登录状态失效,请重新登录");
                            }
                            else if (response.code() == 400) {
                                // A 400 body is still parsed, so the server's own code and message
                                // reach the callback; if that code were OK, onSuccess would be
                                // called.
                                String content = response.body().string();
                                ApiResult<T> result = parseResponse(content, callback);
                                if(result != null) {
                                    dispatchResult(result, callback);
                                }
                                else {
                                    postFailure(callback, ServerResultCode.UNKNOWN_ERROR, "服务器有点忙，请稍后再试!");
                                }
                            }
                            else {
                                postFailure(callback, ServerResultCode.UNKNOWN_ERROR, "服务器有点忙，请稍后再试!");
                            }
                        }

                        // Every status of 400 or above is reported, including the 400 and 401
                        // cases handled above and cancelled calls.
                        if(response.code() >= 400) {
                            ExceptionReporter.report(new HttpLogInfoException("请求失败：" + response.toString()));
                        }
                    }
                });
            } else {
                // Offline: no request is built, and null is returned.
                postFailure(callback, ServerResultCode.NETWORK_ERROR, "请检查网络连接");
            }
        } catch (Exception e) {
            // Catches, for example, a malformed URL or a missing POST or PUT body thrown by
            // buildCall.
            postFailure(callback, ServerResultCode.UNKNOWN_ERROR, "服务器有点忙，请稍后再试");
        }

        return call;

    }

    @SuppressWarnings("unchecked")
    private <T> void dispatchResult(ApiResult<T> result,final ResultCallback<T> callback) {
        switch (result.code) {

            case OK:
                postSuccess(callback, result.data);
                break;
            default:
                postFailure(callback, result.code, result.message);
                break;
        }
    }

    /**
     * Always posts to the main thread; ResultRunnableFactory decides the extra handling for
     * NEED_LOGIN.
     */
    public static void postFailure(final ResultCallback callback,
                                   final ServerResultCode code,
                                   final String message ) {
        mainHandler.post(ResultRunnableFactory.createResultRunnable(code, message, callback));
    }

    /**
     * Returns null on malformed JSON, on an OK code whose data does not parse into the callback's
     * type, or when the callback's first generic interface has no type
     * argument, so callbacks must be anonymous or direct subclasses of a parameterized
     * ResultCallback. The "RESPONSECODE" format wins when both codes are present.
     */
    @SuppressWarnings("unchecked")
    private <T> ApiResult<T> parseResponse(String body,  final ResultCallback<T> callback) {
        try {
            JSONObject jsonObj = new JSONObject(body);
            ApiResult<T> result = new ApiResult<>();

            // Uses the callback class's first generic interface; for an anonymous new
            // ResultCallback<User>() this gives User.
            ParameterizedType pt = (ParameterizedType) callback.getClass().getGenericInterfaces()[0];
            Type dataType = pt.getActualTypeArguments()[0];

            boolean hasResponseCode = jsonObj.has("RESPONSECODE");
            boolean hasServerCode = jsonObj.has("code");

            if (!hasResponseCode && !hasServerCode) {
                result.code = ServerResultCode.UNKNOWN_ERROR;
                result.message = "服务器有点忙，请稍后再试!";
            }
            else if (hasResponseCode) {
                result.code = ServerResultCode.fromResponseCode(jsonObj.getString("RESPONSECODE"));
                try {
                    if (jsonObj.has("OUTPUT")) {
                        String jsonObjectString = jsonObj.getString("OUTPUT");
                        // getString turns a nested object back into JSON text, which Gson parses;
                        // a String target keeps that raw text, so "OUTPUT":{"a":1} gives
                        // "{\"a\":1}".
                        if (dataType != String.class) {
                            result.data = new Gson().fromJson(jsonObjectString, dataType);
                        }
                        else {
                            result.data = (T) jsonObjectString;
                        }
                    }
                }
                catch (Exception e) {
                    ExceptionReporter.report(e);
                    // On a non-OK code a bad data field is tolerated, so the error code and
                    // message still reach onError with null data.
                    if (result.code == ServerResultCode.OK) {
                        return null;
                    }
                }

                // A failure to read the message is reported but never fails the parse.
                try {
                    if (jsonObj.has("RESPONSECONTENT")) {
                        result.message = jsonObj.getString("RESPONSECONTENT");
                    }
                }
                catch (Exception e) {
                    ExceptionReporter.report(e);
                }
            }
            else {
                // Same handling as the RESPONSECODE branch, but with the "code", "data" and
                // "message" keys.
                result.code = ServerResultCode.fromCode(jsonObj.getString("code"));
                try {
                    if (jsonObj.has("data")) {
                        String jsonObjectString = jsonObj.getString("data");
                        if (dataType != String.class) {
                            result.data = new Gson().fromJson(jsonObjectString, dataType);
                        }
                        else {
                            result.data = (T) jsonObjectString;
                        }
                    }
                }
                catch (Exception e) {
                    ExceptionReporter.report(e);
                    if (result.code == ServerResultCode.OK) {
                        return null;
                    }
                }

                try {
                    if (jsonObj.has("message")) {
                        result.message = jsonObj.getString("message");
                    }
                } catch (JSONException e) {
                    ExceptionReporter.report(e);
                }
            }

            return result;

        } catch (Exception e) {
            ExceptionReporter.report(e);

            return null;
        }
    }

    /**
     * Package-private so ApiCallback can deliver Retrofit successes through the same main-thread
     * handler.
     */
    static <T> void postSuccess(final ResultCallback<T> callback,final T data) {
        mainHandler.post(new SafeTask() {
            @Override public void execute() {
                callback.onSuccess(data);
            }
        });
    }

    /**
     * Uses the shared client from HttpClientProvider, not this instance's, with Gson for bodies.
     */
    public static <T> T createService(String baseUrl, Class<T> serviceClass) {
        Retrofit retrofit = new Retrofit.Builder()
                                    .client(HttpClientProvider.getClient())
                                    .baseUrl(baseUrl)
                                    .addConverterFactory(GsonConverterFactory.create())
                                    .build();
        return retrofit.create(serviceClass);
    }

    /**
     * Same as createService, plus the RxJava2 call adapter, so service methods can return RxJava2
     * types.
     */
    public static <T> T createRxService(String baseUrl, Class<T> serviceClass) {

        Retrofit retrofit = new Retrofit.Builder()
                .client(HttpClientProvider.getClient())
                .baseUrl(baseUrl)
                .addConverterFactory(GsonConverterFactory.create())
                .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                .build();
        return retrofit.create(serviceClass);
    }

}
