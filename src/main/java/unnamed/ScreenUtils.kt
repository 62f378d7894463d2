package unnamed

import com.veltedex.yiqudao.app.App

object ScreenUtils {
    fun getScreenWidth(): Int = App.getContext().resources.displayMetrics.widthPixels

    fun getStatusBarHeight(): Int {
        val resources = App.getContext().resources
        // Reads the platform's own dimension, or 0 when the resource is missing.
        val id = resources.getIdentifier("status_bar_height", "dimen", "android")
        return if (id > 0) resources.getDimensionPixelSize(id) else 0
    }

    /**
     * Inset of the small local video window from the top edge: below the status bar, plus 16dp.
     */
    fun getDefaultMargin(): Int = getStatusBarHeight() + DensityUtils.dp2px(16f)
}
