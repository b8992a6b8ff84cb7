package com.obveren.core.http;

/**
 * Result of 4 requests zipped together (RxHelper.subscribeZip4).
 */
public interface ResultCallback4<A, B, C, D> {
    void onSuccess(A a, B b, C c, D d);

    /**
     * Must be implemented; there is no fallback as in ResultCallback.
     */
    void onFail(ServerResultCode code, String message);
}
