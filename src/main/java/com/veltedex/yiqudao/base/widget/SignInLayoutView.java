/*
 * Draws a horizontal row of step icons joined by dotted lines, with a title under each. Every step
 * up to and including currentStep uses the completed image and colours, and later steps use the
 * uncompleted ones. The step count and colours come from XML attributes, and setBottomTitles
 * resets the count to the number of titles. onMeasure fixes the side margins, onSizeChanged
 * decodes the two image arrays into bitmap lists, and onDraw lays out icons, lines and titles from
 * those margins and bitmaps, so the arrays must be set before the view is sized.
 */
package com.veltedex.yiqudao.base.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PathDashPathEffect;
import android.util.AttributeSet;
import android.view.View;

import androidx.annotation.Nullable;

import com.veltedex.yiqudao.R;

import java.util.ArrayList;
import java.util.List;

public class SignInLayoutView extends View {
    public Paint fillPaint;
    public Paint strokePaint;
    public Paint textPaint;     //字体画笔
    public Path linePath;  // 虚线的路径
    public int completeLineColor = Color.RED; //完成的线条颜色
    public int uncompletedLineColor = Color.GRAY;//未完成的线条颜色
    public int completeTextColor = Color.RED;  //完成后的字体颜色
    public int uncompletedTextColor = Color.GRAY;//未完成后的字体颜色
    public float textSize;
    public int currentStep = 0;  // 当前的步骤
    public int stepCount = 0;  // 步骤总长度


    public PathDashPathEffect dashPathEffect;
    public String[] bottomTitles; //步骤名称
    public float bitmapWidth = 30;   // 图片的宽度默认为30
    public List<Bitmap> completeBitmaps = new ArrayList<>();  //完成后的图片
    public List<Bitmap> uncompletedBitmaps = new ArrayList<>();  //未完成后的图片
    public int startMargin, endMargin;
    public int[] completeImageArray;     //完成后的图片数组
    public int[] uncompletedImageArray;  //未完成后的图片数组

    public SignInLayoutView(Context context) {
        this(context, null);
    }

