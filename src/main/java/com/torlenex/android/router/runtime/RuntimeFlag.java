/*
 * Declares a marker annotation with no elements, kept at runtime so reflection can detect it.
 */
package com.torlenex.android.router.runtime;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@Retention(RetentionPolicy.RUNTIME)
public @interface RuntimeFlag
{

}
