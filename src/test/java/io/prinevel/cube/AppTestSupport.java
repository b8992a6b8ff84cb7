package io.prinevel.cube;

import android.os.Looper;

import com.obveren.base.utils.config.LocalConfig;

import java.util.Map;
import java.util.function.BooleanSupplier;

import backend.BackendServer;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * For tests and the start command: the backend replacement with LocalConfig pointed at it, and waiting
 * for work that background threads hand to the main thread.
 */
public class AppTestSupport {

    /** Starts the backend replacement on a free port and points every LocalConfig server key at it. */
    public static BackendServer startBackend() throws Exception {
        BackendServer server = BackendServer.start(0);
        for (Map.Entry<String, String> entry : server.config().entrySet()) {
            LocalConfig.putString(entry.getKey(), entry.getValue());
        }
        return server;
    }

    /** Runs the main looper until the condition holds; fails after 10 s. */
    public static void idleUntil(BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            assertTrue("timed out", System.currentTimeMillis() < end);
            Thread.sleep(20);
        }
    }
}
