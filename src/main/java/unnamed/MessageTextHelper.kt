/*
 * Sets a dialog's message on a TextView, turning the text into HTML when asked and applying a
 * themed line spacing unless one was already set.
 */
package unnamed

import com.afollestad.materialdialogs.MaterialDialog
import com.afollestad.materialdialogs.utils.MDUtil
import android.text.Html
import android.widget.TextView
import androidx.annotation.StringRes
import com.afollestad.materialdialogs.R

class MessageTextHelper(val owner: MaterialDialog, val textView: TextView) {
    var lineSpacingSet: Boolean = false
    var useHtml: Boolean = false

    fun setLineSpacingMultiplier(multiplier: Float): MessageTextHelper {
        lineSpacingSet = true
        textView.setLineSpacing(0f, multiplier)
        return this
    }

    fun formatText(text: CharSequence?, html: Boolean): CharSequence? {
        if (text == null) return null
        return if (html) Html.fromHtml(text.toString()) else text
    }

    /**
     * Explicit text wins over res, and res is resolved only when text is null; 1.1f is the
     * fallback passed to resolveFloat when no spacing was set.
     */
    fun setMessage(@StringRes res: Int?, text: CharSequence?) {
        if (!lineSpacingSet) {
            setLineSpacingMultiplier(MDUtil.resolveFloat(owner.windowContext, R.attr.md_line_spacing_body, 1.1f))
        }
        textView.text = formatText(text, useHtml) ?: MDUtil.resolveString(owner, res, html = useHtml)
    }
}
