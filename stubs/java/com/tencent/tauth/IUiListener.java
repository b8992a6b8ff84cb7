package com.tencent.tauth;

/**
 * Part of the QQ sign-in stand-in (see Tencent for why): told how a sign-in or profile request ended.
 */
public interface IUiListener {

    void onComplete(Object response);

    void onError(UiError error);

    void onCancel();
}
