/*
 * Copies the "position_set" extra into positionSet; when the extra is missing, the field keeps its
 * value.
 */
package com.veltedex.yiqudao.view.main.mine.information

import com.alibaba.android.arouter.facade.template.ISyringe

class `AddLabelActivity$$ARouter$$Autowired` : ISyringe {
    override fun inject(target: Any) {
        val substitute = target as AddLabelActivity
        substitute.positionSet = substitute.intent.getStringExtra("position_set") ?: substitute.positionSet
    }
}
