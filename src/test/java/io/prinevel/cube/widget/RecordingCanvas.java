/*
 * Captures draw calls in memory for the widget tests. No override calls super, so nothing is
 * painted, and drawLine calls are only counted. Each drawBitmap replaces the stored bitmap and its
 * top-left corner, so only the last one is kept.
 */
package io.prinevel.cube.widget;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;

import java.util.ArrayList;
import java.util.List;

/** Canvas that records the texts, lines and bitmaps a view draws. */
class RecordingCanvas extends Canvas {
    final List<String> texts = new ArrayList<>();
    int lines;
    Bitmap bitmap;
    float bitmapLeft, bitmapTop;

    @Override
    public void drawText(String text, float x, float y, Paint paint) {
        // Texts are kept in call order, duplicates included.
        texts.add(text);
    }

    @Override
    public void drawTextOnPath(String text, Path path, float hOffset, float vOffset, Paint paint) {
        texts.add(text);
    }

    @Override
    public void drawLine(float startX, float startY, float stopX, float stopY, Paint paint) {
        lines++;
    }

    @Override
    public void drawBitmap(Bitmap bitmap, float left, float top, Paint paint) {
        this.bitmap = bitmap;
        bitmapLeft = left;
        bitmapTop = top;
    }
}
