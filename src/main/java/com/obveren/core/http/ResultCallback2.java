package com.obveren.core.http;

/**
 * Result of 2 requests zipped together (RxHelper.subscribeZip2).
 */
public interface ResultCallback2<X, Y> {
    void onSuccess(X x, Y y);

    /**
     * Abstract, unlike ResultCallback.onFail, so every implementation must handle failure itself.
     */
    void onFail(ServerResultCode code, String message);
}
