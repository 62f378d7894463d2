/*
 * Converts a dp count to pixels using the display metrics of the given view's resources.
 */
package unnamed

import android.util.TypedValue
import android.view.View

object DimensionUtils {
    @JvmStatic
    fun dipToPx(view: View, dp: Int): Float {
        return TypedValue.applyDimension(
            TypedValue.COMPLEX_UNIT_DIP,
            dp.toFloat(), view.resources.displayMetrics
        )
    }
}
