/*
 * URI scheme a UriHandler accepts; UriRouter checks @Host only after it matches.
 */
package com.obveren.base.router;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@Retention(RetentionPolicy.RUNTIME)
public @interface Scheme {
    String scheme();
}
