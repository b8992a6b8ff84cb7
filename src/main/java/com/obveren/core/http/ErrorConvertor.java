/*
 * Turns any request failure into an ErrorResult holding a ServerResultCode and a message for the
 * user. Registered ErrorHandlers get the first say. Otherwise network exceptions, HTTP error
 * responses and LogicException are classified in turn, and for status 400 the JSON error body
 * picks a finer code. Anything unrecognised, or any failure while classifying, yields
 * UNKNOWN_ERROR with a generic busy message.
 */
package com.obveren.core.http;

import android.util.Log;

import com.google.gson.Gson;
import com.obveren.core.http.mock.MockResult;
import com.obveren.core.utils.exception.ExceptionReporter;

import java.net.ConnectException;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;
import java.util.LinkedList;

import retrofit2.HttpException;

public class ErrorConvertor {

    /**
     * Lets code raise a failure that convert returns with the code and message it was built with.
     */
    public static class LogicException extends RuntimeException {
        private ErrorResult result = new ErrorResult();

        public LogicException(ServerResultCode code, String msg) {
            result.code = code;
            result.message = msg;
        }

        public LogicException(String msg) {
            result.code = ServerResultCode.UNKNOWN_ERROR;
            result.message = msg;
        }

        public ErrorResult getResult() {
            return result;
        }
    }

    /**
     * Static and shared by every convert call; addErrorHandler appends, and handlers are asked in
     * the order they were added.
     */
    private static LinkedList<ErrorHandler> errorHandlers = new LinkedList<>();

    /**
     * 添加一个异常捕获回调，返回非空结果时优先使用该结果
     * @param handler 异常捕获回调
     */
    public static void addErrorHandler(ErrorHandler handler) {
        errorHandlers.add(handler);
    }

    public static ErrorResult convert(final Throwable e) {
        final ErrorResult errorResult = new ErrorResult();
        errorResult.code = ServerResultCode.UNKNOWN_ERROR;
        errorResult.message = "服务器有点忙，请稍后再试!";
        // The first non-null result wins and skips all built-in classification, including the
        // LogicException case.
        for (ErrorHandler handler : errorHandlers) {
            ErrorResult result = handler.handle(e);
            if (result != null) {
                return result;
            }
        }
        // Any throwable below is reported, and the default result, or whatever fields were already
        // set, is returned.
        try {
            if ((e instanceof ConnectException) || (e instanceof UnknownHostException)
                    || (e instanceof SocketTimeoutException)) {
                errorResult.code = ServerResultCode.NETWORK_ERROR;
                errorResult.message = "网络异常，请稍后再试!!";
            } else if (e instanceof HttpException) {
                HttpException he = (HttpException) e;
                // Reading the error body as a string consumes it, so it is read once here and
                // reused for logging and for both JSON parses.
                String errorBodyStr = he.response().errorBody().string();
                int code = he.code();
                Log.e("errorBody", errorBodyStr);
                Log.e("code", code + "");
                // Any 5xx code maps to SERVER_DOWN.
                if (code >= 500 && code < 600) {
                    errorResult.code = ServerResultCode.SERVER_DOWN;
                    errorResult.message = "服务器有点忙，请稍后再试!";
                } else if (code == 401) {
                    errorResult.code = ServerResultCode.NEED_LOGIN;
                    errorResult.message = "登录状态失效";
                } else {
                    // Parsed only for statuses other than 5xx and 401; a body that is not valid
                    // JSON makes Gson throw, leaving the UNKNOWN_ERROR default.
                    ErrorBody errorBody = new Gson().fromJson(errorBodyStr, ErrorBody.class);
                    if (code == 400) {
                        if (errorBody != null && errorBody.getError() != null) {
                            // Result codes not listed below keep UNKNOWN_ERROR but still take the
                            // server's message; e.g. status 400 with error code 25 gives
                            // IS_BIND_TRC_ACCOUNT, while error code 3 gives UNKNOWN_ERROR.
                            int resultCode = errorBody.getError().getCode();
                            //已经绑定了微信号
                            if (24 == resultCode) {
                                errorResult.code = ServerResultCode.IS_BINDED_WECHAT;
                            }
                            //已经绑定了账号
                            if (25 == resultCode) {
                                errorResult.code = ServerResultCode.IS_BIND_TRC_ACCOUNT;
                            }
                            //必须重设登录密码
                            if (601 == resultCode) {
                                errorResult.code = ServerResultCode.MUST_RESET_LOGIN_PWD;
                            }
                            if (8 == resultCode) {
                                errorResult.code = ServerResultCode.NEED_IMAGE_CAPTCHA;
                            }
                            errorResult.message = errorBody.getError().getMessage();
                        }else{
                            // Without an error object the same body is parsed a second time as
                            // MockResult and its message is used.
                            errorResult.message = new Gson().fromJson(errorBodyStr, MockResult.class).message;
                        }
                    } else {
                        // Other statuses such as 403 or 404 keep UNKNOWN_ERROR, and only the
                        // message may change.
                        if (errorBody != null && errorBody.getError() != null) {
                            errorResult.message = errorBody.getError().getMessage();
                        }
                    }
                }
            } else if (e instanceof LogicException) {
                // Returns the exception's own ErrorResult object rather than the default built
                // above.
                return ((LogicException)e).getResult();
            }
        } catch (Throwable t) {
            ExceptionReporter.report(t);
        }
        return errorResult;
    }

    public static class ErrorResult {
        public ServerResultCode code;
        public String message;
    }
}
