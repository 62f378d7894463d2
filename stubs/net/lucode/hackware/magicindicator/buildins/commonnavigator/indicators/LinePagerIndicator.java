/* Stand-in for MagicIndicator's LinePagerIndicator (not served here): a rounded line under the selected tab that slides between tabs. */
package net.lucode.hackware.magicindicator.buildins.commonnavigator.indicators;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.view.View;
import android.view.animation.Interpolator;
import android.view.animation.LinearInterpolator;

import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerIndicator;

import java.util.List;

public class LinePagerIndicator extends View implements IPagerIndicator {
    /** The line is lineWidth wide, centred under the tab (otherwise as wide as the tab). */
    public static final int MODE_EXACTLY = 2;

    private int mode;
    private float lineHeight;
    private float lineWidth;
    private float roundRadius;
    private Interpolator startInterpolator = new LinearInterpolator();
    private Interpolator endInterpolator = new LinearInterpolator();
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private List<Rect> positions;
    private int index;
    private float left;
    private float right;
    private ValueAnimator animator;

    public LinePagerIndicator(Context context) {
        super(context);
    }

    public int getMode() { return mode; }

    public void setMode(int mode) { this.mode = mode; }

    public float getLineHeight() { return lineHeight; }

    public void setLineHeight(float lineHeight) { this.lineHeight = lineHeight; }

    public float getLineWidth() { return lineWidth; }

    public void setLineWidth(float lineWidth) { this.lineWidth = lineWidth; }

    public float getRoundRadius() { return roundRadius; }

    public void setRoundRadius(float roundRadius) { this.roundRadius = roundRadius; }

    public Interpolator getStartInterpolator() { return startInterpolator; }

    public void setStartInterpolator(Interpolator interpolator) { this.startInterpolator = interpolator; }

    public Interpolator getEndInterpolator() { return endInterpolator; }

    public void setEndInterpolator(Interpolator interpolator) { this.endInterpolator = interpolator; }

    /** The first colour paints the line. */
    public void setColors(Integer... colors) {
        // Only the first colour is used; the library blends between the given colours by tab as
        // pages scroll.
        paint.setColor(colors[0]);
        invalidate();
    }

    @Override
    public void onPositionDataProvide(List<Rect> positions) {
        this.positions = positions;
        if (animator == null || !animator.isRunning()) jumpTo(index);
    }

    @Override
    public void onPageSelected(int index, boolean smooth) {
        this.index = index;
        if (animator != null) animator.cancel();
        if (positions == null || index >= positions.size()) return;
        if (!smooth) {
            jumpTo(index);
            return;
        }
        // The slide is an animation started on selection; the library moves the line from page
        // scroll offsets instead.
        final float fromLeft = left, fromRight = right;
        final float toLeft = edgeLeft(positions.get(index)), toRight = edgeRight(positions.get(index));
        animator = ValueAnimator.ofFloat(0f, 1f);
        animator.addUpdateListener(a -> {
            float f = a.getAnimatedFraction();
            left = fromLeft + (toLeft - fromLeft) * startInterpolator.getInterpolation(f);
            right = fromRight + (toRight - fromRight) * endInterpolator.getInterpolation(f);
            invalidate();
        });
        animator.start();
    }

    private void jumpTo(int i) {
        if (positions == null || i >= positions.size()) return;
        left = edgeLeft(positions.get(i));
        right = edgeRight(positions.get(i));
        invalidate();
    }

    private float edgeLeft(Rect tab) {
        // Any mode other than MODE_EXACTLY spans the tab's full bounds here; the library's
        // wrap-content mode uses the title's content width instead.
        return mode == MODE_EXACTLY ? tab.exactCenterX() - lineWidth / 2 : tab.left;
    }

    private float edgeRight(Rect tab) {
        return mode == MODE_EXACTLY ? tab.exactCenterX() + lineWidth / 2 : tab.right;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (right <= left) return;
        canvas.drawRoundRect(left, getHeight() - lineHeight, right, getHeight(), roundRadius, roundRadius, paint);
    }
}
