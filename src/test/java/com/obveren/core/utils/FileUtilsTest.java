/*
 * Tests FileUtils.downloadFile against a local server and FileUtils.unzip against zip files built
 * on the fly. setUp fills a 50000-byte body and starts a server that answers /rsa_public_key.pem
 * with a known length, /chunked.pem with chunked encoding, /empty.pem with no body, and any other
 * path with 404. download wraps each call: it records the outcome, the last progress value and
 * whether onSuccess ran on the main looper, then waits with await. The unzip test also checks that
 * entries pointing outside the target are refused and that repeated unzips do not leave file
 * descriptors open.
 */
package com.obveren.core.utils;

import static com.obveren.core.TestHttp.await;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.os.Looper;

import com.obveren.core.TestHttp;
import com.obveren.core.base.AppContext;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

@RunWith(RobolectricTestRunner.class)
public class FileUtilsTest {
    /**
     * Each byte is its index cut to 8 bits, so a copy that is shifted or cut short fails
     * assertArrayEquals.
     */
    private final byte[] key = new byte[50000];
    private HttpServer server;
    /**
     * got[0] is the outcome, got[1] the last progress value, and got[2] whether onSuccess ran on
     * the main looper.
     */
    private final Object[] got = new Object[3];

    @Before
    public void setUp() throws Exception {
        AppContext.init(RuntimeEnvironment.getApplication());
        for (int i = 0; i < key.length; i++) {
            key[i] = (byte) i;
        }
        server = TestHttp.start(exchange -> {
            String path = exchange.getRequestURI().getPath();
            if (path.equals("/chunked.pem")) {
                // A length of 0 makes HttpServer send the body chunked, so the client gets no
                // Content-Length.
                exchange.sendResponseHeaders(200, 0);
                try (java.io.OutputStream out = exchange.getResponseBody()) {
                    out.write(key);
                }
                return;
            }
            boolean found = path.equals("/rsa_public_key.pem");
            // The key path and the empty path get 200 and every other path gets 404; the empty
            // body goes out with length -1 through answer.
            TestHttp.answer(exchange, found || path.equals("/empty.pem") ? 200 : 404, found ? key : new byte[0]);
        });
    }

    @After
    public void tearDown() {
        server.stop(0);
    }

    private void download(String path, File file) throws Exception {
        // The outcome and progress are cleared so that await waits for this download.
        got[0] = got[1] = null;
        FileUtils.downloadFile(TestHttp.url(server, path), file, new FileUtils.ProgressCallback() {
            @Override
            public void onProgress(int totalProgress, long totalLength) {
                got[1] = totalProgress;
            }

            @Override
            public void onSuccess() {
                got[0] = "success";
                got[2] = Looper.myLooper() == Looper.getMainLooper();
            }

            @Override
            public void onFailure() {
                got[0] = "failure";
            }
        });
        await(() -> got[0] != null);
    }

    @Test
    public void downloadsToTheFileWithProgressThenReportsTheExistingFile() throws Exception {
        File file = FileUtils.getCacheFile("rsa_public_key.pem");
        // The file is deleted first so this download has to fetch the body.
        file.delete();
        download("/rsa_public_key.pem", file);
        assertEquals("success", got[0]);
        assertEquals(100, got[1]);
        assertArrayEquals(key, Files.readAllBytes(file.toPath()));
        // No .tmp file may be left beside the finished download.
        assertFalse(new File(file.getPath() + ".tmp").exists());

        // The file now exists; this second call is checked only for success and for onSuccess
        // running on the main looper.
        download("/rsa_public_key.pem", file);
        assertEquals("success", got[0]);
        assertEquals(true, got[2]);
    }

    @Test
    public void aBadAnswerIsAFailureAndLeavesNoFile() throws Exception {
        File file = FileUtils.getCacheFile("missing.pem");
        // A 404 reports failure and must not leave a file at the target path.
        download("/missing.pem", file);
        assertEquals("failure", got[0]);
        assertFalse(file.exists());
    }

    @Test
    public void anAnswerWithoutLengthDownloadsWithoutNegativeProgress() throws Exception {
        File file = FileUtils.getCacheFile("chunked.pem");
        file.delete();
        download("/chunked.pem", file);
        assertEquals("success", got[0]);
        // Without a length no percentage can be worked out; progress may never be reported, but
        // any value reported must not be negative.
        assertTrue(got[1] == null || (int) got[1] >= 0);
        assertArrayEquals(key, Files.readAllBytes(file.toPath()));

        File empty = FileUtils.getCacheFile("empty.pem");
        empty.delete();
        // A 200 with no body still counts as success and leaves a zero-length file.
        download("/empty.pem", empty);
        assertEquals("success", got[0]);
        assertEquals(0, empty.length());
    }

    /**
     * Writes bundle.zip in dir with one entry holding the text index; each call overwrites the zip
     * written by the previous call.
     */
    private static File zip(File dir, String entry) throws Exception {
        File zip = new File(dir, "bundle.zip");
        try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zip))) {
            out.putNextEntry(new ZipEntry(entry));
            out.write("index".getBytes("UTF-8"));
            out.closeEntry();
        }
        return zip;
    }

    @Test
    public void unzipsIntoTheTargetAndRefusesEntriesOutsideIt() throws Exception {
        File dir = RuntimeEnvironment.getApplication().getCacheDir();
        File target = new File(dir, "bundle");
        assertTrue(FileUtils.unzip(zip(dir, "js/index.bundle"), target));
        assertEquals("index", new String(Files.readAllBytes(new File(target, "js/index.bundle").toPath()), "UTF-8"));

        // ../evil.bundle resolves to dir, outside target, so unzip must return false and write
        // nothing there.
        assertFalse(FileUtils.unzip(zip(dir, "../evil.bundle"), target));
        assertFalse(new File(dir, "evil.bundle").exists());

        File bundle = zip(dir, "js/index.bundle");
        // On Linux, /proc/self/fd lists this process's open descriptors; comparing the count
        // before and after ten unzips shows whether each call closes its files, and the margin of
        // 5 allows for unrelated descriptors.
        int open = new File("/proc/self/fd").list().length;
        for (int i = 0; i < 10; i++) {
            assertTrue(FileUtils.unzip(bundle, target));
        }
        assertTrue(new File("/proc/self/fd").list().length < open + 5);
    }
}
