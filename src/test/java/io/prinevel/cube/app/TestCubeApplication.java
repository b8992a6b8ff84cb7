package io.prinevel.cube.app;

import com.obveren.base.TestConfig;
import com.obveren.base.action.ActionDispatcher;
import com.obveren.base.common.config.AppConfig;
import com.obveren.base.common.config.UserConfig;
import com.obveren.base.router.UriRouter;
import com.obveren.base.utils.config.LocalConfig;
import com.obveren.base.webview.UrlInterceptors;

import org.robolectric.util.ReflectionHelpers;

import java.util.Collection;
import java.util.Map;

/**
 * Robolectric starts this in place of the manifest's CubeApplication in every test (its "Test" + name
 * rule): the same application, started once LocalConfig points at the run's backend replacement, as a
 * device has its config file before the app starts. The URL settings (ApiConfig, ...) read LocalConfig
 * once, at the first start, so they point at that server (see TestConfig). The registries start empty,
 * as in a new process, so what an earlier test registered is gone.
 */
public class TestCubeApplication extends CubeApplication {
    /**
     * Order matters: stores are cleared, LocalConfig is written, registries are emptied, and only
     * then does super.onCreate read the config and register again.
     */
    @Override
    public void onCreate() {
        // the stores of the last test's application and files are not this one's
        TestConfig.clear(AppConfig.class, "tray");
        TestConfig.clear(UserConfig.class, "tray");
        TestConfig.clear(LocalConfig.class, "properties");
        // The backend settings must be in LocalConfig before super.onCreate, when the URL settings
        // read it.
        for (Map.Entry<String, String> e : TestConfig.backend().config().entrySet()) {
            LocalConfig.putString(e.getKey(), e.getValue());
        }
        clear(ActionDispatcher.class, "registeredActions", "actionsByName");
        clear(UriRouter.class, "handlers", "handlerCache", "prefixHandlers");
        clear(UrlInterceptors.class, "handlers");
        super.onCreate();
    }

    /**
     * Each named static field must hold a non-null Map or Collection; anything else fails here.
     */
    private static void clear(Class<?> registry, String... fields) {
        for (String field : fields) {
            Object value = ReflectionHelpers.getStaticField(registry, field);
            if (value instanceof Map) {
                ((Map<?, ?>) value).clear();
            } else {
                ((Collection<?>) value).clear();
            }
        }
    }
}
