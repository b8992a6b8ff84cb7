/*
 * Uploads an avatar through QiniuUploader against BackendServer and records the outcome through a
 * ResultCallback. A success adds the BaseResponse and an error adds the ServerResultCode to
 * results, and upload waits until the first entry arrives. The logged-in test checks the avatar
 * key stored on the account and fetches the file under it. The other runs with no session token
 * and expects an error code.
 */
package com.obveren.account.http.api;

import com.obveren.base.TestConfig;
import com.obveren.base.common.config.UserConfig;
import com.obveren.core.TestHttp;
import com.obveren.core.http.BaseResponse;
import com.obveren.core.http.HttpClientHolder;
import com.obveren.core.http.ResultCallback;
import com.obveren.core.http.ServerResultCode;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import backend.BackendServer;
import io.prinevel.cube.utils.http.HttpInitializer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class QiniuUploaderTest {
    private BackendServer backend;
    /**
     * Holds either a BaseResponse or a ServerResultCode, so tests tell the outcome apart by the
     * type of get(0).
     */
    private final List<Object> results = new ArrayList<>();

    @Before
    public void setUp() {
        TestConfig.reset();
        backend = TestConfig.backend();
        // The HTTP client is initialized only if none exists yet, so tests after the first reuse
        // it.
        if (HttpClientHolder.getClient() == null) {
            HttpInitializer.initialize();
        }
    }

    private void upload(File file) throws Exception {
        QiniuUploader.uploadAvatar(file, new ResultCallback<BaseResponse>() {
            @Override
            public void onSuccess(BaseResponse response) {
                results.add(response);
            }

            @Override
            public void onError(ServerResultCode code, String message) {
                results.add(code);
            }
        });
        // Blocks until the callback has answered once, either way.
        TestHttp.await(() -> !results.isEmpty());
    }

    @Test
    public void uploadAnAvatarThenTheProfileShowsItsKey() throws Exception {
        // "136" plus the last eight digits of nanoTime, zero-padded: for example, 1234567890123 %
        // 100000000 = 67890123 gives "13667890123".
        String phone = String.format("136%08d", System.nanoTime() % 100000000L);
        BackendServer.Account a = backend.addAccount(phone, "pass1234");
        UserConfig.setUserToken(backend.sessionToken(phone));
        File file = File.createTempFile("avatar", ".png");
        // Writes an 8 by 8 PNG from TestHttp.png, so the upload has real image bytes.
        Files.write(file.toPath(), TestHttp.png(8, 8));
        upload(file);
        assertTrue(results.get(0) instanceof BaseResponse);
        // The stored avatar is passed as the failure message, so a wrong prefix shows what was
        // stored.
        assertTrue(a.avatar, a.avatar.startsWith("avatar/"));
        String key = a.avatar.substring("avatar/".length());
        // The key after "avatar/" serves the file under files/avatar/ with status 200, fetched
        // with the same shared client.
        assertEquals(200, HttpClientHolder.getClient().newCall(new okhttp3.Request.Builder()
                .url(backend.baseUrl() + "files/avatar/" + key).build()).execute().code());
    }

    @Test
    public void withoutALoginNoTokenIsGivenAndTheCallerGetsTheError() throws Exception {
        // No token is set, since setUp reset the config, and the file is left empty.
        File file = File.createTempFile("avatar", ".png");
        upload(file);
        // Compares the exact class, so only an error code recorded by onError passes.
        assertEquals(ServerResultCode.class, results.get(0).getClass());
    }
}
