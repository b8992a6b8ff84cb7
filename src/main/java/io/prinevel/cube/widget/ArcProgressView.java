/*
 * Draws a 240-degree arc gauge: a thick and a thin arc, tick marks with percent labels, a large
 * rate with a "+x%" badge, the remaining amount, and a dot image that rides the thin arc. setData
 * stores the targets and labels and derives a target angle from the label that equals
 * rate+secondRate. It then animates currentAngle from 150 to that angle over 2000 ms. Each update
 * steps the shown values and invalidates, and onDraw rebuilds the whole picture from these shared
 * fields. onDraw reuses one RectF for the arcs, the label path and the badge, so the order of its
 * steps matters.
 */
package io.prinevel.cube.widget;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;

import com.obveren.base.utils.MoneyUtils;
import com.obveren.core.utils.DensityUtils;

import io.prinevel.cube.R;

import java.util.ArrayList;

public class ArcProgressView extends View {

    /**
     * 画笔相关
     */
    private float thinStroke=DensityUtils.dpToPx(2.5f);
    private float thickStroke=DensityUtils.dpToPx(10);
    private float dotSize=DensityUtils.dpToPx(7.5f);
    private int progressColor= Color.parseColor("#ffb9ab");

    /**
     * dot相关
     */
    private float dotX=0,dotY=0;
    /**
     * Cached trig of currentAngle, recomputed on every draw to place the dot.
     */
    private double cosAngle=0,sinAngle=0; //cos,sin值
    /**
     * Angles are in degrees as Canvas.drawArc uses them, with 0 pointing right and y growing
     * downward: 150 is lower left, 270 is the top, 390 is lower right.
     */
    private float currentAngle=150; //开始角度
    private float targetAngle=150;  //结束角度

    /**
     * 数字相关
     */
    private float currentValue=0,currentSecondary=0; //当前动画的值
    private float remainingAmount=0;
    private float targetValue=0,targetSecondary=0; //设置中的值
    private float totalAmount=0;
    private float bigTextSize=DensityUtils.dpToPx(38),smallTextSize=DensityUtils.dpToPx(18),mediumTextSize=DensityUtils.dpToPx(20),labelTextSize=DensityUtils.dpToPx(12); //大小字号
    private float radius; //绘制半径
    private float centerX=0,bigTextY=0,percentTextY=0,labelY=0,amountY=0,remainingY=0;
    private int whiteColor=Color.parseColor("#ffffff"),accentColor=Color.parseColor("#f25a2b");
    /**
     * Per-update increments for currentValue and currentSecondary, set in setData.
     */
    private float stepValue=0,stepSecondary=0;

    private RectF arcRect; //绘制arc的rect
    private ValueAnimator animator;
    private Bitmap dotBitmap; //动态点

    /**
     * 进度条tick绘制
     */
    private Path arcPath=new Path();
    /**
     * arcPaint draws arcs, ticks and most text and has its color, width, text size and alignment
     * changed many times per draw. textPaint draws the large rate and the badge.
     */
    private Paint arcPaint,textPaint;
    private float tickWidth=DensityUtils.dpToPx(1); //刻度线宽度
    private float tickOffset=DensityUtils.dpToPx(2); //刻度线移位
    private ArrayList<String> labels=new ArrayList<>(); //存储刻度值
    /**
     * Set by setData and cleared on the next draw, so arcPath is rebuilt once per setData from
     * whatever arcRect holds at that point.
     */
    private boolean needsPathReset=true; //是否需要重新初始化path

    public ArcProgressView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        arcPaint=new Paint(Paint.ANTI_ALIAS_FLAG);
        arcPaint.setStyle(Paint.Style.STROKE);
        arcPaint.setTextAlign(Paint.Align.CENTER);

        textPaint=new Paint(Paint.ANTI_ALIAS_FLAG);
        textPaint.setStrokeCap(Paint.Cap.ROUND);
        textPaint.setColor(whiteColor);
        textPaint.setFakeBoldText(true);
        textPaint.setTextAlign(Paint.Align.CENTER);

        arcRect=new RectF();
        animator=new ValueAnimator();
        animator.setInterpolator(new AccelerateDecelerateInterpolator());

