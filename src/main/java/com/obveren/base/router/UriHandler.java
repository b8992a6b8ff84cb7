/*
 * Tries to handle a URI; returning true ends UriRouter's search and caches the class.
 */
package com.obveren.base.router;

import android.content.Context;
import android.net.Uri;
import android.support.annotation.Nullable;

import io.reactivex.annotations.NonNull;

public interface UriHandler {
    boolean handle(@NonNull Uri uri, @Nullable Context context);
}
