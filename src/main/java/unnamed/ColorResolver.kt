package unnamed

import androidx.annotation.ColorRes
import androidx.core.content.ContextCompat
import com.veltedex.yiqudao.app.App

/**
 * Colours resolve with the application's theme, not with an activity's theme.
 */
object ColorResolver {
    /**
     * A color resource's value, read through the application context.
     */
    fun getColor(@ColorRes resId: Int): Int = ContextCompat.getColor(App.getContext(), resId)
}
