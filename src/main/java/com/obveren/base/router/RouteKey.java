/*
 * Runtime-retained annotation carrying a single string key.
 */
package com.obveren.base.router;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@Retention(RetentionPolicy.RUNTIME)
public @interface RouteKey {
    String key();
}
