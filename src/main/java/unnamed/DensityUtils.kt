/*
 * Converts dp and sp to pixels from the app's display metrics, rounding to nearest.
 */
package unnamed

import com.veltedex.yiqudao.app.App

object DensityUtils {
    fun dp2px(dp: Float): Int = (dp * App.getContext().resources.displayMetrics.density + 0.5f).toInt()

    fun sp2px(sp: Float): Int = (sp * App.getContext().resources.displayMetrics.scaledDensity + 0.5f).toInt()
}
