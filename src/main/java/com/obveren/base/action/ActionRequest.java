/*
 * Describes one action call: the name matched against @Action names, optional parameters with
 * their format string, an optional callback and a context.
 */
package com.obveren.base.action;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import java.util.Map;

@Deprecated
public interface ActionRequest {
    @NonNull
    String getActionName();

    @Nullable
    String getParamFormat();

    @Nullable
    Map<String, ?> getParams();

    @Nullable
    ActionCallback getCallback();

    @NonNull
    Context getContext();
}
