package com.tencent.connect.common;

/**
 * Part of the QQ sign-in stand-in (see com.tencent.tauth.Tencent for why): the request code of a sign-in result.
 */
public final class Constants {

    public static final int REQUEST_LOGIN = 10101;

    private Constants() {
    }
}
