/*
 * Checks the React Native bundle download from outside. Once the app's start has written the
 * bundle file, two refreshes aimed at bad base URLs must each log a fetch failure and leave the
 * file's bytes unchanged. One refresh uses a path the backend does not serve; the other uses a
 * server that has just been stopped. The helper sets the config key, forces a refresh and waits
 * for the exact log line.
 */
package io.prinevel.cube.component.rn;

import com.obveren.base.TestConfig;
import com.obveren.base.utils.config.ConfigKeys;
import com.obveren.base.utils.config.LocalConfig;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.io.File;
import java.nio.file.Files;

import backend.BackendServer;

import static com.obveren.core.TestHttp.await;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class RnBundleRepositoryTest {

    @Test
    public void fetchesAndUnzipsTheBundleAndAFailedFetchLeavesTheOldOne() throws Exception {
        // the app's start fetched the bundle from RN_BASE_URL, the backend replacement
        File bundle = RnBundleLoader.getBundleFile();
        await(bundle::isFile);
        String js = new String(Files.readAllBytes(bundle.toPath()), "UTF-8");
        assertTrue(js, js.contains("React Native bundle \"index\""));
        // The bytes are kept before the failing fetches so the final comparison proves neither
        // failure truncated or replaced the file.
        byte[] old = Files.readAllBytes(bundle.toPath());

        // a server without that bundle (404), then no server
        fetchFails(TestConfig.backend().baseUrl() + "nothing/");
        // Starting a server and stopping it at once gives a base URL with nothing listening, so
        // this fetch fails at connect rather than with an HTTP status.
        BackendServer gone = BackendServer.start(0);
        gone.stop();
        fetchFails(gone.baseUrl() + "rn/");
        assertArrayEquals(old, Files.readAllBytes(bundle.toPath()));
    }

    private static void fetchFails(String baseUrl) throws Exception {
        LocalConfig.putString(ConfigKeys.RN_BASE_URL, baseUrl);
        RnBundleRepository.refresh(true);
        String failure = "fetch failed: " + baseUrl + "index.zip";
        // The wait matches the whole message, base URL plus index.zip, so the first failure's log
        // line cannot satisfy the second wait.
        await(() -> ShadowLog.getLogsForTag("RnBundleRepository").stream().anyMatch(l -> failure.equals(l.msg)));
    }
}
