/*
 * Runs on the main looper and drives a three-state loop between the camera and a DecodeThread. The
 * constructor starts the decode thread and the preview, then requests the first frame for the
 * decode thread's handler. A decode_failed message requests the next frame while in the preview
 * state. A success switches to the success state and passes the result and any bitmap to the
 * callback; after that no more frames are requested. quitSynchronously stops the preview, sends
 * quit to the decode thread and waits briefly for it.
 */
package com.obveren.support.zxing.decoding;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.Result;
import com.google.zxing.ResultPoint;
import com.google.zxing.ResultPointCallback;
import com.obveren.support.zxing.R;
import com.obveren.support.zxing.camera.CameraManager;
import com.obveren.support.zxing.camera.ViewfinderView;

import java.util.Vector;

/**
 * 扫码界面主线程的 Handler：启动预览和 DecodeThread，把预览帧交给解码线程，
 * 解码失败时再取下一帧，成功时交给 callback.handleDecode
 */
public final class CaptureActivityHandler extends Handler {

    private static final int STATE_PREVIEW = 0;
    private static final int STATE_SUCCESS = 1;
    private static final int STATE_DONE = 2;

    private final DecodeCallback callback;
    private final DecodeThread decodeThread;
    private final CameraManager cameraManager;
    private int state;

    public CaptureActivityHandler(final DecodeCallback callback, Vector<BarcodeFormat> decodeFormats,
                                  String characterSet, final CameraManager cameraManager) {
        super(Looper.getMainLooper());
        this.callback = callback;
        this.cameraManager = cameraManager;
        decodeThread = new DecodeThread(callback, decodeFormats, characterSet, new ResultPointCallback() {
            @Override
            public void foundPossibleResultPoint(ResultPoint point) {
                ViewfinderView view = callback.getViewfinderView();
                // Points arrive in preview-frame coordinates and are scaled and rotated into the
                // view: (x, y) in a w x h frame maps to ((h - y) * viewWidth / h, x * viewHeight /
                // w). For example, with a 1920 x 1080 frame and a 1080 x 1920 view, (960, 0)
                // becomes (1080, 960).
                float w = cameraManager.getPreviewWidth();
                float h = cameraManager.getPreviewHeight();
                // Skipped until a preview size is known, since the scaling would otherwise divide
                // by zero.
                if (view != null && w > 0 && h > 0) {
                    // 预览帧是横向的，显示时旋转了 90 度
                    view.addPossibleResultPoint(new ResultPoint((h - point.getY()) * view.getWidth() / h,
                            point.getX() * view.getHeight() / w));
                }
            }
        });
        decodeThread.start();
        // Starts in the success state because restartPreviewAndDecode acts only from there; it
        // then switches to preview and requests the first frame.
        state = STATE_SUCCESS;
        cameraManager.startPreview();
        restartPreviewAndDecode();
    }

    @Override
    public void handleMessage(Message message) {
        if (message.what == R.id.decode_succeeded) {
            state = STATE_SUCCESS;
            Bundle bundle = message.getData();
            // The bitmap is optional; a missing bundle gives null.
            Bitmap barcode = bundle == null ? null : (Bitmap) bundle.getParcelable(DecodeThread.BARCODE_BITMAP);
            callback.handleDecode((Result) message.obj, barcode);
        } else if (message.what == R.id.decode_failed) {
            // 本帧没有码，继续取下一帧
            if (state == STATE_PREVIEW) {
                // The state check drops failures that arrive after a success or a quit, so no
                // frame is requested then.
                cameraManager.requestPreviewFrame(decodeThread.getHandler(), R.id.decode);
            }
        }
    }

    public void quitSynchronously() {
        state = STATE_DONE;
        cameraManager.stopPreview();
        Message.obtain(decodeThread.getHandler(), R.id.quit).sendToTarget();
        try {
            // Waits at most 500 ms; a timeout or an interrupt still lets the shutdown go on.
            decodeThread.join(500L);
        } catch (InterruptedException e) {
            // 继续退出
        }
        // Results already posted by the decode thread are discarded, so the callback isn't called
        // after quitting.
        removeMessages(R.id.decode_succeeded);
        removeMessages(R.id.decode_failed);
    }

    private void restartPreviewAndDecode() {
        if (state == STATE_SUCCESS) {
            state = STATE_PREVIEW;
            cameraManager.requestPreviewFrame(decodeThread.getHandler(), R.id.decode);
            callback.drawViewfinder();
        }
    }
}
