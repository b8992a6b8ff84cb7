/*
 * Custom view drawn over the camera preview. Each onDraw works out the scan frame from the view
 * size and XML attributes. It then paints the mask outside the frame, a thin border, eight corner
 * bars and an optional hint below. Unless in error mode, it adds a moving laser line and the
 * collected points, then schedules the next draw 30 ms later so the laser animates. The point list
 * is written by decoding code and read while drawing, and every access locks on the list itself.
 * drawViewfinder and setError only change state and request a redraw.
 */
package com.obveren.support.zxing.camera;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;

import com.google.zxing.ResultPoint;
import com.obveren.support.zxing.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 预览上的取景框：遮罩、边角、扫描线、提示文字和可能的定位点
 */
public final class ViewfinderView extends View {

    private static final long ANIMATION_DELAY = 30L;
    /**
     * Caps the stored points; once more than 20 are held, the oldest is dropped.
     */
    private static final int MAX_RESULT_POINTS = 20;

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Rect frame = new Rect();
    private final List<ResultPoint> possibleResultPoints = new ArrayList<>();

    private final int maskColor;
    private final int frameColor;
    private final int laserColor;
    private final int pointColor;
    private final int angleColor;
    private final int textHintColor;
    private final int textErrorHintColor;
    private final String hint;
    private final String errorHint;
    private final boolean showPossiblePoint;
    private final int frameWidth;
    private final int frameHeight;
    private final int offsetX;
    private final int offsetY;
    /**
     * Pixels per dp; the widths, corner sizes, text size and laser step below are dp values
     * multiplied by this.
     */
    private final float density;

    /**
     * Current top edge of the laser in view pixels, advanced on each draw and reset to frame.top
     * when it leaves the frame.
     */
    private int laserTop;
    private boolean error;

