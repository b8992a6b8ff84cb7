/*
 * An image view that draws a small spinning progress bitmap instead of the image while no image is
 * available, and delays each click by 200 ms.
 */
package com.obveren.core.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.util.AttributeSet;

import com.obveren.core.R;
import com.obveren.core.utils.DensityUtils;
import com.obveren.core.widget.imagecache.CachedImageView;

public class LoadingImageView extends CachedImageView {

    /**
     * Static, so every instance shares one bitmap, decoded on the first progress draw.
     */
    private static Bitmap progressBitmap;
    private int backgroundColor = 0x01000000;
    private float progressSize = DensityUtils.dpToPx(20.0F);
    private float rotation;

    public LoadingImageView(Context context) {
        super(context);
    }

    public LoadingImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public LoadingImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Progress is drawn when there is neither a URL nor a drawable, or when a URL is set but
        // its bitmap is missing or recycled.
        if (currentUrl == null && getDrawable() == null) {
            drawProgress(canvas);
        } else {
            if (currentUrl != null && (currentBitmap == null || currentBitmap.isRecycled())) {
                drawProgress(canvas);
            } else {
                super.onDraw(canvas);
            }
        }
    }

    @Override
    public boolean performClick() {
        // Disables clicking, then after 200 ms re-enables it and runs the real click. Returning
        // true reports the click as handled at once.
        setClickable(false);
        postDelayed(new Runnable() {
            @Override
            public void run() {
                setClickable(true);
                LoadingImageView.super.performClick();
            }
        }, 200);
        return true;
    }

    private void drawProgress(Canvas canvas) {
        if (progressBitmap == null) {
            progressBitmap = BitmapFactory.decodeResource(getContext().getResources(), R.drawable.core_progress);
        }
        // The bitmap is placed centered at its native size, then scaled so its width equals
        // progressSize and rotated about the view center. For example, a 60 px bitmap with a 40 px
        // progressSize gives a scale of 0.667.
        float scale = progressSize / progressBitmap.getWidth();
        int left = (getWidth() - progressBitmap.getWidth()) / 2;
        int top = (getHeight() - progressBitmap.getHeight()) / 2;
        canvas.drawColor(backgroundColor);
        canvas.rotate(rotation, getWidth() / 2, getHeight() / 2);
        canvas.scale(scale, scale, getWidth() / 2, getHeight() / 2);
        canvas.drawBitmap(progressBitmap, left, top, null);
        // Each draw advances the rotation by 3 degrees and requests another frame, so the spinner
        // keeps turning for as long as onDraw keeps choosing it.
        rotation = rotation + 3;
        postInvalidate();
    }
}
