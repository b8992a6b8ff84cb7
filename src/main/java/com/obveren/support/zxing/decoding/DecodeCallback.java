/*
 * Declares what a capture screen gives the decoding code: its handler and viewfinder, redraw and
 * finish hooks, result delivery, activity launching and result setting.
 */
package com.obveren.support.zxing.decoding;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Handler;

import com.google.zxing.Result;
import com.obveren.support.zxing.camera.ViewfinderView;

public interface DecodeCallback {

    Handler getHandler();

    ViewfinderView getViewfinderView();

    void finish();

    void drawViewfinder();

    void handleDecode(Result rawResult, Bitmap barcode);

    void startActivity(Intent intent);

    void setResult(int resultCode, Intent intent);

}
