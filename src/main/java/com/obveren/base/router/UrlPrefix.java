/*
 * Prefixes a UriHandler claims; UriRouter tests them with startsWith on the full URI.
 */
package com.obveren.base.router;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@Retention(RetentionPolicy.RUNTIME)
public @interface UrlPrefix {
    String[] prefixes();
}
