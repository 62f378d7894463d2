package com.veltedex.yiqudao.base.widget

import androidx.recyclerview.widget.RecyclerView

/**
 * Lays the items out left to right and starts a new row where the next one does not fit
 * (labels, search history). No scrolling: the list takes the height of its rows.
 */
class FlowLayoutManager : RecyclerView.LayoutManager() {

    override fun generateDefaultLayoutParams() =
        RecyclerView.LayoutParams(RecyclerView.LayoutParams.WRAP_CONTENT, RecyclerView.LayoutParams.WRAP_CONTENT)

    override fun isAutoMeasureEnabled() = true

    override fun onLayoutChildren(recycler: RecyclerView.Recycler, state: RecyclerView.State) {
        // Scraps every view first, so each pass rebuilds all rows from position 0.
        detachAndScrapAttachedViews(recycler)
        var x = paddingLeft
        var y = paddingTop
        var rowHeight = 0
        for (position in 0 until state.itemCount) {
            val view = recycler.getViewForPosition(position)
            addView(view)
            measureChildWithMargins(view, 0, 0)
            val params = view.layoutParams as RecyclerView.LayoutParams
            val w = getDecoratedMeasuredWidth(view) + params.leftMargin + params.rightMargin
            val h = getDecoratedMeasuredHeight(view) + params.topMargin + params.bottomMargin
            // Wraps only when the item overflows and the row already holds one. An item wider than
            // the list therefore sits alone on its row. Example: width 300, no padding, x 250, w
            // 80 gives 330 > 300, so a new row starts.
            if (x + w > width - paddingRight && x > paddingLeft) {
                x = paddingLeft
                y += rowHeight
                rowHeight = 0
            }
            layoutDecoratedWithMargins(view, x, y, x + w, y + h)
            x += w
            // A row is as tall as its tallest item, margins included.
            rowHeight = maxOf(rowHeight, h)
        }
    }
}
