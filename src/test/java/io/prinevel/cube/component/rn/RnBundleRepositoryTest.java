package io.prinevel.cube.component.rn;

import com.obveren.base.utils.config.ConfigKeys;
import com.obveren.base.utils.config.LocalConfig;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.io.File;
import java.nio.file.Files;

import backend.BackendServer;

import static io.prinevel.cube.AppTestSupport.idleUntil;
import static io.prinevel.cube.AppTestSupport.startBackend;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class RnBundleRepositoryTest {
    private BackendServer server;

    @Before
    public void setUp() throws Exception {
        server = startBackend();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void fetchesAndUnzipsTheBundleAndAFailedFetchLeavesTheOldOne() throws Exception {
        File bundle = RnBundleLoader.getBundleFile();
        RnBundleRepository.refresh(false);
        idleUntil(bundle::isFile);
        String js = new String(Files.readAllBytes(bundle.toPath()), "UTF-8");
        assertTrue(js, js.contains("React Native bundle \"index\""));
        byte[] old = Files.readAllBytes(bundle.toPath());

        // a server that has no such bundle (404), then no server
        fetchFails(server.baseUrl() + "nothing/");
        server.stop();
        fetchFails(server.baseUrl() + "rn/");
        assertArrayEquals(old, Files.readAllBytes(bundle.toPath()));
        server = BackendServer.start(0);
    }

    private static void fetchFails(String baseUrl) throws InterruptedException {
        LocalConfig.putString(ConfigKeys.RN_BASE_URL, baseUrl);
        RnBundleRepository.refresh(true);
        String failure = "fetch failed: " + baseUrl + "index.zip";
        idleUntil(() -> ShadowLog.getLogsForTag("RnBundleRepository").stream().anyMatch(l -> failure.equals(l.msg)));
    }
}
