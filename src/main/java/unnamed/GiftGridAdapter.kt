/*
 * Shows one page of a flat gift list in a grid. The page index and page size map each grid
 * position to an absolute index into the list. Each cell shows the gift's name, its chre value
 * followed by 桔子, and an image that Glide loads from UserManager's visitPath joined to the gift's
 * image path. The selected gift is held as an absolute index, so it is highlighted only on the
 * page that contains it.
 */
package unnamed

import com.bumptech.glide.Glide
import com.veltedex.yiqudao.R
import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import android.widget.ImageView
import android.widget.TextView

import androidx.core.content.ContextCompat

import com.veltedex.yiqudao.entity.BasicEntity

class GiftGridAdapter(context: Context,
                      gifts: List<BasicEntity.Data.GiftInfo>,
                      var pageIndex: Int,
                      var pageSize: Int
) : BaseAdapter() {

    var context: Context? = context

    var gifts: List<BasicEntity.Data.GiftInfo>? = gifts

    /**
     * Absolute index across all pages, not a grid position. The setter calls notifyDataSetChanged
     * so every visible cell picks its background again.
     */
    var selectedPosition: Int = 0
        set(value) {
            field = value
            notifyDataSetChanged()
        }

    override fun getCount(): Int {
        // The last page holds only the remainder. With 10 gifts and pageSize 8, page 0 gets 8
        // because 10 is more than 8, and page 1 gets 10 - 8 = 2.
        return if (gifts!!.size <= (pageIndex + 1) * pageSize) {
            gifts!!.size - pageIndex * pageSize;
        } else pageSize
    }

    override fun getItem(position: Int): Any {
        // The position is offset by pageIndex * pageSize to reach the gift shown in this cell.
        // getItemId returns the same absolute index.
        return gifts!![position + pageIndex * pageSize]
    }

    override fun getItemId(position: Int): Long {
        return (position + pageIndex * pageSize).toLong()
    }

    override fun getView(position: Int, convertView: View?, parent: ViewGroup?): View {

        var holder: ViewHolder? = null

        val view: View?

        val index = position + pageIndex * pageSize

        if (convertView == null) {
            view =
                (context?.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater).inflate(
                    R.layout.gift_item_layout,null)
            holder = ViewHolder(view)
            view?.tag = holder
        } else {
            view = convertView
            // A reused cell carries the ViewHolder stored in its tag when it was first inflated,
            // so findViewById runs only once per cell.
            holder = convertView.tag as ViewHolder
        }

        if (selectedPosition == position + pageIndex * pageSize)
            view?.background = context?.let { ContextCompat.getDrawable(it, R.drawable.selected_bg) }
        else view?.background = context?.let { ContextCompat.getDrawable(it, R.drawable.unselected_bg) }

        holder.nameView?.text = gifts?.get(index)?.name
        holder.countView?.text = gifts?.get(index)?.chre.toString() + "桔子"
        holder.imageView?.let {
            if (context != null) {
                Glide.with(context!!).load(UserManager.instance.visitPath + gifts?.get(index)?.image)
                    .placeholder(R.mipmap.ic_launcher)
                    .error(R.mipmap.ic_launcher)
                    .into(it)
            }
        }


        return view!!

    }

    class ViewHolder(view: View?) {
        val nameView: TextView? = view?.findViewById<TextView>(R.id.name)
        val countView: TextView? = view?.findViewById<TextView>(R.id.count)
        val imageView: ImageView? = view?.findViewById<ImageView>(R.id.image)
    }
}
