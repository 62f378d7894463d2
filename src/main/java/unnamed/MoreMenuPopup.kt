/*
 * A popup holding two stacked 44dp text rows in a white box that is 100dp wide and as tall as its
 * content. Callers attach a listener to each row, then call showMenu with the anchor. The popup is
 * focusable and closes on an outside touch.
 */
package unnamed

import android.app.Activity
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.PopupWindow
import android.widget.TextView

/**
 * The "more" menu of a user's profile: 举报 and 拉黑, shown below the anchor.
 */
class MoreMenuPopup(activity: Activity) : PopupWindow(activity) {
    /**
     * These rows are built before init runs, so the layout can add them and the setters can reach
     * them.
     */
    private val reportItem = item(activity, "举报")
    private val blacklistItem = item(activity, "拉黑")

    init {
        contentView = LinearLayout(activity).apply {
            orientation = LinearLayout.VERTICAL
            addView(reportItem)
            addView(blacklistItem)
        }
        width = DensityUtils.dp2px(100f)
        height = ViewGroup.LayoutParams.WRAP_CONTENT
        isFocusable = true
        isOutsideTouchable = true
        setBackgroundDrawable(ColorDrawable(Color.WHITE))
    }

    private fun item(activity: Activity, title: String) = TextView(activity).apply {
        text = title
        textSize = 15f
        setTextColor(Color.parseColor("#333333"))
        gravity = Gravity.CENTER
        layoutParams = LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, DensityUtils.dp2px(44f))
    }

    /**
     * A row's click does not close the popup, so the listener has to dismiss it.
     */
    fun setReportListener(listener: View.OnClickListener) = reportItem.setOnClickListener(listener)

    fun setBlacklistListener(listener: View.OnClickListener) = blacklistItem.setOnClickListener(listener)

    fun showMenu(anchor: View) = showAsDropDown(anchor)
}
