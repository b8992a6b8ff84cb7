package com.startup.sdk;

/**
 * Stand-in for an unknown outside start-up hook that TaiheAppModule calls when the application is attached.
 * Nothing says what it set up, and no such package can be had, so the call does nothing.
 */
public class SdkInitializer {

    public static void init() {
    }
}
