/*
 * A ViewPager whose swiping can be turned off through the scrollable flag, which is set from XML
 * or at runtime.
 */
package com.veltedex.yiqudao.base.widget

import android.annotation.SuppressLint
import android.content.Context
import android.util.AttributeSet
import android.view.MotionEvent
import androidx.viewpager.widget.ViewPager
import com.veltedex.yiqudao.R

class ScrollableViewPager : ViewPager {
    var scrollable = true

    constructor(context: Context) : super(context) {}

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        // Swiping stays enabled when the attribute is absent.
        val typedArray = context.obtainStyledAttributes(attrs, R.styleable.ScrollableViewPager)
        scrollable = typedArray.getBoolean(R.styleable.ScrollableViewPager_svp_scrollable, true)
        typedArray.recycle()
    }

    /**
     * Returning false when not scrollable keeps the pager from claiming swipe gestures, so touches
     * reach the child pages instead.
     */
    override fun onInterceptTouchEvent(ev: MotionEvent?): Boolean {
        return if (scrollable) {
            super.onInterceptTouchEvent(ev)
        } else false
    }

    @SuppressLint("ClickableViewAccessibility")
    override fun onTouchEvent(ev: MotionEvent?): Boolean {
        return if (scrollable) {
            super.onTouchEvent(ev)
        } else false
    }

}
