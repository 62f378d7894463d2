package unnamed

/* zhpan's indicator library (com.zhpan.indicator) is not served here: its options and drawer as
   BaseIndicatorRenderer uses them. */

/** Look of a page indicator: style, page count, gap, height and the normal and checked slider widths. */
class IndicatorOptions {
    var style = 0
    var pageCount = 0
    var gap = 0f
    var height = 0f
    var normalWidth = 0f
    var checkedWidth = 0f
}

interface IndicatorDrawer {
    /**
     * Returns the size the indicator takes for the offered width and height.
     */
    fun measure(width: Int, height: Int): BaseIndicatorRenderer.Size
}
