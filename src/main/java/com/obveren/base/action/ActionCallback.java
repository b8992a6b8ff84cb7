/*
 * Receives the string outcome of a dispatched action, either success or failure.
 */
package com.obveren.base.action;

@Deprecated
public interface ActionCallback {

    void onSuccess(String result);

    void onFailure(String result);
}
