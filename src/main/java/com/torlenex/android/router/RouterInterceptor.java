package com.torlenex.android.router;

/**
 * Runs on every request before it is matched; returns the request to route, possibly a new one
 * (for example with a rewritten url).
 */
public interface RouterInterceptor {
    /**
     * Returning null, or a request with a null url, keeps the incoming request unchanged.
     */
    RouterRequest intercept(RouterRequest request);
}
