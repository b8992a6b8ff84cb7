package com.obveren.core.http.mock;

/**
 * Settings of the client that HttpClientHolder.init builds.
 */
public class MockConfig {
    /**
     * Base URL given to HttpClientHolder.init; the token cookie is taken only from its answers.
     */
    public static String baseUrl;
    /**
     * Current login token, sent as the "token" cookie.
     */
    public static String token;
}
