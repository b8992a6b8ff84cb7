package com.obveren.core.http;

/**
 * The "error" object of an ErrorBody.
 */
public class ErrorResponse {
    /**
     * Server code as a number; ServerResultCode.fromCode takes it as a string, e.g. "401".
     */
    private int code;
    private String message;
    /**
     * Token of the pending sign-in, given with a 401 so the login can be retried.
     */
    private String token;

    public int getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }

    public String getToken() {
        return token;
    }
}
