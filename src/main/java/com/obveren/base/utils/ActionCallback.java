/*
 * Callback interface with one no-argument method for signalling that something has completed.
 */
package com.obveren.base.utils;

public interface ActionCallback {

    void onComplete();

}
