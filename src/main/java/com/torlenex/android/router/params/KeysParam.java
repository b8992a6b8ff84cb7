/*
 * Declares a runtime-retained annotation carrying an array of string keys, readable through
 * reflection.
 */
package com.torlenex.android.router.params;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@Retention(RetentionPolicy.RUNTIME)
public @interface KeysParam
{
    String[] keys();
}
