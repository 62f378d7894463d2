/*
 * Spaces RecyclerView items by giving each item a fixed gap on its right and bottom edges, leaving
 * left and top at zero.
 */
package com.veltedex.yiqudao.base.widget;

import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

public class GridSpacingItemDecoration extends RecyclerView.ItemDecoration{
    public int horizontalSpacing;
    public int verticalSpacing;

    /**
     * 设置Grid的间距
     *
     * @param horizontalSpacing 水平间距
     * @param verticalSpacing   垂直间距
     */
    public GridSpacingItemDecoration(int horizontalSpacing, int verticalSpacing) {
        this.horizontalSpacing = horizontalSpacing;
        this.verticalSpacing = verticalSpacing;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        // 设置item的偏移（间距）
        outRect.right = horizontalSpacing;
        // Every item gets the same offsets whatever its position, so the last column and last row
        // also get trailing space.
        outRect.bottom = verticalSpacing;
    }
}
