/*
 * Fills inputContent and maxLength from the extras "input_content_string" and "max_length"; if
 * either is missing, that field keeps its current value.
 */
package com.veltedex.yiqudao.view.main.mine.information

import com.alibaba.android.arouter.facade.template.ISyringe

class `InputActivity$$ARouter$$Autowired` : ISyringe {
    override fun inject(target: Any) {
        val substitute = target as InputActivity
        substitute.inputContent = substitute.intent.getStringExtra("input_content_string") ?: substitute.inputContent
        substitute.maxLength = substitute.intent.getIntExtra("max_length", substitute.maxLength)
    }
}
