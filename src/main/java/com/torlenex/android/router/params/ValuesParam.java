/*
 * Declares a runtime-retained annotation holding an array of string values, readable through
 * reflection.
 */
package com.torlenex.android.router.params;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@Retention(RetentionPolicy.RUNTIME)
public @interface ValuesParam
{
    String[] values();
}