    public ViewfinderView(Context context, AttributeSet attrs) {
        super(context, attrs);
        density = getResources().getDisplayMetrics().density;
        maskColor = getResources().getColor(R.color.zxing_viewfinder_mask);
        frameColor = getResources().getColor(R.color.zxing_viewfinder_frame);
        laserColor = getResources().getColor(R.color.zxing_viewfinder_laser);
        pointColor = getResources().getColor(R.color.zxing_possible_result_points);

        // Attribute defaults: corners take the laser color, the hint takes the frame color and the
        // error text is opaque red. A zero width or height means onDraw sizes the frame itself.
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.qr_ViewfinderView);
        angleColor = a.getColor(R.styleable.qr_ViewfinderView_qr_angleColor, laserColor);
        textHintColor = a.getColor(R.styleable.qr_ViewfinderView_qr_textHintColor, frameColor);
        textErrorHintColor = a.getColor(R.styleable.qr_ViewfinderView_qr_textErrorHintColor, 0xFFFF5252);
        hint = a.getString(R.styleable.qr_ViewfinderView_qr_hint);
        errorHint = a.getString(R.styleable.qr_ViewfinderView_qr_errorHint);
        showPossiblePoint = a.getBoolean(R.styleable.qr_ViewfinderView_qr_showPossiblePoint, false);
        frameWidth = a.getDimensionPixelSize(R.styleable.qr_ViewfinderView_qr_width, 0);
        frameHeight = a.getDimensionPixelSize(R.styleable.qr_ViewfinderView_qr_height, 0);
        offsetX = a.getDimensionPixelOffset(R.styleable.qr_ViewfinderView_qr_offsetX, 0);
        offsetY = a.getDimensionPixelOffset(R.styleable.qr_ViewfinderView_qr_offsetY, 0);
        a.recycle();
    }

    /**
     * 重新开始绘制取景框（清除上次的定位点）
     */
    public void drawViewfinder() {
        synchronized (possibleResultPoints) {
            possibleResultPoints.clear();
        }
        invalidate();
    }

    /**
     * 相机打不开时显示错误提示
     */
    public void setError(boolean error) {
        this.error = error;
        invalidate();
    }

    /**
     * 解码线程发现的可能定位点，坐标已换算到本视图
     */
    public void addPossibleResultPoint(ResultPoint point) {
        synchronized (possibleResultPoints) {
            possibleResultPoints.add(point);
            if (possibleResultPoints.size() > MAX_RESULT_POINTS) {
                possibleResultPoints.remove(0);
            }
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int width = getWidth();
        int height = getHeight();
        // With no size set, the frame is a square of 3/5 of the smaller side. A 1080 x 1920 view
        // gives 648 px, placed at left 216 and top 636 before offsets.
        int side = Math.min(width, height) * 3 / 5;
        int fw = frameWidth > 0 ? frameWidth : side;
        int fh = frameHeight > 0 ? frameHeight : side;
        // Offsets shift the centered frame and are not clamped, so a large offset can push it past
        // the view's edges.
        int left = (width - fw) / 2 + offsetX;
        int top = (height - fh) / 2 + offsetY;
        frame.set(left, top, left + fw, top + fh);

        // 框外遮罩
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(maskColor);
        // Four mask rectangles cover the areas above, left of, right of and below the frame,
        // leaving its inside clear.
        canvas.drawRect(0, 0, width, frame.top, paint);
        canvas.drawRect(0, frame.top, frame.left, frame.bottom, paint);
        canvas.drawRect(frame.right, frame.top, width, frame.bottom, paint);
        canvas.drawRect(0, frame.bottom, width, height, paint);

        // 边框和四角
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(density);
        paint.setColor(frameColor);
        canvas.drawRect(frame, paint);
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(angleColor);
        // Each corner is made of two bars, 16 dp long and 4 dp thick, one along each edge meeting
        // there.
        int cornerLength = (int) (16 * density);
        int thickness = (int) (4 * density);
        canvas.drawRect(frame.left, frame.top, frame.left + cornerLength, frame.top + thickness, paint);
        canvas.drawRect(frame.left, frame.top, frame.left + thickness, frame.top + cornerLength, paint);
        canvas.drawRect(frame.right - cornerLength, frame.top, frame.right, frame.top + thickness, paint);
        canvas.drawRect(frame.right - thickness, frame.top, frame.right, frame.top + cornerLength, paint);
        canvas.drawRect(frame.left, frame.bottom - thickness, frame.left + cornerLength, frame.bottom, paint);
        canvas.drawRect(frame.left, frame.bottom - cornerLength, frame.left + thickness, frame.bottom, paint);
        canvas.drawRect(frame.right - cornerLength, frame.bottom - thickness, frame.right, frame.bottom, paint);
        canvas.drawRect(frame.right - thickness, frame.bottom - cornerLength, frame.right, frame.bottom, paint);

        // 提示文字
        String text = error ? errorHint : hint;
        // The error hint replaces the normal hint; when the chosen text is null, no text is drawn.
        if (text != null) {
            paint.setColor(error ? textErrorHintColor : textHintColor);
            paint.setTextSize(14 * density);
            paint.setTextAlign(Paint.Align.CENTER);
            // The text baseline sits 32 dp below the frame, centered on it.
            canvas.drawText(text, frame.centerX(), frame.bottom + 32 * density, paint);
        }
        // In error mode the laser and points are skipped and no redraw is scheduled, so the view
        // stays still.
        if (error) {
            return;
        }

        // 扫描线
        laserTop = laserTop < frame.top || laserTop >= frame.bottom - thickness ? frame.top : laserTop + (int) (2 * density);
        paint.setColor(laserColor);
        // Drawn between the inner edges of the corner bars, half the corner thickness high.
        canvas.drawRect(frame.left + thickness, laserTop, frame.right - thickness, laserTop + thickness / 2, paint);

        if (showPossiblePoint) {
            paint.setColor(pointColor);
            // Locking here matches the writers and keeps the loop from seeing the list change
            // mid-iteration.
            synchronized (possibleResultPoints) {
                for (ResultPoint point : possibleResultPoints) {
                    canvas.drawCircle(point.getX(), point.getY(), 3 * density, paint);
                }
            }
        }

        // Schedules the next animation frame; redraws keep coming while error stays false.
        postInvalidateDelayed(ANIMATION_DELAY);
    }
}
