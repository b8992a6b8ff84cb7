/*
 * Runtime-retained annotation holding an array of path strings.
 */
package com.obveren.base.router;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@Retention(RetentionPolicy.RUNTIME)
public @interface UrlPaths {
    String[] paths();
}
