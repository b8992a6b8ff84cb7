/*
 * Runs barcode decoding on a thread with its own message loop. The constructor builds the decode
 * hints once. run() prepares a Looper, creates a DecodeHandler from the callback and hints, and
 * then loops. getHandler() blocks on a one-count latch until run() has published that handler, so
 * it must be called after start() or it waits until interrupted.
 */
package com.obveren.support.zxing.decoding;

import android.os.Handler;
import android.os.Looper;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.DecodeHintType;
import com.google.zxing.ResultPointCallback;

import java.util.Hashtable;
import java.util.Vector;
import java.util.concurrent.CountDownLatch;

/**
 * This thread does all the heavy lifting of decoding the images.
 */
public class DecodeThread extends Thread {

    public static final String BARCODE_BITMAP = "barcode_bitmap";

    private final DecodeCallback captureCallback;
    private final Hashtable<DecodeHintType, Object> hints;
    private Handler handler;
    private final CountDownLatch handlerInitLatch;

    /**
     * @param captureCallback 回调
     * @param decodeFormats   编码格式
     * @param characterSet    字符集
     * @param resultPointCallback
     */
    DecodeThread(DecodeCallback captureCallback,
                 Vector<BarcodeFormat> decodeFormats,
                 String characterSet,
                 ResultPointCallback resultPointCallback) {

        this.captureCallback = captureCallback;
        this.handlerInitLatch = new CountDownLatch(1);

        hints = new Hashtable<>(3);
        // A null or empty format list is replaced, not filled in, by the one-dimensional, QR and
        // Data Matrix sets.
        if (decodeFormats == null || decodeFormats.isEmpty()) {
            decodeFormats = new Vector<>();
            decodeFormats.addAll(DecodeFormatManager.ONE_D_FORMATS);
            decodeFormats.addAll(DecodeFormatManager.QR_CODE_FORMATS);
            decodeFormats.addAll(DecodeFormatManager.DATA_MATRIX_FORMATS);
        }

        hints.put(DecodeHintType.POSSIBLE_FORMATS, decodeFormats);

        if (characterSet != null) {
            hints.put(DecodeHintType.CHARACTER_SET, characterSet);
        }

        // Hashtable rejects null values, so resultPointCallback must be non-null or this line
        // throws NullPointerException.
        hints.put(DecodeHintType.NEED_RESULT_POINT_CALLBACK, resultPointCallback);
    }

    Handler getHandler() {
        try {
            // If the wait is interrupted, the exception is dropped and the handler returned may
            // still be null.
            handlerInitLatch.await();
        } catch (InterruptedException ie) {
        }
        return handler;
    }

    @Override
    public void run() {
        Looper.prepare();
        handler = new DecodeHandler(captureCallback, hints);
        handlerInitLatch.countDown();
        Looper.loop();
    }

}
