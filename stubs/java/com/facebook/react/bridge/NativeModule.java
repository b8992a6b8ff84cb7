package com.facebook.react.bridge;

/**
 * Stand-in for React Native's NativeModule (see ReactPackage for why): a module that JavaScript reaches by its name.
 */
public interface NativeModule {

    String getName();
}
