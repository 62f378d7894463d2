package com.veltedex.yiqudao.base.widget

import android.content.Context
import android.text.Editable
import android.text.InputType
import android.text.TextUtils
import android.text.TextWatcher
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatEditText
import com.veltedex.yiqudao.R

/**
 * Numeric field that regroups its digits with spaces on every edit.
 */
class PatternEditText @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) : AppCompatEditText(context, attrs, defStyleAttr) {

    /**
     * This var is set to true while the formatter itself is changing the text, so that
     * change is ignored.
     */
    var skipNextChange: Boolean = false

    //Various fields to control the "mask" options

    /** The maximum text length, including the inserted spaces. */
    var maxLength: Int = 0
    /**
     * Offset of the first space. Later spaces follow every 5 positions, that is 4 digits plus a
     * space.
     */
    var groupSize: Int = 0
    var patternType: Int = 0

    init {
        this.patternType = 1
        val a = context.theme.obtainStyledAttributes(
            attrs, R.styleable.PatternEditText, defStyleAttr, 0
        )

        // Any value other than 1 selects the 23-character layout.
        this.patternType = (a.getInteger(R.styleable.PatternEditText_pet_pattern,
            1))

        a.recycle()

        initialize()
    }

    fun formatText() {
        if (TextUtils.isEmpty(this.text!!.toString())) {
            return
        }

        var value = this.text.toString()

        //First thing, make sure this does not exceed the max text length. If it does
        //truncate the string to it's max length.
        value = if (!TextUtils.isEmpty(value) && value.length > maxLength) {
            value.substring(0, maxLength)
        } else {
            value
        }

        // setText below re-enters this method through afterTextChanged. The flag makes that nested
        // call return at once and clears itself for the next real edit.
        if (skipNextChange) {
            skipNextChange = false
            return
        }

        skipNextChange = true

        //Remove existing spaces and insert one at every group boundary.
        val buffer = StringBuffer(value)
        // The cursor is shifted along with each removed or inserted space, so it stays beside the
        // same digit.
        var selection = this.selectionStart

        var i = 0
        while (i < buffer.length) {
            if (buffer[i] == ' ') {
                buffer.delete(i, i + 1)
                if (i < selection) {
                    selection--
                }
                // Step back after a deletion so the character that moved into index i is checked
                // next.
                i--
            } else if ((i - groupSize) % 5 == 0) {
                buffer.insert(i, ' ')
                if (i < selection) {
                    selection++
                }
            }
            i++
        }
        // The inserted spaces count toward maxLength too.
        buffer.setLength(Math.min(buffer.length, maxLength))

        // Triggers the watcher again. skipNextChange is already true here.
        this.setText(buffer)

        //Update the cursor location to the correct index
        this.setSelection(Math.min(buffer.length, selection))
    }



    fun initialize() {
        skipNextChange = false

        this.inputType = InputType.TYPE_CLASS_NUMBER
        this.isFocusable = true
        this.isEnabled = true
        this.isFocusableInTouchMode = true
        this.isCursorVisible = true

        this.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(
                s: CharSequence?,
                start: Int,
                count: Int,
                after: Int
            ) {
            }

            override fun onTextChanged(
                s: CharSequence?,
                start: Int,
                before: Int,
                count: Int
            ) {
            }

            override fun afterTextChanged(s: Editable?) {
                formatText()
            }
        })

        // Limits must be set before the first formatText, which relies on maxLength and groupSize.
        applyPatternLimits()
        formatText()
    }

    fun applyPatternLimits() {
        //Pattern 1: 13 characters with a first group of 3; otherwise 23 characters in groups of 4
        if (patternType == 1) {
            // 11 digits plus 2 spaces.
            maxLength = 13
            groupSize = 3
        } else {
            // 19 digits plus 4 spaces, in groups of 4.
            maxLength = 23
            groupSize = 4
        }
    }

}
