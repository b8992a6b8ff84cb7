package com.obveren.base;

import android.app.Application;

import com.obveren.base.common.config.AppConfig;
import com.obveren.base.common.config.UserConfig;
import com.obveren.base.utils.config.LocalConfig;
import com.obveren.core.base.AppContext;

import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;

/**
 * Robolectric keeps static fields from test to test while each test gets a new application: this
 * binds AppContext, AppConfig's and UserConfig's stores and LocalConfig to this test's
 * application and its (empty) files. Call it first in a test that uses them.
 */
public class TestConfig {
    public static Application reset() {
        Application app = RuntimeEnvironment.getApplication();
        AppContext.init(app);
        clear(AppConfig.class, "tray");
        clear(UserConfig.class, "tray");
        clear(LocalConfig.class, "properties");
        return app;
    }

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
