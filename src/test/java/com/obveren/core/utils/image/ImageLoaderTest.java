/*
 * Checks that ImageLoader.fromUrl fetches a 120x40 PNG from a local HTTP server and sets it on an
 * ImageView, reporting through Picasso's Callback. The callback writes its outcome into a shared
 * array, the test waits on it with TestHttp.await, and the finally block stops the server even if
 * the wait fails.
 */
package com.obveren.core.utils.image;

import static com.obveren.core.TestHttp.await;
import static org.junit.Assert.assertEquals;

import android.widget.ImageView;

import com.obveren.core.TestHttp;
import com.obveren.core.base.AppContext;
import com.squareup.picasso.Callback;
import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ImageLoaderTest {
    @Test
    public void loadsAnImageFromItsUrlIntoTheView() throws Exception {
        AppContext.init(RuntimeEnvironment.getApplication());
        final byte[] png = TestHttp.png(120, 40);
        HttpServer server = TestHttp.start(exchange -> TestHttp.answer(exchange, 200, png));
        // A one-element array lets the anonymous callback write a result while the local itself
        // stays effectively final.
        final String[] got = new String[1];
        ImageView view = new ImageView(RuntimeEnvironment.getApplication());
        try {
            ImageLoader.fromUrl(TestHttp.url(server, "/captcha.png")).into(view, new Callback() {
                @Override
                public void onSuccess() {
                    got[0] = "success";
                }

                @Override
                public void onError() {
                    got[0] = "error";
                }
            });
            await(() -> got[0] != null);
        } finally {
            server.stop(0);
        }
        assertEquals("success", got[0]);
        // A width of 120 matches the served PNG, so the decoded image itself reached the view.
        assertEquals(120, view.getDrawable().getIntrinsicWidth());
    }
}
