/*
 * Wraps `View` click handling in several ways: reporting listener exceptions, temporarily
 * disabling a view after a click, re-enabling it after a delay, and firing only after repeated
 * clicks. For multi-view setters, one wrapper instance is shared by every view passed in.
 */
package com.obveren.core.utils;

import android.view.View;

import com.obveren.core.utils.exception.ExceptionReporter;

public class ClickUtils {

    /**
     * Exceptions thrown by the listener are reported and not rethrown, so they never reach the
     * view's click dispatch.
     */
    public static void setSafeClickListener(final View.OnClickListener listener, View... views) {

        View.OnClickListener listenerSafe = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    listener.onClick(v);
                } catch (Exception e) {
                    ExceptionReporter.report(e);
                }
            }
        };
        for (View v : views) {
            v.setOnClickListener(listenerSafe);
        }
    }



    public static void setThrottledClickListener(final View.OnClickListener listener, final long delayTime, View... views) {
        View.OnClickListener listenerSafe = new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                try {
                    // The view ignores taps for `delayTime` milliseconds after each click, which
                    // throttles rapid repeats.
                    v.setClickable(false);
                    // The re-enable is posted first, so a listener that throws cannot leave the
                    // view unclickable.
                    v.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            v.setClickable(true);
                        }
                    },delayTime);
                    listener.onClick(v);
                } catch (Exception e) {
                    ExceptionReporter.report(e);
                }
            }
        };
        for (View v : views) {
            v.setOnClickListener(listenerSafe);
        }
    }

    public static void disableClickFor(final View view, long delay) {
        if (view == null) {
            return;
        }
        try {
            view.setClickable(false);
            // Using `SafeTask` means a failure while re-enabling is reported instead of thrown on
            // the main thread.
            view.postDelayed(new SafeTask() {
                @Override
                public void execute() throws Exception {
                    view.setClickable(true);
                }
            }, delay);
        } catch (Exception e) {
            Logger.e(e);
        }
    }

    /**
     * 点击次数超过 n 次时执行一次并重新计数
     */
    public static void setClickListenerEveryN(View view, final int n, final View.OnClickListener listener) {
        view.setOnClickListener(new View.OnClickListener() {
            // The count belongs to this listener instance. With n = 2, clicks 1 and 2 do nothing,
            // click 3 fires and resets the count, so the listener runs on every (n + 1)th click.
            int count;
            @Override
            public void onClick(View v) {
                count++;
                if (count > n) {
                    count = 0;
                    listener.onClick(v);
                }
            }
        });
    }
}
