/*
 * Decodes camera preview frames on the thread whose looper this handler is bound to, and reports
 * each outcome as a success or failure message to the handler that the callback currently returns.
 * One MultiFormatReader, configured once with the given hints, serves every frame and is reset
 * after each one. A quit message stops all later work and ends the thread's loop.
 */
package com.obveren.support.zxing.decoding;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;
import com.obveren.support.zxing.R;

import java.util.Hashtable;

/**
 * 运行在 DecodeThread 上：解码相机的预览帧（NV21，arg1 宽，arg2 高），结果发回 callback.getHandler()
 */
final class DecodeHandler extends Handler {

    private final DecodeCallback callback;
    private final MultiFormatReader multiFormatReader;
    /**
     * Cleared on quit, so decode messages still queued behind the quit are dropped instead of
     * decoded.
     */
    private boolean running = true;

    DecodeHandler(DecodeCallback callback, Hashtable<DecodeHintType, Object> hints) {
        this.callback = callback;
        multiFormatReader = new MultiFormatReader();
        multiFormatReader.setHints(hints);
    }

    @Override
    public void handleMessage(Message message) {
        if (!running) {
            return;
        }
        if (message.what == R.id.decode) {
            decode((byte[]) message.obj, message.arg1, message.arg2);
        } else if (message.what == R.id.quit) {
            running = false;
            // handleMessage runs on this handler's own looper thread, so myLooper here is the
            // decode thread's looper, and quitting it ends that thread's loop.
            Looper.myLooper().quit();
        }
    }

    private void decode(byte[] data, int width, int height) {
        // 只用亮度平面，整帧解码
        PlanarYUVLuminanceSource source = new PlanarYUVLuminanceSource(data, width, height, 0, 0, width, height, false);
        Result rawResult = null;
        try {
            // decodeWithState keeps the readers and hints set in the constructor instead of
            // setting them up again for every frame.
            rawResult = multiFormatReader.decodeWithState(new BinaryBitmap(new HybridBinarizer(source)));
        } catch (ReaderException re) {
            // 本帧没有可识别的码
        } finally {
            // Reset in finally, so the readers' per-frame state is cleared whether a code was
            // found or the reader threw.
            multiFormatReader.reset();
        }

        Handler handler = callback.getHandler();
        // A null handler means the receiver has stopped listening, as QrCodeScanActivity's
        // getHandler does once onPause has cleared it, so the outcome is dropped.
        if (handler == null) {
            return;
        }
        if (rawResult != null) {
            Message message = Message.obtain(handler, R.id.decode_succeeded, rawResult);
            Bundle bundle = new Bundle();
            // The source's thumbnail is sent along with the result as an ARGB_8888 bitmap under
            // BARCODE_BITMAP.
            bundle.putParcelable(DecodeThread.BARCODE_BITMAP, Bitmap.createBitmap(source.renderThumbnail(),
                    source.getThumbnailWidth(), source.getThumbnailHeight(), Bitmap.Config.ARGB_8888));
            message.setData(bundle);
            message.sendToTarget();
        } else {
            Message.obtain(handler, R.id.decode_failed).sendToTarget();
        }
    }
}
