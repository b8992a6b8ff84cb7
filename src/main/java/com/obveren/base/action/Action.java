/*
 * Runtime-visible name that ActionDispatcher matches against a request's action name.
 */
package com.obveren.base.action;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@Deprecated
@Retention(RetentionPolicy.RUNTIME)
public @interface Action {
    String name();
}
