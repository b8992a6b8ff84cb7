package com.tencent.tauth;

/**
 * Part of the QQ sign-in stand-in (see Tencent for why): what went wrong with a request.
 */
public class UiError {

    public final int errorCode;
    public final String errorMessage;

    public UiError(int errorCode, String errorMessage) {
        this.errorCode = errorCode;
        this.errorMessage = errorMessage;
    }
}
