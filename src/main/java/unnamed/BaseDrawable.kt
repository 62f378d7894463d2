package unnamed

import android.graphics.ColorFilter
import android.graphics.Paint
import android.graphics.PixelFormat
import android.graphics.drawable.Drawable

/** Drawable that draws with one anti-aliased [paint]; alpha and colour filter go to that paint. */
abstract class BaseDrawable : Drawable() {
    @JvmField
    val paint = Paint(Paint.ANTI_ALIAS_FLAG)

    override fun setAlpha(alpha: Int) {
        paint.alpha = alpha
    }

    override fun setColorFilter(colorFilter: ColorFilter?) {
        paint.colorFilter = colorFilter
    }

    /**
     * Reported as translucent whatever the alpha or content, so callers never treat this drawable
     * as opaque.
     */
    override fun getOpacity() = PixelFormat.TRANSLUCENT
}
