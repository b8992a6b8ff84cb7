/*
 * Adapts Retrofit's Callback to the app's ResultCallback. A successful HTTP body is passed to
 * onSuccess. Any other outcome goes to ErrorConvertor, which turns it into a code and message for
 * onError. Both paths are delivered through ApiClient's main-thread handler. Each failure is also
 * reported as an HttpLogInfoException that carries the request details. Subclasses supply only
 * onSuccess and onError.
 */
package io.prinevel.cube.utils.http;

import com.obveren.core.http.ErrorConvertor;
import com.obveren.core.http.HttpLogInfoException;
import com.obveren.core.http.ResultCallback;
import com.obveren.core.http.ServerResultCode;
import com.obveren.core.utils.exception.ExceptionReporter;

import io.reactivex.annotations.NonNull;
import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.adapter.rxjava2.HttpException;

public abstract class ApiCallback<T> implements ResultCallback<T>, Callback<T> {

    @Override
    public void onResponse(Call<T> call, Response<T> response) {
        // Retrofit counts a status of 200 to 299 as successful.
        if (response.isSuccessful()) {
            ApiClient.postSuccess(this, response.body());
        }
        else {
            ErrorConvertor.ErrorResult result = ErrorConvertor.convert(new HttpException(response));
            ApiClient.postFailure(this, result.code, result.message);

            logRequestError(new HttpException(response));
        }
    }

    @Override
    public void onFailure(Call<T> call, Throwable throwable) {
        // A cancelled call skips conversion and gets CANCELED_BY_USER with a null message.
        if (!call.isCanceled()) {
            ErrorConvertor.ErrorResult result = ErrorConvertor.convert(throwable);
            ApiClient.postFailure(this, result.code, result.message);
        }
        else {
            ApiClient.postFailure(this, ServerResultCode.CANCELED_BY_USER, null);
        }

        // Runs for cancellations too, so every failure is logged.
        logRequestError(throwable);
    }

    /**
     * For a retrofit2.HttpException the log text holds the raw request, the raw response headers
     * and the response; for any other throwable it holds the message. Errors while building the
     * text are swallowed, so whatever was gathered is still reported.
     */
    private static void logRequestError(@NonNull Throwable throwable) {
        StringBuilder sb = new StringBuilder();

        sb.append("请求异常：").append(throwable.getClass().getName()).append('\n');
        try {
            if (throwable instanceof retrofit2.HttpException) {
                retrofit2.HttpException httpException = (retrofit2.HttpException) throwable;
                sb.append("Request:").append(httpException.response().raw().request().toString()).append('\n');
                sb.append("Headers:").append(httpException.response().raw().headers().toString()).append('\n');
                sb.append("Response:").append(httpException.response().toString()).append('\n');
            }
            else {
                sb.append(throwable.getMessage());
            }
        } catch (Exception ignore) {
        }

        ExceptionReporter.report(new HttpLogInfoException(sb.toString()));
    }

    @Override
    public abstract void onSuccess(T t);

    @Override
    public abstract void onError(ServerResultCode code, String message);
}
