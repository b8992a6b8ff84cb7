package com.facebook.react.bridge;

/**
 * Stand-in for React Native's Callback (see ReactPackage for why): a JavaScript function handed to a module, which
 * the module calls with its answer.
 */
public interface Callback {

    void invoke(Object... args);
}
