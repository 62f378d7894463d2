/*
 * Shows the feedback photo picker as a five-column grid of square cells. Each string item is
 * loaded directly as an image source, with no base URL added. An empty string stands for the
 * add-photo slot, which shows a square-cornered add image and hides the delete icon. Photo cells
 * get rounded corners and a visible delete icon.
 */
package com.veltedex.yiqudao.base.adapter

import android.view.View
import android.widget.ImageView
import androidx.appcompat.widget.AppCompatImageView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.makeramen.roundedimageview.RoundedImageView
import com.veltedex.yiqudao.R
import unnamed.DensityUtils
import com.bumptech.glide.Glide
import unnamed.ScreenUtils

class QuestionFeedbackPhotoAdapter(
    data: MutableList<String>? = null
) : BaseQuickAdapter<String, BaseViewHolder>(R.layout.item_question_feedback_photo, data) {

    init {
        setAnimationWithDefault(BaseQuickAdapter.AnimationType.AlphaIn)
    }

    override fun convert(holder: BaseViewHolder, item: String) {
        val itemView = holder.itemView
        val layoutParams = itemView.getLayoutParams()
        // Square cell: screen width minus side margins and spacing, split into five columns
        val width = (ScreenUtils.getScreenWidth() - context.getResources().getDimension(R.dimen.space_65).toInt() * 2 - DensityUtils.dp2px(5f) * 2) / 5
        // Worked example: a 1080 px screen, space_65 of 100 px and 5 dp = 15 px give (1080 - 200 -
        // 30) / 5 = 170 px per side.
        layoutParams.height = width
        layoutParams.width = width
        itemView.setLayoutParams(layoutParams)
        val bg = holder.getView<RoundedImageView>(R.id.question_feedback_photo_bg)
        val icDelete: ImageView = holder.getView<AppCompatImageView>(R.id.question_feedback_photo_delete)
        // Only the exact empty string selects the add slot; any other text, including a blank one,
        // is treated as a photo source.
        if(item != "") {
            icDelete.setVisibility(View.VISIBLE)
            bg.setCornerRadius(DensityUtils.dp2px(5f).toFloat())
            // The item goes to Glide unchanged, so it must already be a full path, URI or URL that
            // Glide can load.
            Glide.with(context).load(item).placeholder(R.mipmap.default_user_bg).error(R.mipmap.default_user_bg).into(bg)
        } else {
            // Corner radius and delete icon are reset in both branches because the same view may
            // have shown a photo before being reused.
            bg.setCornerRadius(0f)
            bg.setImageResource(R.mipmap.add_photo_iamge)
            icDelete.setVisibility(View.GONE)
        }
    }

}
