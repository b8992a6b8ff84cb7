/*
 * Holds the server's nested error object; getError returns null until the field has been filled.
 */
package com.obveren.core.http;

/**
 * 服务器错误返回：{"error":{"code":24,"message":"...","token":"..."}}
 */
public class ErrorBody {
    private ErrorResponse error;

    public ErrorResponse getError() {
        return error;
    }
}
