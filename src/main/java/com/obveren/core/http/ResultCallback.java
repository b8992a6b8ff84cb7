package com.obveren.core.http;

/**
 * 请求结果回调。
 * The failure arrives under three names: RxHelper calls onFail, ApiClient calls onError, and most
 * callers override onFailure. Each default hands on to the next, so a caller gets the failure in
 * whichever of them it overrides.
 */
public interface ResultCallback<T> {
    void onSuccess(T t);

    default void onFail(ServerResultCode code, String message) {
        onError(code, message);
    }

    default void onError(ServerResultCode code, String message) {
        onFailure(code, message);
    }

    /**
     * End of the chain and empty, so a callback overriding none of the three ignores failures.
     */
    default void onFailure(ServerResultCode code, String message) {
    }
}
