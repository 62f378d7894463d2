/*
 * Edits one text value passed in through the router and returns it trimmed. initData caps the
 * field at maxLength, which defaults to 10, and then fills it with inputContent. Save writes the
 * trimmed text back under the same key and returns RESULT_OK. Navigation closes the screen without
 * setting a result.
 */
package com.veltedex.yiqudao.view.main.mine.information

import android.app.Activity
import android.text.InputFilter
import com.alibaba.android.arouter.facade.annotation.Autowired
import com.alibaba.android.arouter.facade.annotation.Route
import com.veltedex.yiqudao.R
import com.veltedex.yiqudao.base.activity.BaseActivity
import kotlin.jvm.JvmField
import kotlinx.android.synthetic.main.activity_input.*

@Route(path = "/home/main/edit_information/input")
class InputActivity : BaseActivity() {

    override fun getLayoutId() = R.layout.activity_input

    @JvmField
    @Autowired(name = "input_content_string")
    var inputContent: String = ""

    @JvmField
    @Autowired(name = "max_length")
    var maxLength: Int =10

    override fun initData() {
        // The filter is set before setText, so a prefilled value longer than maxLength is cut to
        // that length.
        input_content.filters= arrayOf(InputFilter.LengthFilter(maxLength))
        input_content.setText(inputContent)
    }

    override fun initView() {
        setSupportActionBar(toolbar_input)
        supportActionBar?.setDisplayShowTitleEnabled(false)
        toolbar_input.setNavigationOnClickListener { finish() }
        input_save.setOnClickListener {

            // Reuses the launching intent, so every extra that came in goes back together with the
            // result.
            setResult(Activity.RESULT_OK, intent.putExtra("input_content_string",getTrimmedText()))
            finish() }


    }

    // Strips leading and trailing whitespace, so "  hi " becomes "hi".
    private fun getTrimmedText() = input_content.text.toString().trim()
}