    public SignInLayoutView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SignInLayoutView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // initAttributes runs first because initPaints reads textSize for the text paint.
        initAttributes(context, attrs, defStyleAttr);
        initPaints();
    }

    public final void initAttributes(Context context, AttributeSet attrs, int defStyleAttr) {
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.SignInLayoutView, defStyleAttr, R.style.NodeProgressBar_Default);
        // The step count and the current step are plain ints.
        stepCount = typedArray.getColor(R.styleable.SignInLayoutView_sil_step_count, 0);   //stepCount
        currentStep = typedArray.getColor(R.styleable.SignInLayoutView_sil_step_current, 0);
        completeLineColor = typedArray.getColor(R.styleable.SignInLayoutView_sil_step_line_done, Color.RED);        //完成了的线条颜色
        uncompletedLineColor = typedArray.getColor(R.styleable.SignInLayoutView_sil_step_line_todo, Color.GRAY);        //未完成的线条颜色
        typedArray.recycle();
        // No attribute sets the title size; 12sp in pixels.
        textSize = 12 * context.getResources().getDisplayMetrics().scaledDensity;
    }

    public final void initPaints() {
        linePath = new Path();

        fillPaint = new Paint();   //图片
        fillPaint.setStyle(Paint.Style.FILL);
        fillPaint.setAntiAlias(true);

        strokePaint = new Paint();
        strokePaint.setAntiAlias(true);
        strokePaint.setColor(Color.RED);
        strokePaint.setStyle(Paint.Style.STROKE);//描边
        strokePaint.setStrokeWidth(5);//设置线宽

        textPaint = new Paint();
        textPaint.setAntiAlias(true);
        textPaint.setTextSize(textSize);
        textPaint.setTextAlign(Paint.Align.CENTER);

        Path dotPath = new Path();   //虚线
        //小圆点半径为3，PathDashPathEffect中平移的距离为25
        dotPath.addCircle(0, 0, 3, Path.Direction.CW);
        // Stamps the dot every 25 px along the path, starting at phase 0 and rotated to follow the
        // path's direction.
        dashPathEffect = new PathDashPathEffect(dotPath, 25, 0, PathDashPathEffect.Style.ROTATE);
        strokePaint.setPathEffect(dashPathEffect);
    }

    public String[] getBottomTitles() {
        return bottomTitles;
    }

    public int[] getCompleteImageArray() {
        return completeImageArray;
    }

    public int getCurrentStep() {
        return currentStep;
    }

    public int[] getUncompletedImageArray() {
        return uncompletedImageArray;
    }

    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int w = getWidth();
        // Gap between neighbouring icons: the width left after all icons and both margins, split
        // over stepCount - 1 gaps, in int arithmetic so any remainder is dropped. For width 1000,
        // 5 steps, 80 px icons and 60 px margins: (1000 - 400 - 120) / 4 = 120. It reads the first
        // complete bitmap and divides by stepCount - 1, so it needs decoded bitmaps and at least
        // two steps.
        float lineWidth = (w - stepCount * completeBitmaps.get(0).getWidth() - startMargin - endMargin) / (stepCount - 1);    //虚线长度

        // 获取实际的图片宽度
        for (int i = 0; i < stepCount; i++) {
            // After this loop bitmapWidth holds the last bitmap's width, and every later position
            // uses that single width.
            bitmapWidth = completeBitmaps.get(i).getWidth();
        }
        /*绘制图标*/
        for (int i = 0; i < stepCount; i++) {
            // Left edge of icon i; with the numbers above, icon 2 starts at 2*80 + 2*120 + 60 =
            // 460.
            float x = i * bitmapWidth + i * lineWidth + startMargin;
            if (i <= currentStep) {  //完成
                // Centred vertically by the complete bitmap's height; the uncompleted branch below
                // uses that same height.
                canvas.drawBitmap(completeBitmaps.get(i), x, (getHeight() - completeBitmaps.get(i).getHeight()) / 2, fillPaint);
            } else {  //未完成
                canvas.drawBitmap(uncompletedBitmaps.get(i), x, (getHeight() - completeBitmaps.get(i).getHeight()) / 2, fillPaint);
            }
        }
        /*绘制虚线*/
        for (int i = 0; i < stepCount; i++) {
            if (i <= currentStep) {  //完成
                strokePaint.setColor(completeLineColor);
            } else {
                strokePaint.setColor(uncompletedLineColor);
            }
            // Segment i runs from the right edge of icon i-1 to the left edge of icon i and takes
            // the colour of step i, so the line leading into a completed step is drawn as
            // completed. For i = 2 above it spans 340 to 460; for i = 0 both ends equal
            // bitmapWidth + startMargin, giving an empty segment.
            float startX = Math.max(i, 1) * bitmapWidth + Math.max(i - 1, 0) * lineWidth + startMargin;
            float endX = Math.max(i, 1) * bitmapWidth + i * lineWidth + startMargin;
            linePath.moveTo(startX + 1, getHeight() / 2);
            linePath.lineTo(endX + 1, getHeight() / 2);
            canvas.drawPath(linePath, strokePaint);
            // Cleared so the next drawPath does not redraw the previous segment in the new colour.
            linePath.reset();
        }
        /*绘制底部文字*/
        for (int i = 0; i < stepCount; i++) {
            // Centre of icon i, because textPaint centres text on x.
            float x = startMargin + i * bitmapWidth + (i * lineWidth) + (bitmapWidth / 2);
            // Baseline sits 60 px below the icon's bottom edge.
            float y = (getHeight() + completeBitmaps.get(i).getHeight()) / 2 + 60;
            if (i <= currentStep) {  //完成
                textPaint.setColor(completeTextColor);
            } else {
                textPaint.setColor(uncompletedTextColor);
            }
            // bottomTitles needs at least stepCount entries.
            canvas.drawText(bottomTitles[i], x, y, textPaint);
        }
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // Side padding counts only when it is larger than 60 px; these margins feed onDraw's
        // spacing.
        startMargin = Math.max(getPaddingLeft(), 60);   //左右边距至少为60
        endMargin = Math.max(getPaddingRight(), 60);
        getPaddingBottom();
        getPaddingTop();
    }
    /**
     * 加载完成与未完成的图片
     */
    @Override
    public void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // Decoding happens only here, so image arrays set after the last size change are not
        // loaded until the size changes again.
        if (completeImageArray == null || uncompletedImageArray == null) {    //未设置图片
            return;
        } else {
            // Decoded afresh on each size change, so the old bitmaps are dropped first.
            completeBitmaps.clear();
            uncompletedBitmaps.clear();
            for (int i = 0; i < completeImageArray.length; i++) {
                // Inserting at index i into the list emptied above appends in order, so bitmap i
                // matches step i.
                completeBitmaps.add(i, BitmapFactory.decodeResource(getResources(), completeImageArray[i]));
            }
            for (int i = 0; i < uncompletedImageArray.length; i++) {
                uncompletedBitmaps.add(i, BitmapFactory.decodeResource(getResources(), uncompletedImageArray[i]));
            }
        }
    }

    public void setBottomTitles(String[] bottomTitles) {
        this.bottomTitles = bottomTitles;
        // Replaces any step count from XML with the number of titles.
        this.stepCount = bottomTitles.length;
    }

    public void setCompleteImageArray(int[] completeImageArray) {
        this.completeImageArray = completeImageArray;
    }

    public void setCurrentStep(int currentStep) {
        // Wraps the step into 0..stepCount-1: with 5 steps, 7 becomes 2, and -1 gives -1 % 5 = -1,
        // which is raised to 0. stepCount must be above zero, or the modulo throws. postInvalidate
        // lets this be called off the UI thread.
        this.currentStep = Math.max(currentStep % stepCount, 0);
        postInvalidate();
    }

    public void setUncompletedImageArray(int[] uncompletedImageArray) {
        this.uncompletedImageArray = uncompletedImageArray;
    }
}
