/*
 * Pages a RecyclerView one item at a time and turns layout events into page callbacks. The scroll
 * overrides record the sign of the last move in drift, and the child-detach callback uses it to
 * report which way a released page left. When scrolling goes idle, the snap helper finds the
 * settled page. The snap helper and the attach listener are wired in onAttachedToWindow, so no
 * callbacks arrive before the manager is attached to a RecyclerView.
 */
package com.veltedex.yiqudao.base.widget

import android.content.Context
import android.view.View
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.PagerSnapHelper
import androidx.recyclerview.widget.RecyclerView
import unnamed.OnViewPagerListener

/**
 * A LinearLayoutManager that pages one item at a time (like a vertical ViewPager) and reports page
 * changes to an OnViewPagerListener.
 */
class ViewPagerLayoutManager(context: Context, orientation: Int) : LinearLayoutManager(context, orientation, false) {
    private val snapHelper = PagerSnapHelper()
    private var listener: OnViewPagerListener? = null
    /** Direction of the last scroll: >= 0 forward, < 0 back. */
    private var drift = 0

    private val attachListener = object : RecyclerView.OnChildAttachStateChangeListener {
        override fun onChildViewAttachedToWindow(view: View) {
            // Runs when the newly attached view is the only child, as with the first page after a
            // layout.
            if (childCount == 1) {
                listener?.onInitComplete()
                listener?.onPageEmpty()
            }
        }

        override fun onChildViewDetachedFromWindow(view: View) {
            // drift starts at 0, so a release before any scroll is reported as forward.
            listener?.onPageRelease(drift >= 0, getPosition(view))
        }
    }

    fun setOnViewPagerListener(listener: OnViewPagerListener) {
        this.listener = listener
    }

    override fun onAttachedToWindow(view: RecyclerView) {
        super.onAttachedToWindow(view)
        snapHelper.attachToRecyclerView(view)
        view.addOnChildAttachStateChangeListener(attachListener)
    }

    override fun onDetachedFromWindow(view: RecyclerView, recycler: RecyclerView.Recycler) {
        super.onDetachedFromWindow(view, recycler)
        view.removeOnChildAttachStateChangeListener(attachListener)
    }

    override fun onScrollStateChanged(state: Int) {
        if (state == RecyclerView.SCROLL_STATE_IDLE) {
            // Without a snap target, for example on an empty list, nothing is reported.
            val view = snapHelper.findSnapView(this) ?: return
            val position = getPosition(view)
            // The flag is true only for the last adapter position, e.g. position 9 of 10 items.
            listener?.onPageSelected(position, position == itemCount - 1)
        }
    }

    override fun scrollVerticallyBy(dy: Int, recycler: RecyclerView.Recycler, state: RecyclerView.State): Int {
        drift = dy
        return super.scrollVerticallyBy(dy, recycler, state)
    }

    override fun scrollHorizontallyBy(dx: Int, recycler: RecyclerView.Recycler, state: RecyclerView.State): Int {
        drift = dx
        return super.scrollHorizontallyBy(dx, recycler, state)
    }
}
