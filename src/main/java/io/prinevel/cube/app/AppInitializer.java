/*
 * Plugs the app into a module system: it prepares React Native bundle loading when the application
 * attaches, refreshes bundles as the app starts and stops, and on stop either restarts the process
 * through Sophix or checks for a new hot patch. It registers no activities, services or URI
 * handlers, only the six web view bridge handlers, each of which claims a jsbridge URL by its
 * scheme and host.
 */
package io.prinevel.cube.app;

import android.app.Application;
import android.support.annotation.NonNull;

import com.obveren.base.common.config.AppConfig;
import com.obveren.base.module.AppModule;
import com.obveren.base.action.ActionExecutor;
import com.obveren.base.router.UriHandler;
import com.obveren.base.webview.UrlOverrideCallback;
import com.obveren.core.base.AppContext;
import com.obveren.core.utils.exception.ExceptionReporter;
import com.taobao.sophix.SophixManager;

import io.prinevel.cube.app.webjs.ClearCookieHandler;
import io.prinevel.cube.app.webjs.ClipboardCopyHandler;
import io.prinevel.cube.app.webjs.ContactPickerHandler;
import io.prinevel.cube.app.webjs.CooperateAppHandler;
import io.prinevel.cube.app.webjs.LoginSucceedHandler;
import io.prinevel.cube.app.webjs.PictureChooserHandler;
import io.prinevel.cube.component.rn.RnBundleLoader;
import io.prinevel.cube.component.rn.RnBundleRepository;

/**
 * Covers the raw new Class[0] arrays that are returned where generic Class arrays are declared.
 */
@SuppressWarnings("unchecked")
public class AppInitializer implements AppModule {
    @Override
    public void attachApplication(Application app) {
        RnBundleLoader.init(app);
        // The refresh at attach time runs only in the main process; other processes only get the
        // loader initialised.
        if (AppContext.isMainProcess()) {
            RnBundleRepository.refresh(true);
        }
    }

    @Override
    public void setMode(int mode) {

    }

    @Override
    public void setState(int state) {
        if (state == AppModule.STATE_STOP) {
            // 刷新Bundle
            RnBundleRepository.refresh(true);

            if (AppConfig.isKillProcess()) {
                // The one-shot flag is cleared before the kill call, since code after
                // killProcessSafely may not get to run.
                AppConfig.setKillProcess(false);
                SophixManager.getInstance().killProcessSafely();
            } else {
                try {
                    // Patch lookup is skipped while the debug override is set; any throwable is
                    // reported so it does not break the stop handling.
                    if (!AppConfig.isOverrideDebug())
                        SophixManager.getInstance().queryAndLoadNewPatch();
                } catch (Throwable ex) {
                    ExceptionReporter.report(ex);
                }
            }
        }

        if (state == AppModule.STATE_START) {
            RnBundleRepository.refresh(false);
        }
    }

    @Override
    public void setEnabled(boolean enabled) {

    }

    @Override
    public Class[] getActivityClasses() {
        return new Class[0];
    }

    @NonNull
    @Override
    public Class<? extends ActionExecutor>[] getServiceClasses() {
        return new Class[0];
    }

    @NonNull
    @Override
    public Class<? extends UriHandler>[] getReceiverClasses() {
        return new Class[0];
    }

    @NonNull
    @Override
    public Class<? extends UrlOverrideCallback>[] getWebViewHandlers() {
        // Each handler matches a different jsbridge host, so a URL is claimed by at most one of
        // them.
        return new Class[]{ContactPickerHandler.class, CooperateAppHandler.class, PictureChooserHandler.class
                , ClearCookieHandler.class, ClipboardCopyHandler.class, LoginSucceedHandler.class};
    }
}
