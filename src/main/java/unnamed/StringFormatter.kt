package unnamed

import androidx.annotation.StringRes
import com.veltedex.yiqudao.app.App

/**
 * Formats with the application's resources and locale; too few arguments make the format throw.
 */
object StringFormatter {
    /**
     * A format string resource filled with the arguments, e.g. call_countdown with the seconds left.
     */
    fun format(@StringRes resId: Int, vararg args: Any?): String = App.getContext().getString(resId, *args)
}
