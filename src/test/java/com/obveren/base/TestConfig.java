package com.obveren.base;

import android.app.Application;

import com.obveren.base.common.config.AppConfig;
import com.obveren.base.common.config.UserConfig;
import com.obveren.base.utils.config.LocalConfig;
import com.obveren.core.base.AppContext;

import org.robolectric.RuntimeEnvironment;

import java.io.IOException;
import java.lang.reflect.Field;
import java.util.Map;

import backend.BackendServer;

/**
 * Robolectric keeps static fields from test to test while each test gets a new application: reset
 * binds AppContext, AppConfig's and UserConfig's stores and LocalConfig to this test's application
 * and its (empty) files, and points LocalConfig at the run's one backend replacement. Call it first
 * in a test that uses them: the URL settings (ApiConfig, HostConfig, ...) read LocalConfig once,
 * when first used, so every test of a run must talk to that one server.
 */
public class TestConfig {
    /**
     * Kept static so every test of the run reuses one server: the URL settings read its address
     * only once.
     */
    private static BackendServer backend;

    public static Application reset() {
        Application app = RuntimeEnvironment.getApplication();
        AppContext.init(app);
        clear(AppConfig.class, "tray");
        clear(UserConfig.class, "tray");
        clear(LocalConfig.class, "properties");
        // Runs after the stores are cleared, so the server's entries land in the fresh LocalConfig
        // rather than in one left by an earlier test.
        for (Map.Entry<String, String> e : backend().config().entrySet()) {
            LocalConfig.putString(e.getKey(), e.getValue());
        }
        return app;
    }

    /** The backend replacement of this run, started on first use; its state lasts the run. */
    public static BackendServer backend() {
        if (backend == null) {
            try {
                backend = BackendServer.start(0);
            } catch (IOException e) {
                // Turns the checked IOException into a test failure, so reset needs no throws
                // clause.
                throw new AssertionError(e);
            }
        }
        return backend;
    }

    /**
     * Nulls a static field by name. The field must be declared in cls itself, since inherited ones
     * aren't found, and must be static, because null is passed as the instance. Any failure
     * becomes an AssertionError.
     */
    public static void clear(Class<?> cls, String field) {
        try {
            Field f = cls.getDeclaredField(field);
            f.setAccessible(true);
            f.set(null, null);
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }
}
