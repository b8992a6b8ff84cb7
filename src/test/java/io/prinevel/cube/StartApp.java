package io.prinevel.cube;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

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

import com.obveren.base.utils.config.LocalConfig;
import com.obveren.core.TestHttp;

import java.util.Map;

import backend.BackendServer;
import io.prinevel.cube.app.CubeApplication;
import io.prinevel.cube.component.rn.RnBundleLoader;

/**
 * The start command (README), not a test (surefire's name patterns leave it out): starts the backend
 * replacement, points LocalConfig at it, boots the app under Robolectric as the system would (the
 * Application from the manifest, then the launcher activity) and prints what the launcher screen shows.
 * The application is created only when first asked for, after LocalConfig is written.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = CubeApplication.class)
@LazyApplication(LazyLoad.ON)
public class StartApp {

    /**
     * Run through JUnitCore so the Robolectric runner sets up the Android environment; the exit
     * status is 0 only if start succeeded.
     */
    public static void main(String[] args) {
        Result result = JUnitCore.runClasses(StartApp.class);
        for (Failure failure : result.getFailures()) {
            System.err.println(failure.getTrace());
        }
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    @Test
    @SuppressWarnings("unchecked")
    public void start() throws Exception {
        BackendServer server = BackendServer.start(0);
        try {
            // This must happen before the first getApplication, which creates the lazy application
            // that reads LocalConfig.
            for (Map.Entry<String, String> entry : server.config().entrySet()) {
                LocalConfig.putString(entry.getKey(), entry.getValue());
            }
            System.out.println("backend replacement: " + server.baseUrl());
            // created here, after LocalConfig was pointed at the backend: Application.onCreate
            Application app = RuntimeEnvironment.getApplication();
            System.out.println("application: " + app.getClass().getName());
            // The launcher is opened only once the JS bundle file exists, so its screen reports
            // the bundle.
            TestHttp.await(RnBundleLoader.getBundleFile()::isFile);

            // The launcher activity comes from the manifest, as the system resolves it.
            Intent launcher = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
            Class<? extends Activity> launcherClass =
                    (Class<? extends Activity>) Class.forName(launcher.getComponent().getClassName());
            Activity activity = Robolectric.buildActivity(launcherClass, launcher).setup().get();
            System.out.println("launcher: " + launcherClass.getName());
            System.out.println("---- the launcher screen shows ----");
            printTexts(activity.getWindow().getDecorView());
        } finally {
            server.stop();
        }
    }

    /**
     * Depth-first; an invisible view hides its whole subtree. Only TextView text is printed, which
     * includes its subclasses such as Button.
     */
    private static void printTexts(View view) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView) {
            System.out.println(((TextView) view).getText());
        } else if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                printTexts(group.getChildAt(i));
            }
        }
    }
}
