/*
 * Host a UriHandler matches; UriRouter checks it only alongside @Scheme.
 */
package com.obveren.base.router;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@Retention(RetentionPolicy.RUNTIME)
public @interface Host {
    String host();
}
