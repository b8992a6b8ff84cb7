/*
 * Plugs this package into the app's module system. When the application attaches, it starts an
 * external SDK. The framework learns from the returned class lists which share handlers to create.
 * Enable, mode and state changes are ignored.
 */
package com.obveren.taiheapp;

import android.app.Application;
import android.support.annotation.NonNull;

import com.obveren.base.module.AppModule;
import com.obveren.base.action.ActionExecutor;
import com.obveren.base.router.UriHandler;
import com.obveren.base.webview.UrlOverrideCallback;

/**
 * Registers this module's share action executor and its "share"/"to_share" URI handlers. It declares no
 * activities and no web view handlers.
 */
public class TaiheAppModule implements AppModule {
    @Override
    public void setEnabled(boolean enabled) {
    }

    @Override
    public void attachApplication(Application application) {
        // The application object is not handed to the SDK; this runs each time attachApplication
        // is called.
        com.startup.sdk.SdkInitializer.init();
    }

    @Override
    public void setMode(int mode) {
    }

    @Override
    public void setState(int state) {
    }

    @Override
    public Class[] getActivityClasses() {
        // An empty array, not null, signals that there are no activities.
        return new Class[0];
    }

    @NonNull
    @Override
    public Class<? extends ActionExecutor>[] getServiceClasses() {
        return new Class[]{ShareServiceHandler.class};
    }

    @NonNull
    @Override
    public Class<? extends UriHandler>[] getReceiverClasses() {
        return new Class[]{ShareRouteHandler.class, ToShareRouteHandler.class};
    }

    @NonNull
    @Override
    public Class<? extends UrlOverrideCallback>[] getWebViewHandlers() {
        // This returns null, not an empty array as getActivityClasses does, so readers of this
        // list must handle null.
        return null;
    }
}
