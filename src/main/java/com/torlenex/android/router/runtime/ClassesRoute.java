/*
 * Declares a runtime-retained annotation whose single element is an array of class objects.
 */
package com.torlenex.android.router.runtime;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@Retention(RetentionPolicy.RUNTIME)
public @interface ClassesRoute
{
    Class[] classes();
}
