/*
 * Writes the given throwable's stack trace to standard error through printStackTrace.
 */
package com.obveren.core.utils.exception;

public abstract class ExceptionPrinter {
    public static void print(ExceptionListener listener, Throwable throwable) throws Throwable {
        throwable.printStackTrace();
    }
}
