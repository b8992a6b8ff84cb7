package com.obveren.core.utils.exception;

import java.util.LinkedList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Static fan-out of throwables to registered listeners on a single background thread.
 */
public class ExceptionReporter {

    /**
     * Not synchronized; listeners should be added before reports start, because dispatch iterates
     * this list on the executor thread.
     */
    private static LinkedList<ExceptionListener> listeners = new LinkedList<>();

    private static ExecutorService executor = null;

    public static void addListener(ExceptionListener listener) {
        listeners.add(listener);
    }

    public static synchronized void report(final Throwable throwable) {
        // Created lazily on first report; the method is synchronized, so there is only one.
        if (executor == null) {
            executor = Executors.newSingleThreadExecutor();
        }
        executor.submit(new Runnable() {
            @Override
            public void run() {
                dispatch(throwable);
            }
        });
    }

    public static void dispatch(Throwable throwable) {
        for (ExceptionListener listener : listeners) {
            try {
                listener.handle(throwable);
            } catch (Throwable e) {
                // A failing listener's error is printed, not reported again, so a listener that
                // always throws cannot keep re-queuing work.
                e.printStackTrace();
            }
        }
    }
}
