/*
 * Both methods return the library's default styles with no changes made here.
 */
package unnamed

import com.luck.picture.lib.style.PictureCropParameterStyle
import com.luck.picture.lib.style.PictureParameterStyle

/**
 * The picture selector's and the cropper's look.
 */
object PictureStyles {
    fun pictureStyle(): PictureParameterStyle = PictureParameterStyle.ofDefaultStyle()

    fun cropStyle(): PictureCropParameterStyle = PictureCropParameterStyle.ofDefaultCropStyle()
}
