/*
 * Unchecked exception carrying request-failure text built by RxHelper.logError for reporting.
 */
package com.obveren.core.http;

public class HttpLogInfoException extends RuntimeException{

    public HttpLogInfoException(String message) {
        super(message);
    }

}
