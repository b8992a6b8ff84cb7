package com.obveren.core.http;

/**
 * Result of 5 requests zipped together (RxHelper.subscribeZip5).
 */
public interface ResultCallback5<X, Y, Z, T, B> {
    void onSuccess(X x, Y y, Z z, T t, B b);

    /**
     * Abstract, so every implementation must say what a failure does.
     */
    void onFail(ServerResultCode code, String message);
}
