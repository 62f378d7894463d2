/* Stand-in for zhpan indicator's DrawableIndicator (not served here): one drawable per page, the current page's in the checked drawable. */
package com.zhpan.indicator;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.view.View;

public class DrawableIndicator extends View {
    private Drawable normal;
    private Drawable checked;
    private int gap;
    private int normalWidth, normalHeight, checkedWidth, checkedHeight;
    private int pageSize;
    private int current;

    public DrawableIndicator(Context context) {
        super(context);
    }

    public DrawableIndicator setIndicatorGap(int gap) {
        this.gap = gap;
        requestLayout();
        return this;
    }

    public DrawableIndicator setIndicatorDrawable(int normalRes, int checkedRes) {
        normal = getContext().getDrawable(normalRes);
        checked = getContext().getDrawable(checkedRes);
        invalidate();
        return this;
    }

    public DrawableIndicator setIndicatorSize(int normalWidth, int normalHeight, int checkedWidth, int checkedHeight) {
        this.normalWidth = normalWidth;
        this.normalHeight = normalHeight;
        this.checkedWidth = checkedWidth;
        this.checkedHeight = checkedHeight;
        requestLayout();
        return this;
    }

    public void setPageSize(int pageSize) {
        this.pageSize = pageSize;
        if (current >= pageSize) current = 0;
        requestLayout();
        invalidate();
    }

    public void onPageSelected(int position) {
        current = position;
        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = pageSize == 0 ? 0 : checkedWidth + (pageSize - 1) * (normalWidth + gap);
        setMeasuredDimension(width, Math.max(normalHeight, checkedHeight));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int x = 0;
        int height = getHeight();
        for (int i = 0; i < pageSize; i++) {
            boolean on = i == current;
            Drawable drawable = on ? checked : normal;
            int w = on ? checkedWidth : normalWidth;
            int h = on ? checkedHeight : normalHeight;
            int top = (height - h) / 2;
            drawable.setBounds(x, top, x + w, top + h);
            drawable.draw(canvas);
            x += w + gap;
        }
    }
}
