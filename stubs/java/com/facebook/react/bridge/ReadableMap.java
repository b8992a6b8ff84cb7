package com.facebook.react.bridge;

/**
 * Stand-in for React Native's ReadableMap (see ReactPackage for why): a map that JavaScript hands to a module.
 */
public interface ReadableMap {

    String getString(String name);
}
