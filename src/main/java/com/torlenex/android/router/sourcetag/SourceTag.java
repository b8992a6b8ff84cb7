/*
 * Declares a marker annotation with source retention, so the compiler drops it and it never
 * reaches class files.
 */
package com.torlenex.android.router.sourcetag;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@Retention(RetentionPolicy.SOURCE)
public @interface SourceTag
{

}
