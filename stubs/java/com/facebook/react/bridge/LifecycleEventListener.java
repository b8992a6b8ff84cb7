package com.facebook.react.bridge;

/**
 * Stand-in for React Native's LifecycleEventListener (see ReactPackage for why): told when the host activity
 * resumes, pauses and is destroyed.
 */
public interface LifecycleEventListener {

    void onHostResume();

    void onHostPause();

    void onHostDestroy();
}
