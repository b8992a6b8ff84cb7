/*
 * Turns a view into a button that finishes the activity it is shown in.
 */
package com.obveren.base.utils;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.view.View;

public class ViewUtils {

    /**
     * Makes the view a close button: a click finishes the activity that shows it.
     */
    public static void setupCloseButton(View view) {
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Context context = v.getContext();
                // A view's context may be a ContextWrapper around the activity, so it unwraps base
                // contexts until an Activity appears; with none, the click does nothing.
                while (!(context instanceof Activity) && context instanceof ContextWrapper) {
                    context = ((ContextWrapper) context).getBaseContext();
                }
                if (context instanceof Activity) {
                    ((Activity) context).finish();
                }
            }
        });
    }
}