        //加载圆点图片并缩放
        Bitmap sourceDotBitmap=BitmapFactory.decodeResource(getResources(),R.drawable.app_dot_light);
        int width = sourceDotBitmap.getWidth();
        int height = sourceDotBitmap.getHeight();
        Matrix matrix = new Matrix();
        // dotSize and the bitmap size are both in px, so the scaled dot ends up dotSize wide.
        matrix.setScale(dotSize/width, dotSize/height);
        dotBitmap = Bitmap.createBitmap(sourceDotBitmap, 0, 0,  width, height, matrix, true);
    }

    public ArcProgressView(Context context) {
        this(context,null);
    }

    public ArcProgressView(Context context, AttributeSet attrs) {
        this(context, attrs,0);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int width=MeasureSpec.getSize(widthMeasureSpec);
        // Height follows width. For example, a 1000px width gives 590px plus three dot sizes plus
        // one thin stroke.
        int height=(int)(Math.ceil(0.59f*width)+dotSize*3+thinStroke);
        setMeasuredDimension(width,height);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        /**
         * 初始化变量
         */
        radius=getWidth()*0.35f; //半径
        /* ---------partOne(绘制进度条)--------- */
        //绘制primary弧线
        arcPaint.setColor(progressColor);
        arcPaint.setStrokeCap(Paint.Cap.ROUND);
        arcPaint.setStrokeWidth(thickStroke);
        // The thick arc's box is inset by two stroke widths on each side and pushed down by two
        // dot sizes, which leaves room for the dot and the labels above.
        arcRect.left= (getWidth()-2*radius)/2+2*thickStroke;
        arcRect.right= (getWidth()+2*radius)/2-2*thickStroke;
        arcRect.top=2*thickStroke+dotSize*2;
        arcRect.bottom=2*radius-2*thickStroke+dotSize*2;
        canvas.drawArc(arcRect,150,240,false,arcPaint);

        //绘制外侧细弧线
        arcPaint.setStrokeCap(Paint.Cap.BUTT);
        arcPaint.setStrokeWidth(thinStroke);
        // The thin arc's box is centred on (width/2, radius+2*dotSize) with radius
        // radius-thinStroke. The dot, the tick rotations and arcPath all use this same centre.
        arcRect.left= (getWidth()-2*radius)/2+thinStroke;
        arcRect.right= (getWidth()+2*radius)/2-thinStroke;
        arcRect.top=thinStroke+dotSize*2;
        arcRect.bottom=2*radius-thinStroke+dotSize*2;
        canvas.drawArc(arcRect,150,240,false,arcPaint);


        /* ---------partTwo(绘制数字信息)--------- */
        /** middle top text **/
        /**初始化变量**/
        centerX=getWidth()/2;
        arcPaint.setTextSize(labelTextSize);
        //动画未结束或有次利率时 绘制中间小刻度线
        if(currentAngle<targetAngle || currentSecondary>0){
            //绘制中间小刻度线
            arcPaint.setStrokeWidth(tickWidth);
            // The tick is a short vertical line at the top of the thin arc. Rotating the canvas
            // about the arc centre moves it to other angles.
            canvas.drawLine(centerX,dotSize*2-tickOffset,centerX,dotSize*2+thinStroke*2+tickOffset,arcPaint);
        }


        // This block must stay after the thin-arc rect is set and before arcRect is reused for the
        // badge. arcPath is a 20-degree arc from 260 to 280, centred on the top of the thin arc,
        // and all labels are laid on it.
        if(needsPathReset){
            needsPathReset=false;
            arcPath.reset();
            arcPath.addArc(arcRect,260,20);
        }
        /** 绘制中间刻度文本 **/
        arcPaint.setStrokeWidth(0);
        arcPaint.setTextAlign(Paint.Align.CENTER);
        // A negative vOffset lifts the text off the path, placing it outside the arc.
        canvas.drawTextOnPath(MoneyUtils.formatFloat(targetValue)+"%",arcPath,0,-tickOffset*4,arcPaint);

        /**  绘制起始刻度线 **/
        canvas.save();
        // A rotation of -120 about the arc centre moves the top tick to 150 degrees, the start of
        // the arc.
        canvas.rotate(-120,centerX,radius+2*dotSize);
        arcPaint.setStrokeWidth(tickWidth);
        canvas.drawLine(centerX,dotSize*2-tickOffset,centerX,dotSize*2+thinStroke*2+tickOffset,arcPaint);

        canvas.restore();
        /** 绘制起始刻度text**/
        canvas.save();
        arcPaint.setTextAlign(Paint.Align.LEFT);
        arcPaint.setStrokeWidth(0);
        // Rotating by -110 moves the path to run from 150 to 170 degrees. Left alignment starts
        // "0.00%" exactly at the arc's start.
        canvas.rotate(-110,centerX,radius+2*dotSize);
        canvas.drawTextOnPath("0.00%",arcPath,0,-tickOffset*4,arcPaint);
        canvas.restore();

        /** 绘制中间刻度text **/
        //存储画布起始位置
        canvas.save();
        if(labels!=null && !labels.isEmpty()){
            arcPaint.setTextAlign(Paint.Align.CENTER);
            canvas.save();
            //依次旋转绘制各刻度线及除最后一个外的刻度文本
            for(int i=0;i<labels.size();i++){
                // The rotations add up, so tick i sits at 270 + (i+1)*step degrees. The step is
                // 120/labels.size() in integer division: 4 labels give 30, so the ticks fall at
                // 300, 330, 360 and 390.
                canvas.rotate(120/labels.size(),centerX,radius-thinStroke+thinStroke+2*dotSize);
                // Once the animation ends, the tick whose label equals
                // currentValue+currentSecondary is skipped. The comparison is exact float
                // equality.
                if(currentAngle<targetAngle || currentValue+currentSecondary!=MoneyUtils.parseFloatSafe(labels.get(i))) {
                    //绘制小刻度
                    arcPaint.setStrokeWidth(tickWidth);
                    canvas.drawLine(centerX,dotSize*2-tickOffset,centerX,dotSize*2+thinStroke*2+tickOffset,arcPaint);
                }

                if(i<labels.size()-1){
                    arcPaint.setStrokeWidth(0);
                    canvas.drawTextOnPath(labels.get(i)+"%",arcPath,0,-tickOffset*4,arcPaint);
                }
            }
            canvas.restore();

            /** 绘制最后的刻度 **/
            canvas.save();
            // A rotation of 110 moves the path to 370 to 390 degrees. Right alignment ends the
            // last label exactly at the arc's end, 390.
            canvas.rotate(110,centerX,radius-thinStroke+thinStroke+2*dotSize);
            arcPaint.setStrokeWidth(0);
            arcPaint.setTextAlign(Paint.Align.RIGHT);
            canvas.drawTextOnPath(labels.get(labels.size() - 1)+"%",arcPath,0,-tickOffset*4,arcPaint);
            canvas.restore();
        }

        /** bottom text **/
        /** 绘制预期利率提示 **/
        arcPaint.setTextAlign(Paint.Align.CENTER);
        arcPaint.setStrokeWidth(0);
        arcPaint.setTextSize(labelTextSize);
        labelY=getHeight()/2+dotSize*3;
        canvas.drawText("预期年化",centerX, labelY,arcPaint);

        arcPaint.setTextSize(labelTextSize);
        // arcRect still holds the thin-arc box here, so this is half a radius above its bottom,
        // before the badge code overwrites it.
        remainingY=arcRect.bottom-radius/2;
        canvas.drawText("剩余金额(元)",centerX, remainingY,arcPaint);


        // The amount color is set after the labels are drawn, so it affects only the amount text.
        // The next draw resets the color at its start.
        if(remainingAmount>0){ /**是否还有剩余金额**/
            arcPaint.setColor(whiteColor);
        }else{
            arcPaint.setColor(progressColor);
        }
        arcPaint.setTextSize(smallTextSize);
        amountY=remainingY-smallTextSize;
        canvas.drawText(MoneyUtils.formatFloat(remainingAmount), centerX,amountY,arcPaint);

        //绘制次利率背景
        percentTextY=labelY-smallTextSize;
        textPaint.setColor(accentColor);
        textPaint.setStyle(Paint.Style.FILL);
        // The badge width is one smallTextSize per character of the formatted secondary rate,
        // split evenly around centerX. For example, 4 characters give 4*smallTextSize.
        arcRect.set(centerX-MoneyUtils.formatFloat(currentSecondary).length()*smallTextSize*0.5f,percentTextY-smallTextSize,centerX+MoneyUtils.formatFloat(currentSecondary).length()*smallTextSize*0.5f,percentTextY+thinStroke);
        // A corner radius of half the badge height makes the badge a pill shape.
        canvas.drawRoundRect(arcRect,(smallTextSize+thinStroke)/2,(smallTextSize+thinStroke)/2,textPaint);
        //绘制次利率
        textPaint.setColor(whiteColor);
        textPaint.setStyle(Paint.Style.STROKE);
        textPaint.setTextSize(smallTextSize);
        canvas.drawText("+"+MoneyUtils.formatFloat(currentSecondary)+"%", centerX,percentTextY-thinStroke/2,textPaint);

        //绘制主利率
        textPaint.setTextSize(bigTextSize);
        bigTextY=percentTextY-bigTextSize*0.75f;
        canvas.drawText(MoneyUtils.formatFloat(currentValue),centerX,bigTextY,textPaint);
        textPaint.setTextSize(mediumTextSize);
        // The "%" is shifted right by 0.3*bigTextSize per character of the formatted rate, which
        // puts it past the end of the number.
        canvas.drawText("%",centerX+bigTextSize*MoneyUtils.formatFloat(currentValue).length()*0.3f,bigTextY, textPaint);


        //绘制小圆点
        cosAngle = Math.cos(Math.toRadians(currentAngle));
        sinAngle = Math.sin(Math.toRadians(currentAngle));
        dotX = (float) (centerX + (radius - thinStroke) * cosAngle);
        // This is y = centre (radius+2*dotSize) + (radius-thinStroke)*sin. The -thinStroke and
        // +thinStroke cancel, so the dot stays on the thin arc.
        dotY = (float) (radius - thinStroke + thinStroke + 2*dotSize + (radius - thinStroke) * sinAngle);
        canvas.drawBitmap(dotBitmap, dotX - dotBitmap.getWidth() / 2, dotY - dotBitmap.getHeight() / 2, textPaint);
    }

    /**
     * 设置数值
     */
    public void setData(float rate,float secondRate,ArrayList<String> labels,float totalAmount){
        // Cancelling first stops an earlier run from writing into the fields that are reset below.
        if(animator.isRunning()){
            animator.cancel();
        }
        needsPathReset=true;
        /* ---------partOne(初始化ui绘制参数)--------- */
        //初始化坐标存储 和 计算目标点
        float ratio=0;
        // A null or empty list keeps the previous labels and leaves ratio at 0.
        if(labels!=null && !labels.isEmpty()){
            this.labels.clear();
            this.labels.addAll(labels);
            for(int i=0;i<labels.size();i++){
                // The first label whose parsed value exactly equals rate+secondRate sets ratio to
                // (i+1)/size. For example, with labels 6, 8, 10 and 12 and a sum of 8, ratio is
                // 0.5.
                if(rate+secondRate==MoneyUtils.parseFloatSafe(labels.get(i))){
                   ratio=(i+1f)/labels.size();
                   break;
                }
            }
        }

        //初始化角度值
        currentAngle=150;
        // Ratio 0 aims at the top (270) and ratio 1 at the arc's end (390). Ratio 0.5 gives 330,
        // matching label i's tick angle.
        targetAngle=270+120*ratio;
        animator.setFloatValues(150,targetAngle);
        animator.setDuration(2000);

        /* ---------partTwo(初始化ui绘制数值)--------- */
        bigTextY=0;
        percentTextY=0;
        labelY=0;
        amountY=0;
        remainingY=0;

        targetSecondary=secondRate;
        targetValue=rate;
        this.totalAmount=totalAmount;

        currentValue=0;
        currentSecondary=0;
        remainingAmount=totalAmount;

        float animRatio=0.25f;
        // With ratio 0.5, totalAngle is 130 + 0.5*30 = 145, so a rate of 8 gives stepValue of
        // about 0.055.
        float totalAngle=130+ratio*(animRatio*120);
        stepValue=rate/totalAngle;
        stepSecondary=secondRate/totalAngle;

        //开始用角度的方式做动画
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float animatedValue = (float) animator.getAnimatedValue();
                // Each change in the animated angle adds one step to each value. How far the
                // values get depends on the number of frames, so reaching targetAngle snaps them
                // to their exact targets.
                if(animatedValue != currentAngle){
                    currentAngle = animatedValue;
                    //结束时把值设置为当前设置值 避免不能完全显示
                    if(currentAngle==targetAngle){
                        currentValue=targetValue;
                        currentSecondary=targetSecondary;
                    }else{
                        currentValue=currentValue+stepValue;
                        currentSecondary=currentSecondary+stepSecondary;
                    }
                    invalidate();
                }
            }
        });
        animator.start();
    }
}
