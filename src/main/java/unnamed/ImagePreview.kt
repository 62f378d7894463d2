/*
 * Builds a new full-screen black dialog on each call. Its ViewPager makes one ImageView per page
 * on demand and loads the picture into it with Glide. Pages the pager drops are removed from the
 * container, and a click on any page dismisses that dialog.
 */
package unnamed

import android.app.Activity
import android.app.Dialog
import android.graphics.Color
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.viewpager.widget.PagerAdapter
import androidx.viewpager.widget.ViewPager
import com.bumptech.glide.Glide

/**
 * Full-screen preview of pictures (URLs or local paths), swiped one by one; a tap closes it.
 */
object ImagePreview {
    @JvmStatic
    fun show(activity: Activity, images: List<String>, position: Int) {
        val dialog = Dialog(activity, android.R.style.Theme_Black_NoTitleBar_Fullscreen)
        val pager = ViewPager(activity)
        pager.setBackgroundColor(Color.BLACK)
        pager.adapter = object : PagerAdapter() {
            override fun getCount() = images.size

            // Each page is keyed by its ImageView, which instantiateItem returns as the page
            // object.
            override fun isViewFromObject(view: View, obj: Any) = view === obj

            override fun instantiateItem(container: ViewGroup, index: Int): Any {
                val image = ImageView(activity)
                Glide.with(activity).load(images[index]).into(image)
                image.setOnClickListener { dialog.dismiss() }
                container.addView(image, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
                return image
            }

            override fun destroyItem(container: ViewGroup, index: Int, obj: Any) {
                container.removeView(obj as View)
            }
        }
        // This is set after the adapter is attached, because without an adapter the pager has no
        // pages to select.
        pager.currentItem = position
        dialog.setContentView(pager)
        dialog.show()
    }
}
