/* Stand-in for Android-PickerView's WheelView (com.contrarywind, not served here): a list drawn as a wheel, dragged to pick the centre row. */
package com.contrarywind.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

public class WheelView extends View {
    /** FILL: the divider lines span the whole width. */
    public enum DividerType { FILL }

    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint dividerPaint = new Paint();
    private List<?> items = new ArrayList<>();
    private int current;
    private int textColorCenter = 0xFF2A2A2A;
    private int textColorOut = 0xFFA8A8A8;
    private DividerType dividerType = DividerType.FILL;
    private float lineSpacingMultiplier = 1.6f;
    private int visibleCount = 7;
    private float dragOffset;
    private float lastY;

    public WheelView(Context context) {
        super(context);
        textPaint.setTextAlign(Paint.Align.CENTER);
        textPaint.setTextSize(18 * context.getResources().getDisplayMetrics().scaledDensity);
        dividerPaint.setColor(0xFFD5D5D5);
    }

    public void setItems(List<?> items) {
        this.items = items;
        invalidate();
    }

    /** The picked row, kept inside the list (a position set before the list arrives applies to it). */
    public int getCurrentItem() {
        return Math.max(0, Math.min(current, items.size() - 1));
    }

    public void setCurrentItem(int index) {
        current = index;
        invalidate();
    }

    /** In pixels. */
    public void setTextSize(float size) {
        textPaint.setTextSize(size);
        requestLayout();
    }

    public void setTextColorCenter(int color) { textColorCenter = color; invalidate(); }

    public void setTextColorOut(int color) { textColorOut = color; invalidate(); }

    public void setDividerType(DividerType type) { dividerType = type; invalidate(); }

    public void setDividerColor(int color) { dividerPaint.setColor(color); invalidate(); }

    public void setLineSpacingMultiplier(float multiplier) { lineSpacingMultiplier = multiplier; requestLayout(); }

    /** Rows shown; an even count shows one more so the picked row sits in the middle. */
    public void setItemsVisibleCount(int count) { visibleCount = count | 1; requestLayout(); }

    private float itemHeight() {
        return textPaint.getTextSize() * lineSpacingMultiplier;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec),
                (int) (itemHeight() * visibleCount));
    }

    /**
     * Rows are drawn flat, without the library's curved 3D look.
     */
    @Override
    protected void onDraw(Canvas canvas) {
        float h = itemHeight();
        float centerY = getHeight() / 2f;
        int shift = Math.round(dragOffset / h);
        float rest = dragOffset - shift * h;
        int centre = getCurrentItem() + shift;
        float textOffset = -(textPaint.descent() + textPaint.ascent()) / 2;
        for (int k = -visibleCount / 2 - 1; k <= visibleCount / 2 + 1; k++) {
            int index = centre + k;
            if (index < 0 || index >= items.size()) continue;
            textPaint.setColor(k == 0 ? textColorCenter : textColorOut);
            canvas.drawText(String.valueOf(items.get(index)), getWidth() / 2f, centerY + k * h - rest + textOffset, textPaint);
        }
        if (dividerType == DividerType.FILL) {
            canvas.drawLine(0, centerY - h / 2, getWidth(), centerY - h / 2, dividerPaint);
            canvas.drawLine(0, centerY + h / 2, getWidth(), centerY + h / 2, dividerPaint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                lastY = event.getY();
                return true;
            case MotionEvent.ACTION_MOVE:
                dragOffset += lastY - event.getY();
                lastY = event.getY();
                float h = itemHeight();
                int at = getCurrentItem();
                dragOffset = Math.max(-at * h, Math.min(dragOffset, (items.size() - 1 - at) * h));
                invalidate();
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // Release snaps straight to the nearest row, with no fling or smooth scroll as the
                // library's wheel has.
                setCurrentItem(getCurrentItem() + Math.round(dragOffset / itemHeight()));
                dragOffset = 0;
                return true;
        }
        return false;
    }
}
