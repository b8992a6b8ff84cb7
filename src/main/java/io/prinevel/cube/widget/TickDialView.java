/*
 * Draws a dial: a percent line, a value text and a unit text, plus a ring of radial tick lines
 * that grows clockwise with progress. update stores the texts and then either sets progress
 * directly and redraws, or hands off to DialProgressAnimation. The dial's vertical centre is fixed
 * at 150dp and does not depend on the view's height.
 */
package io.prinevel.cube.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import com.obveren.core.utils.DensityUtils;

import io.prinevel.cube.utils.DialProgressAnimation;

/**
 * 带刻度进度的表盘控件
 *
 */
public class TickDialView extends View {


    private Paint paint;

    private float centerX;
    private float centerY;


    private int percent = 0;  //百分比
    private String valueText = ""; //中间文字
    private String unitText = "";  //下方文字
    /**
     * Progress drives the tick ring; percent is only displayed as text.
     */
    private int progress = 0;


    private float outerRadius = DensityUtils.dpToPx(112);
    private float innerRadius = DensityUtils.dpToPx(92);

    private float outerX = 0;
    private float innerX = 0;
    private float outerY = 0;
    private float innerY = 0;


    public TickDialView(Context context) {
        this(context, null);
    }

    public TickDialView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public TickDialView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initPaint();
    }

    /**
     * 初始化画笔
     */
    private void initPaint() {
        paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setStyle(Paint.Style.STROKE);
        paint.setTextAlign(Paint.Align.CENTER);
    }


    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        //绘制文字
        paint.setStrokeWidth(0);
        centerX = getWidth() / 2;
        // The centre is at half of 300dp regardless of the measured height.
        centerY = DensityUtils.dpToPx(300) / 2f;
        canvas.drawColor(Color.TRANSPARENT);

        paint.setColor(Color.parseColor("#b3ffffff"));
        paint.setTextSize(DensityUtils.dpToPx(15));
        // The percent text sits 116dp above the centre, which is above the 112dp outer radius.
        canvas.drawText(percent + "%", centerX, centerY - DensityUtils.dpToPx(120) + DensityUtils.dpToPx(8) / 2, paint);

        paint.setColor(Color.parseColor("#ffffff"));
        paint.setTextSize(DensityUtils.dpToPx(25));
        canvas.drawText(valueText, centerX - DensityUtils.dpToPx(16) / 2, centerY, paint);
        paint.setTextSize(DensityUtils.dpToPx(18));
        canvas.drawText(unitText, centerX, centerY + DensityUtils.dpToPx(25) + DensityUtils.dpToPx(20), paint);


        //绘制进度圆环
        if (progress != 0) {
            paint.setStrokeWidth(2);
            // One tick every 3 degrees from 135 (lower left) to 135 + 2.7*progress. Progress 50
            // ends at 270, the top, with 46 ticks, and 100 ends at 405 with 91 ticks.
            for (int i = 135; i <= 135 + progress * 2.7; i = i + 3) {
                // All four branches reduce to x = centre + r*cos(i) and y = centre + r*sin(i) with
                // y pointing down. For example, i = 135 gives (cx - 0.707r, cy + 0.707r).
                if (i <= 180) {
                    outerX = (float) (centerX - outerRadius * Math.cos(Math.toRadians(180 - i)));
                    outerY = (float) (centerY + outerRadius * Math.sin(Math.toRadians(180 - i)));
                    innerX = (float) (centerX - innerRadius * Math.cos(Math.toRadians(180 - i)));
                    innerY = (float) (centerY + innerRadius * Math.sin(Math.toRadians(180 - i)));
                } else if (180 < i && i <= 270) {
                    outerX = (float) (centerX - outerRadius * Math.cos(Math.toRadians(i - 180)));
                    outerY = (float) (centerY - outerRadius * Math.sin(Math.toRadians(i - 180)));
                    innerX = (float) (centerX - innerRadius * Math.cos(Math.toRadians(i - 180)));
                    innerY = (float) (centerY - innerRadius * Math.sin(Math.toRadians(i - 180)));
                } else if (270 < i && i <= 360) {
                    outerX = (float) (centerX + outerRadius * Math.cos(Math.toRadians(360 - i)));
                    outerY = (float) (centerY - outerRadius * Math.sin(Math.toRadians(360 - i)));
                    innerX = (float) (centerX + innerRadius * Math.cos(Math.toRadians(360 - i)));
                    innerY = (float) (centerY - innerRadius * Math.sin(Math.toRadians(360 - i)));
                } else if (i > 360 && i <= 405) {
                    outerX = (float) (centerX + outerRadius * Math.cos(Math.toRadians(i - 360)));
                    outerY = (float) (centerY + outerRadius * Math.sin(Math.toRadians(i - 360)));
                    innerX = (float) (centerX + innerRadius * Math.cos(Math.toRadians(i - 360)));
                    innerY = (float) (centerY + innerRadius * Math.sin(Math.toRadians(i - 360)));
                }
                canvas.drawLine(outerX, outerY, innerX, innerY, paint);
            }
        }

    }

    /**
     * 外部调用
     */
    public void update(boolean hasAnim, int percent, final String valueText, final String unitText) {
        this.percent = percent;
        this.valueText = valueText;
        this.unitText = unitText;
        // A zero percent forces a redraw even when an animation is requested.
        if (percent == 0) {
            invalidate();
        }

        if (hasAnim) {
            // The animation gets percent and percent*30, for example 40 and 1200.
            final DialProgressAnimation animation = new DialProgressAnimation(this, percent, percent * 30);
            animation.play();
        } else {
            setProgress(percent);
            invalidate();
        }
    }

    /**
     * 执行动画时调用
     */
    public void setProgress(int progress) {
        // This only stores the value, so the caller must invalidate to see the change.
        this.progress = progress;
    }
}
