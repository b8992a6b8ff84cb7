/*
 * Contract for receiving a reported throwable; an implementation may itself throw.
 */
package com.obveren.core.utils.exception;

public interface ExceptionListener {
    void handle(Throwable throwable) throws Throwable;
}
