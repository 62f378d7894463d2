/*
 * Adds a portrait to RongCloud's conversation rows: newView inserts an ImageView at index 0 of
 * each row, and bindView loads the icon into that same child.
 */
package unnamed

import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import com.bumptech.glide.Glide
import com.veltedex.yiqudao.R
import io.rong.imkit.model.UIConversation
import io.rong.imkit.widget.adapter.ConversationListAdapter

/**
 * The message tab's rows: the conversation's title, summary and unread count, led by the peer's portrait.
 */
class ConversationAdapter(context: Context?) : ConversationListAdapter(context) {

    override fun newView(context: Context, position: Int, group: ViewGroup): View {
        val row = super.newView(context, position, group) as LinearLayout
        val size = DensityUtils.dp2px(44f)
        // With a density of 2, size is 88 px and the end margin 22 px.
        row.addView(ImageView(context), 0, LinearLayout.LayoutParams(size, size).apply { marginEnd = size / 4 })
        return row
    }

    override fun bindView(v: View, position: Int, data: UIConversation) {
        super.bindView(v, position, data)
        // Child 0 is the ImageView that newView inserted; the launcher icon shows while the image
        // loads.
        Glide.with(v).load(data.iconUrl).placeholder(R.mipmap.ic_launcher).into((v as ViewGroup).getChildAt(0) as ImageView)
    }
}
