package com.obveren.base.webview;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashSet;

/**
 * The web page URL handlers that the app's modules give (AppModule.getWebViewHandlers); each web
 * view gets a new instance of each.
 */
public class UrlInterceptors {
    /**
     * A linked set keeps registration order and drops a class registered twice.
     */
    private static final LinkedHashSet<Class<? extends UrlOverrideCallback>> handlers = new LinkedHashSet<>();

    /**
     * Registers handlers in the order given; null (a module without handlers) is ignored.
     */
    public static synchronized void add(Class<? extends UrlOverrideCallback>... classes) {
        if (classes != null) {
            for (Class<? extends UrlOverrideCallback> clazz : classes) {
                if (clazz != null) {
                    handlers.add(clazz);
                }
            }
        }
    }

    public static synchronized Collection<Class<? extends UrlOverrideCallback>> defaults() {
        // A copy, so callers can iterate while another thread adds.
        return new ArrayList<>(handlers);
    }
}
