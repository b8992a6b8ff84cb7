package com.obveren.core.http.mock;

/**
 * Error answer without an "error" object: {"message":"..."}.
 */
public class MockResult {
    /**
     * Failure text taken from the server's body.
     */
    public String message;
}
