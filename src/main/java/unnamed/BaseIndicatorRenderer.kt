/*
 * Measures a horizontal row of page indicators from an IndicatorOptions and holds the shared Paint
 * and optional ArgbEvaluator for subclasses. Call measure first: it caches the largest and
 * smallest item widths, and computeWidth and the size getters read those cached values.
 */
package unnamed

import android.animation.ArgbEvaluator
import android.graphics.Paint

abstract class BaseIndicatorRenderer(private var config: IndicatorOptions) : IndicatorDrawer {
    private var largestSize = 0f
    private var smallestSize = 0f
    var colorEvaluator: ArgbEvaluator? = null
        private set
    private val paint: Paint
    private val measuredSize: Size
    override fun measure(width: Int, height: Int): Size {
        largestSize = config.checkedWidth.coerceAtLeast(config.normalWidth)
        smallestSize = config.checkedWidth.coerceAtMost(config.normalWidth)
        // Width is one largest item plus (pageCount - 1) smallest items and gaps. For example,
        // pageCount 3, gap 4, checked 10 and normal 6 give 8 + 10 + 12 = 30. The width and height
        // arguments are not used.
        measuredSize.setSize(computeWidth(), itemCount)
        return measuredSize
    }

    /**
     * The reported height is the truncated config height plus one, so a height of 5.7 gives 6.
     */
    open val itemCount: Int
        get() = config.height.toInt() + 1

    fun computeWidth(): Int {
        return (config.gap * (config.pageCount - 1) + largestSize +
            (config.pageCount - 1) * smallestSize).toInt()
    }

    fun getConfig(): IndicatorOptions {
        return config
    }

    fun getPaint(): Paint {
        return paint
    }

    fun getLargestSize(): Float {
        return largestSize
    }

    fun getSmallestSize(): Float {
        return smallestSize
    }

    fun isUniform(): Boolean {
        return config.checkedWidth == config.normalWidth
    }

    inner class Size {
        var width = 0
            private set
        var height = 0
            private set

        fun setSize(width: Int, height: Int) {
            this.width = width
            this.height = height
        }
    }

    init {
        paint = Paint()
        paint.isAntiAlias = true
        measuredSize = Size()
        // only styles 4 and 5 interpolate colours
        if (config.style == 4 || config.style == 5) {
            colorEvaluator = ArgbEvaluator()
        }
    }
}
