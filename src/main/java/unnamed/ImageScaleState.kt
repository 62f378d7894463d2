package unnamed

import android.widget.ImageView

/**
 * Holds the offset and per-axis scale of a drawable inside a view. The state starts at identity
 * (scale 1, offset 0) and changes only through computeScale or reset.
 */
class ImageScaleState {

    /** Horizontal offset of the scaled drawable inside the view */
    private var translateX = 0f

    /** Vertical offset of the scaled drawable inside the view */
    private var translateY = 0f

    /** Horizontal scale: the pixel value in x-axis after scaling / pixel value in x-axis before scaling */
    private var scaleX = 1f

    /** Vertical scale: the pixel value in y-axis after scaling / pixel value in y-axis before scaling */
    private var scaleY = 1f

    private var fillWidth = false

    /**
     * Whether the image should be filled to fit the width of ImageView.
     * If true, the image may be cut by the ImageView vertically, otherwise cut horizontally.
     */
    fun isFillWidth(): Boolean {
        return fillWidth
    }

    /**
     * See [scaleX]
     */
    fun getScaleX(): Float {
        return scaleX
    }

    /**
     * See [scaleY]
     */
    fun getScaleY(): Float {
        return scaleY
    }

    /**
     * See [translateX]
     */
    fun getTranslateX(): Float {
        return translateX
    }

    /**
     * See [translateY]
     */
    fun getTranslateY(): Float {
        return translateY
    }

    /**
     * Compute the scale and offset of the drawable for the given scale type.
     * @param viewWidth the layout width of the view
     * @param viewHeight the layout height of the view
     * @param drawableWidth the pixel width of the drawable
     * @param drawableHeight the pixel height of the drawable
     * @param scaleType the image scale type
     */
    fun computeScale(viewWidth: Float, viewHeight: Float, drawableWidth: Float, drawableHeight: Float, scaleType: ImageView.ScaleType) {
        // Any zero size returns before reset, so the previous state is kept and the ratio
        // divisions below never divide by zero.
        if (viewWidth == 0f || viewHeight == 0f || drawableWidth == 0f || drawableHeight == 0f) {
            return // No image state
        }
        // Each branch sets only the fields it needs, so every other field must already be back at
        // identity.
        reset()
        val extraHorizontal: Float = (viewWidth - drawableWidth) / 2f // margin left & right

        val extraVertical: Float = (viewHeight - drawableHeight) / 2f // margin top & bottom

        val imageRatio = drawableWidth / drawableHeight // image width divide by height

        val viewRatio = viewWidth / viewHeight // view layout width divide by height

        val scaleHeight = viewHeight / drawableHeight
        val scaleWidth = viewWidth / drawableWidth
        val scale: Float
        when (scaleType) {
            ImageView.ScaleType.FIT_XY -> {
                // The two axes scale independently, so the aspect ratio is not kept. For a 200x100
                // view and a 100x100 drawable, scaleX is 2, scaleY is 1 and fillWidth is true.
                scale = Math.max(scaleWidth, scaleHeight)
                fillWidth = scaleWidth > scaleHeight
                scaleX = scaleWidth
                scaleY = scaleHeight
            }

            ImageView.ScaleType.FIT_START -> {
                // There is no translation, so the image stays pinned to the top-left corner.
                fillWidth = imageRatio > viewRatio
                if (imageRatio > viewRatio) {
                    scaleX = scaleWidth
                    scaleY = scaleWidth
                } else {
                    scaleX = scaleHeight
                    scaleY = scaleHeight
                }
            }

            ImageView.ScaleType.FIT_END -> {
                fillWidth = imageRatio > viewRatio
                if (imageRatio > viewRatio) {
                    scaleX = scaleWidth
                    scaleY = scaleWidth
                    // This offset pushes the image to the bottom edge. For a 100x200 view and a
                    // 200x100 drawable, the scale is 0.5 and translateY is 200 - 50 = 150.
                    translateY = viewHeight - drawableHeight * scaleWidth
                } else {
                    scaleX = scaleHeight
                    scaleY = scaleHeight
                    translateX = viewWidth - drawableWidth * scaleHeight
                }
            }

            ImageView.ScaleType.CENTER_CROP -> {
                // Taking the larger of the two scales makes the image cover the view, so the
                // offset is negative. For a 100x100 view and a 200x100 drawable, the scale is 1
                // and translateX is -50. Here fillWidth is true only when scaling by width.
                if (imageRatio > viewRatio) {
                    fillWidth = false
                    scaleX = scaleHeight
                    scaleY = scaleHeight
                    translateX = (viewWidth - drawableWidth * scaleHeight) / 2
                } else {
                    fillWidth = true
                    scaleX = scaleWidth
                    scaleY = scaleWidth
                    translateY = (viewHeight - drawableHeight * scaleWidth) / 2
                }
            }

            ImageView.ScaleType.CENTER_INSIDE -> {
                // The comparison is strict. A drawable that equals the view in either dimension is
                // scaled by the branch below.
                if (drawableWidth < viewWidth && drawableHeight < viewHeight) {
                    // The image is smaller than the view boundary, the image is just shown by 100%
                    translateX = extraHorizontal
                    translateY = extraVertical
                } else {
                    if (imageRatio > viewRatio) {
                        fillWidth = true
                        scaleX = scaleWidth
                        scaleY = scaleWidth
                        translateY = (viewHeight - drawableHeight * scaleWidth) / 2
                    } else {
                        fillWidth = false
                        scaleX = scaleHeight
                        scaleY = scaleHeight
                        translateX = (viewWidth - drawableWidth * scaleHeight) / 2
                    }
                }
            }
            ImageView.ScaleType.CENTER -> {
                // Keep the original size and center the image in the view.
                translateX = extraHorizontal
                translateY = extraVertical
            }

            ImageView.ScaleType.FIT_CENTER -> {
                // Taking the smaller of the two scales keeps the whole image visible. For a
                // 100x100 view and a 200x100 drawable, the scale is 0.5 and translateY is 25.
                if (imageRatio > viewRatio) {
                    fillWidth = true
                    scaleX = scaleWidth
                    scaleY = scaleWidth
                    translateY = (viewHeight - drawableHeight * scaleWidth) / 2
                } else {
                    fillWidth = false
                    scaleX = scaleHeight
                    scaleY = scaleHeight
                    translateX = (viewWidth - drawableWidth * scaleHeight) / 2
                }
            }

            else -> {
                // Other scale types, such as MATRIX, fit the width with no offset.
                fillWidth = true
                scaleX = scaleWidth
                scaleY = scaleWidth
            }
        }
    }

    /**
     * Reset parameters to base value.
     */
    fun reset() {
        translateX = 0f
        translateY = 0f
        scaleX = 1f
        scaleY = 1f
        fillWidth = false
    }
}
