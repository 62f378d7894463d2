/* Stand-in for LabelsView (com.donkingliang.labels, not served here): labels flowing in rows, tapped to select several. */
package com.donkingliang.labels;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

public class LabelsView extends ViewGroup {
    public interface LabelTextProvider<T> {
        CharSequence getLabelText(TextView label, int position, T data);
    }

    public interface OnLabelSelectChangeListener {
        void onLabelSelectChange(TextView label, Object data, boolean isSelect, int position);
    }

    private static final int SELECTED_COLOR = 0xFFFF8257;
    private final List<Object> labels = new ArrayList<>();
    private final List<Integer> selected = new ArrayList<>();
    private OnLabelSelectChangeListener selectChangeListener;
    private final int gap;

    public LabelsView(Context context, AttributeSet attrs) {
        super(context, attrs);
        gap = (int) (8 * context.getResources().getDisplayMetrics().density);
    }

    public void setOnLabelSelectChangeListener(OnLabelSelectChangeListener listener) {
        this.selectChangeListener = listener;
    }

    public <T> void setLabels(List<T> data, LabelTextProvider<T> provider) {
        removeAllViews();
        labels.clear();
        selected.clear();
        labels.addAll(data);
        for (int i = 0; i < data.size(); i++) {
            final int position = i;
            TextView label = new TextView(getContext());
            label.setPadding(2 * gap, gap, 2 * gap, gap);
            label.setText(provider.getLabelText(label, i, data.get(i)));
            // Every tap toggles the label, so any number can be selected; the library selects
            // nothing by default unless a select type is set, and this stub has no select type or
            // maximum.
            label.setOnClickListener(v -> toggle(position));
            addView(label);
            paint(i);
        }
    }

    @SuppressWarnings("unchecked")
    public <T> List<T> getLabels() {
        return (List<T>) new ArrayList<>(labels);
    }

    public void setSelects(List<Integer> positions) {
        selected.clear();
        for (Integer position : positions) {
            if (!selected.contains(position)) selected.add(position);
        }
        for (int i = 0; i < getChildCount(); i++) paint(i);
    }

    @SuppressWarnings("unchecked")
    public <T> List<T> getSelectLabelDatas() {
        List<T> result = new ArrayList<>();
        for (Integer position : selected) result.add((T) labels.get(position));
        return result;
    }

    private void toggle(int position) {
        boolean select = !selected.contains(position);
        if (select) selected.add(position); else selected.remove(Integer.valueOf(position));
        paint(position);
        if (selectChangeListener != null) {
            selectChangeListener.onLabelSelectChange((TextView) getChildAt(position), labels.get(position), select, position);
        }
    }

    /**
     * Colours, stroke and corner radius are fixed here, where the library takes label styling from
     * its attributes.
     */
    private void paint(int position) {
        TextView label = (TextView) getChildAt(position);
        boolean on = selected.contains(position);
        label.setSelected(on);
        label.setTextColor(on ? SELECTED_COLOR : 0xFF666666);
        GradientDrawable bg = new GradientDrawable();
        bg.setCornerRadius(2 * gap);
        bg.setStroke(1 + gap / 8, on ? SELECTED_COLOR : 0xFFDDDDDD);
        label.setBackground(bg);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int maxWidth = MeasureSpec.getSize(widthMeasureSpec) - getPaddingLeft() - getPaddingRight();
        int x = 0, y = 0, rowHeight = 0;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            child.measure(MeasureSpec.makeMeasureSpec(maxWidth, MeasureSpec.AT_MOST), MeasureSpec.UNSPECIFIED);
            if (x > 0 && x + child.getMeasuredWidth() > maxWidth) {
                x = 0;
                y += rowHeight + gap;
                rowHeight = 0;
            }
            x += child.getMeasuredWidth() + gap;
            rowHeight = Math.max(rowHeight, child.getMeasuredHeight());
        }
        setMeasuredDimension(MeasureSpec.getSize(widthMeasureSpec), resolveSize(y + rowHeight + getPaddingTop() + getPaddingBottom(), heightMeasureSpec));
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int maxWidth = r - l - getPaddingLeft() - getPaddingRight();
        int x = 0, y = 0, rowHeight = 0;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (x > 0 && x + child.getMeasuredWidth() > maxWidth) {
                x = 0;
                y += rowHeight + gap;
                rowHeight = 0;
            }
            child.layout(getPaddingLeft() + x, getPaddingTop() + y,
                    getPaddingLeft() + x + child.getMeasuredWidth(), getPaddingTop() + y + child.getMeasuredHeight());
            x += child.getMeasuredWidth() + gap;
            rowHeight = Math.max(rowHeight, child.getMeasuredHeight());
        }
    }
}
