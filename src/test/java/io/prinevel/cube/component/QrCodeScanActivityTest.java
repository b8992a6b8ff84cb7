/*
 * Drives QrCodeScanActivity through Robolectric's ShadowCamera. open grants the camera permission,
 * can register a calling activity as a start for a result would, and fires the fake surface's
 * callbacks so the camera starts previewing. frame builds an NV21 preview frame holding a drawn QR
 * code, and scan feeds that frame repeatedly with short waits and looper runs until the screen
 * finishes. The tests check three outcomes: a scanned text returned to a waiting caller, back
 * giving RESULT_CANCELED, and an app URL sent through UriRouter when no caller waits.
 */
package io.prinevel.cube.component;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.hardware.Camera;
import android.net.Uri;
import android.os.Looper;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.obveren.base.router.Host;
import com.obveren.base.router.Scheme;
import com.obveren.base.router.UriHandler;
import com.obveren.base.router.UriRouter;
import com.obveren.support.zxing.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.util.ReflectionHelpers;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class QrCodeScanActivityTest {

    /**
     * Frames must match this size, or the decoder would read the buffer with the wrong layout.
     */
    private static final int W = 640, H = 480; // ShadowCamera's preview size

    /** Opens the scan screen the way a caller waiting for its result does, with the camera granted. */
    private ActivityController<QrCodeScanActivity> open(boolean forResult) {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        ActivityController<QrCodeScanActivity> controller = Robolectric.buildActivity(QrCodeScanActivity.class,
                QrCodeScanActivity.createIntent(RuntimeEnvironment.getApplication()));
        if (forResult) {
            // Set before setup, so the activity sees a caller from its creation on; without it the
            // scanned text is routed instead.
            shadowOf(controller.get()).setCallingActivity(new ComponentName("io.prinevel.cube", "Caller"));
        }
        controller.setup();
        SurfaceView preview = (SurfaceView) controller.get().findViewById(R.id.preview_view);
        SurfaceHolder holder = preview.getHolder();
        // The fake holder does not create a surface itself; calling surfaceCreated is what makes
        // the activity open the camera and start the preview.
        for (SurfaceHolder.Callback callback : shadowOf(preview).getFakeSurfaceHolder().getCallbacks()) {
            callback.surfaceCreated(holder);
        }
        return controller;
    }

    /** An NV21 preview frame: the QR code of text (or nothing) drawn dark on a light ground. */
    private static byte[] frame(String text) throws Exception {
        // NV21 holds W * H luma bytes and then half as many interleaved chroma bytes: 640 * 480 *
        // 3 / 2 = 460800.
        byte[] nv21 = new byte[W * H * 3 / 2];
        // Every byte, chroma included, is set to 200; in the luma plane that is a light grey
        // ground.
        Arrays.fill(nv21, (byte) 200);
        if (text != null) {
            BitMatrix m = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, 300, 300);
            for (int y = 0; y < m.getHeight(); y++) {
                for (int x = 0; x < m.getWidth(); x++) {
                    // Drawn only into the luma plane and centred: (640 - 300) / 2 = 170 across and
                    // (480 - 300) / 2 = 90 down, with dark modules at 20.
                    nv21[(y + 90) * W + x + 170] = m.get(x, y) ? (byte) 20 : (byte) 200;
                }
            }
        }
        return nv21;
    }

    /** Feeds frames as a running camera does until the screen finishes (the decoder takes one per request). */
    private static void scan(QrCodeScanActivity activity, byte[] frame) throws Exception {
        // The camera lives in a private field of the private cameraManager, so reflection is
        // needed to reach it.
        ShadowCamera camera = shadowOf((Camera) ReflectionHelpers.getField(
                ReflectionHelpers.getField(activity, "cameraManager"), "camera"));
        // Up to 500 frames; the sleep gives the decoder thread time, and the idle delivers its
        // result messages to the activity.
        for (int i = 0; i < 500 && !activity.isFinishing(); i++) {
            camera.invokePreviewCallback(frame);
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    @Test
    public void scannedTextReturnsToCallerAfterFramesWithoutCode() throws Exception {
        ActivityController<QrCodeScanActivity> controller = open(true);
        QrCodeScanActivity activity = controller.get();
        ShadowCamera camera = shadowOf((Camera) ReflectionHelpers.getField(
                ReflectionHelpers.getField(activity, "cameraManager"), "camera"));
        assertTrue(camera.isPreviewing());

        // a frame without a code leaves the scan going, and the next frames are still decoded
        camera.invokePreviewCallback(frame(null));
        scan(activity, frame("ecard:6217001234"));

        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        // The text comes back under the extra "result_key" with RESULT_OK.
        assertEquals("ecard:6217001234", shadowOf(activity).getResultIntent().getStringExtra("result_key"));
        controller.pause().stop().destroy();
        // Destroying the activity releases the camera.
        assertTrue(camera.isReleased());
    }

    @Test
    public void backCancels() {
        ActivityController<QrCodeScanActivity> controller = open(true);
        QrCodeScanActivity activity = controller.get();
        activity.findViewById(R.id.back_ibtn).performClick();
        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(activity).getResultCode());
        controller.pause().stop().destroy();
    }

    @Scheme(scheme = "tlkj")
    @Host(host = "my_ecard")
    public static class EcardRoute implements UriHandler {
        /**
         * Static, so the test can read which URI the router delivered after the scan.
         */
        static Uri opened;

        @Override
        public boolean handle(Uri uri, Context context) {
            opened = uri;
            return true;
        }
    }

    @Test
    public void appUrlScannedWithoutWaitingCallerIsRouted() throws Exception {
        UriRouter.register(EcardRoute.class);
        // started with startActivity, as Rn2NativeScanHandler.scan does
        ActivityController<QrCodeScanActivity> controller = open(false);
        scan(controller.get(), frame("tlkj://my_ecard?from=qr"));

        assertEquals("tlkj://my_ecard?from=qr", String.valueOf(EcardRoute.opened));
        // With no caller waiting, the link is routed and no result intent is set.
        assertNull(shadowOf(controller.get()).getResultIntent());
        controller.pause().stop().destroy();
    }
}
