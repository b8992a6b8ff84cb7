package com.obveren.core.http;

/**
 * Tried by ErrorConvertor.convert before its own mapping; null means not handled.
 */
public interface ErrorHandler {
    /**
     * A non-null result replaces ErrorConvertor's own mapping for this throwable.
     */
    ErrorConvertor.ErrorResult handle(Throwable throwable);
}
