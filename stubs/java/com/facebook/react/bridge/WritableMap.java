package com.facebook.react.bridge;

/**
 * Stand-in for React Native's WritableMap (see ReactPackage for why): a map that a module fills for JavaScript.
 */
public interface WritableMap extends ReadableMap {

    void putString(String key, String value);

    void putMap(String key, WritableMap value);
}
