/*
 * Covers the image cache path end to end. A CachedImageView loads a URL from a local server, which
 * must leave the raw bytes in DiskCache and the decoded bitmap in BitmapCache under the view's own
 * cache key. BitmapLoader.decodeScaledBitmap must crop a wider file and leave no descriptor on it
 * open, and FileDownloader must report a 404 through onFailure. Each test calls AppContext.init
 * first and stops its server in a finally block.
 */
package com.obveren.core.widget.imagecache;

import static com.obveren.core.TestHttp.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.FrameLayout;

import com.obveren.core.TestHttp;
import com.obveren.core.base.AppContext;
import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class CachedImageViewTest {
    @Test
    public void loadsThroughDownloadDiskCacheAndDecodeIntoTheMemoryCache() throws Exception {
        AppContext.init(RuntimeEnvironment.getApplication());
        final byte[] png = TestHttp.png(400, 200);
        HttpServer server = TestHttp.start(exchange -> TestHttp.answer(exchange, 200, png));
        final String url = TestHttp.url(server, "/banner.png");
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        final CachedImageView view = new CachedImageView(activity);
        activity.setContentView(view, new FrameLayout.LayoutParams(100, 50));
        // Robolectric leaves the window's app visibility off; the view loads only when visible.
        activity.getWindow().getDecorView().getViewRootImpl().dispatchAppVisibility(true);
        try {
            // loadImage is only called once layout has given the view a width from its 100x50
            // params.
            await(() -> view.getMeasuredWidth() > 0);
            view.loadImage(url, false);
            await(() -> view.getCurBitmap() != null);
        } finally {
            server.stop(0);
        }
        // The cached file's length equals the served byte count, so the whole download was written
        // to disk.
        assertTrue(DiskCache.getSourceFile(url).length() == png.length);
        // assertSame needs the very object in the memory cache, not an equal second decode.
        assertSame(view.getCurBitmap(), BitmapCache.getInstance().get(view.buildCacheKey(url)));
    }

    @Test
    public void aCroppedDecodeLeavesNoFileOpen() throws Exception {
        AppContext.init(RuntimeEnvironment.getApplication());
        File file = DiskCache.getSourceFile("wide");
        // A 250x200 PNG is wider than the 200x200 target, so the decode has to crop.
        Files.write(file.toPath(), TestHttp.png(250, 200));
        for (int i = 0; i < 3; i++) {
            // Repeating the decode three times means a stream left open by each call would appear
            // in the count below.
            assertEquals(200, BitmapLoader.decodeScaledBitmap(file, 200, 200).getWidth());
        }
        int open = 0;
        // On Linux, /proc/self/fd holds one symbolic link per open descriptor of this process. The
        // loop counts the links that point at the test file.
        for (File fd : new File("/proc/self/fd").listFiles()) {
            // A descriptor can close between the listing and the read, which throws; the empty
            // catch skips that entry.
            try {
                // The link target is a resolved path, so it is compared with the file's canonical
                // path.
                open += Files.readSymbolicLink(fd.toPath()).equals(file.getCanonicalFile().toPath()) ? 1 : 0;
            } catch (IOException gone) {
            }
        }
        assertEquals(0, open);
    }

    @Test
    public void aFailedDownloadReachesOnFailure() throws Exception {
        AppContext.init(RuntimeEnvironment.getApplication());
        // Every request gets a 404 with an empty body, so the download cannot succeed.
        HttpServer server = TestHttp.start(exchange -> TestHttp.answer(exchange, 404, new byte[0]));
        final String[] got = new String[1];
        try {
            FileDownloader.download(TestHttp.url(server, "/gone.png"), DiskCache.getSourceFile("gone"), new FileDownloader.DownloadListener() {
                public void onSuccess() { got[0] = "success"; }
                public void onFailure() { got[0] = "failure"; }
                public void onProgress(int progress) { }
            });
            await(() -> got[0] != null);
        } finally {
            server.stop(0);
        }
        assertEquals("failure", got[0]);
    }
}
