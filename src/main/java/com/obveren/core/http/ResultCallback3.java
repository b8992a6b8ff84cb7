package com.obveren.core.http;

/**
 * Result of 3 requests zipped together (RxHelper.subscribeZip3).
 */
public interface ResultCallback3<X, Y, Z> {
    void onSuccess(X x, Y y, Z z);

    /**
     * No default here, so each implementation has to handle failure explicitly.
     */
    void onFail(ServerResultCode code, String message);
}
