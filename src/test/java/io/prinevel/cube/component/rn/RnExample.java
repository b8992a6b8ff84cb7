/*
 * Runs either as a plain program, where main hands the class to JUnit and turns the outcome into
 * an exit code, or as an ordinary Robolectric test. The single test starts a backend and copies
 * its config into LocalConfig. It then routes a url to the host activity and drives modules
 * reflectively through call. After each invocation, call idles the main looper so that posted
 * callbacks print before the next call starts.
 */
package io.prinevel.cube.component.rn;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import com.facebook.react.bridge.Callback;
import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.bridge.WritableNativeMap;
import com.obveren.base.router.UrlRouter;
import com.obveren.base.utils.config.LocalConfig;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.annotation.experimental.LazyApplication.LazyLoad;

import java.lang.reflect.Method;
import java.time.Duration;
import java.util.Arrays;
import java.util.Map;

import backend.BackendServer;
import io.prinevel.cube.app.CubeApplication;

import static org.robolectric.Shadows.shadowOf;

/**
 * Example (README), not a test: does the JavaScript side's part. It boots the app as StartApp does, opens a
 * tlkjrn:// url in RnHostActivity, takes modules from the host by their getName() and calls their @ReactMethods
 * with arguments as the bridge would, printing what comes back through the callbacks.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = CubeApplication.class)
@LazyApplication(LazyLoad.ON)
public class RnExample {

    public static void main(String[] args) {
        // runClasses still honours the class's @RunWith, so main gets the same emulated app and
        // lazy application as a test run.
        Result result = JUnitCore.runClasses(RnExample.class);
        for (Failure failure : result.getFailures()) {
            System.err.println(failure.getTrace());
        }
        // The exit status is 0 only when every test passed, so a script can check it.
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    /**
     * Assigned in js before the first call; call dereferences it, so using call earlier would
     * throw NullPointerException.
     */
    private RnHostActivity host;

    @Test
    public void js() throws Exception {
        BackendServer server = BackendServer.start(0);
        try {
            // Every key the backend offers goes into LocalConfig before the url is routed, so code
            // reading LocalConfig during the host's setup already sees the backend's values.
            for (Map.Entry<String, String> entry : server.config().entrySet()) {
                LocalConfig.putString(entry.getKey(), entry.getValue());
            }
            Application app = RuntimeEnvironment.getApplication();
            UrlRouter.open(app, "tlkjrn://account?from=example");
            // Under Robolectric, UrlRouter.open only records the started intent. The intent is
            // taken back and the host is built from it, with setup running create, start and
            // resume.
            Intent intent = shadowOf(app).getNextStartedActivity();
            host = Robolectric.buildActivity(RnHostActivity.class, intent).setup().get();
            System.out.println("host: " + intent.getData());

            // The map has the shape JS would pass to updateUserInfo; the calls that take a
            // callback afterwards print what the module hands back.
            WritableNativeMap user = new WritableNativeMap();
            user.putString("phone", "13800000000");
            user.putString("avatar", "http://127.0.0.1/a.png");
            user.putString("nickName", "Xiao Ming");
            call("TRCAccountUtil", "updateUserInfo", user);
            call("TRCAccountUtil", "getUserInfo", callback("getUserInfo"));
            call("TRCAccountUtil", "savePhoneNumber", "13900000000");
            call("TRCAccountUtil", "phoneNumberCallBack", callback("phoneNumberCallBack"));
            call("TRCAccountUtil", "wechatInstalled", callback("wechatInstalled"));
            call("TRCTouchIDUtil", "isSupported", callback("isSupported"));
            call("TRCNativeBridge", "log", "hello from JS");
            // A final second of looper time lets late posted work still reach its callbacks before
            // the server stops.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        } finally {
            server.stop();
        }
    }

    /** As the bridge: the module by its JS name, the @ReactMethod by its name. */
    private void call(String moduleName, String methodName, Object... args) throws Exception {
        // The module is looked up by its JS-facing name, as the bridge does.
        NativeModule module = host.getNativeModule(moduleName);
        // getMethods lists public methods, inherited ones included. The first method whose name
        // matches and carries @ReactMethod is used, so unannotated overloads are skipped.
        for (Method method : module.getClass().getMethods()) {
            if (method.getName().equals(methodName) && method.isAnnotationPresent(ReactMethod.class)) {
                System.out.println(moduleName + "." + methodName + Arrays.toString(args));
                // The varargs array becomes the argument list, so args must match the method's
                // parameter count and types exactly or reflection throws IllegalArgumentException.
                method.invoke(module, args);
                // 300 ms of looper time lets main-thread posts from the method run before the next
                // call begins.
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
                return;
            }
        }
        // Reached when no annotated public method has that name, so a mistyped module or method
        // name fails the run instead of being ignored.
        throw new NoSuchMethodException(moduleName + "." + methodName);
    }

    /**
     * Each callback tags its output with the method name, so answers arriving out of order stay
     * readable.
     */
    private static Callback callback(final String name) {
        return new Callback() {
            @Override
            public void invoke(Object... args) {
                System.out.println("  " + name + " <- " + Arrays.toString(args));
            }
        };
    }
}
