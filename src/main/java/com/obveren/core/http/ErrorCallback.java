package com.obveren.core.http;

/**
 * A ResultCallback that gets the raw Throwable of a failed request instead of a converted code
 * and message (see RxHelper.subscribe).
 */
public interface ErrorCallback<T> extends ResultCallback<T> {
    /**
     * Receives the failure unconverted, so the caller can inspect its exception type.
     */
    void onError(Throwable throwable);
}
