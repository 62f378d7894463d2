/*
 * Loads a drawable by resource id through the application context, for callers without a Context.
 */
package unnamed

import android.graphics.drawable.Drawable
import androidx.annotation.DrawableRes
import androidx.core.content.ContextCompat
import com.veltedex.yiqudao.app.App

object ResourceHelper {
    fun getDrawable(@DrawableRes resId: Int): Drawable? = ContextCompat.getDrawable(App.getContext(), resId)
}
