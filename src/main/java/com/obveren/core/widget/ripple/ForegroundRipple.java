package com.obveren.core.widget.ripple;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

/**
 * A touch ripple drawn over its host view: a circle that grows from the touch point and fades out.
 * The host calls draw after its own drawing and passes its touch events to onTouchEvent.
 */
public class ForegroundRipple {
    private static final long DURATION = 400;

    private final View host;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private float x;
    private float y;
    /**
     * -1 means no ripple in progress; draw then returns at once.
     */
    private long startTime = -1;

    public ForegroundRipple(View host) {
        this.host = host;
        paint.setColor(Color.BLACK);
    }

    public boolean onTouchEvent(MotionEvent event) {
        if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
            x = event.getX();
            y = event.getY();
            startTime = SystemClock.uptimeMillis();
            host.invalidate();
            return true;
        }
        return false;
    }

    public void draw(Canvas canvas) {
        if (startTime < 0) {
            return;
        }
        float progress = (SystemClock.uptimeMillis() - startTime) / (float) DURATION;
        if (progress >= 1) {
            startTime = -1;
            return;
        }
        // The radius reaches the view's diagonal at the end, covering it from any touch point.
        float radius = (float) Math.hypot(host.getWidth(), host.getHeight()) * progress;
        // Alpha falls from 60 of 255 to 0; halfway it is 30.
        paint.setAlpha((int) (60 * (1 - progress)));
        canvas.drawCircle(x, y, radius, paint);
        // Keeps redrawing every frame until progress reaches 1.
        host.invalidate();
    }
}
