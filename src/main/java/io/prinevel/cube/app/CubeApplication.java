package io.prinevel.cube.app;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import com.obveren.base.action.ActionDispatcher;
import com.obveren.base.module.AppModule;
import com.obveren.base.router.RouterConfig;
import com.obveren.base.router.UriRouter;
import com.obveren.base.webview.UrlInterceptors;
import com.obveren.core.base.AppContext;
import com.obveren.core.http.HttpClientHolder;
import com.obveren.taiheapp.TaiheAppModule;

import io.prinevel.cube.utils.ShakeInfoOverlay;
import io.prinevel.cube.utils.http.HttpInitializer;

/**
 * The application: sets up core, HTTP and the router, then attaches the app's modules and registers
 * what they give (action executors, URI handlers, web view handlers). The modules get STATE_START when
 * the app comes to the foreground (its first activity starts) and STATE_STOP when it leaves it (its
 * last activity stops).
 */
public class CubeApplication extends Application {
    /**
     * Modules are attached, registered and given states in this array order.
     */
    private final AppModule[] modules = {new TaiheAppModule(), new AppInitializer()};
    /**
     * Started activities not yet stopped. It is only changed in lifecycle callbacks, which run on
     * the main thread.
     */
    private int startedActivities;

    @Override
    public void onCreate() {
        super.onCreate();
        AppContext.init(this);
        // One client per process: HttpClientHolder refuses a second one.
        if (HttpClientHolder.getClient() == null) {
            HttpInitializer.initialize();
        }
        RouterConfig.init(this);
        // Each module is attached before its classes and handlers are registered.
        for (AppModule module : modules) {
            module.attachApplication(this);
            ActionDispatcher.register(module.getServiceClasses());
            UriRouter.register(module.getReceiverClasses());
            UrlInterceptors.add(module.getWebViewHandlers());
        }
        // Registered after the modules are set up, so the first activity start reaches modules
        // that are already attached.
        registerActivityLifecycleCallbacks(foregroundTracker);
        ShakeInfoOverlay.registerShakeListener(this);
    }

    private void setState(int state) {
        for (AppModule module : modules) {
            module.setState(state);
        }
    }

    private final ActivityLifecycleCallbacks foregroundTracker = new ActivityLifecycleCallbacks() {
        @Override
        public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        }

        @Override
        public void onActivityStarted(Activity activity) {
            // A change from 0 to 1 means the app came to the foreground.
            if (startedActivities++ == 0) {
                setState(AppModule.STATE_START);
            }
        }

        @Override
        public void onActivityResumed(Activity activity) {
        }

        @Override
        public void onActivityPaused(Activity activity) {
        }

        @Override
        public void onActivityStopped(Activity activity) {
            // A change from 1 to 0 means the app left the foreground.
            if (--startedActivities == 0) {
                setState(AppModule.STATE_STOP);
            }
        }

        @Override
        public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
        }

        @Override
        public void onActivityDestroyed(Activity activity) {
        }
    };
}
