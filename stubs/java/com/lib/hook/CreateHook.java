package com.lib.hook;

/**
 * Stand-in for an unknown outside hook that CustomShareActivity calls in onCreate. Nothing says what it did, and
 * no such package can be had, so the call does nothing.
 */
public class CreateHook {

    public static void onCreate() {
    }
}
