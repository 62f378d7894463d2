/*
 * Sets maxVideoCount from the "maxVideoCount" int extra; when the extra is absent, the field keeps
 * its current value.
 */
package com.veltedex.yiqudao.view.main.mine.video

import com.alibaba.android.arouter.facade.template.ISyringe

class `UploadVideoActivity$$ARouter$$Autowired` : ISyringe {
    override fun inject(target: Any) {
        val substitute = target as UploadVideoActivity
        substitute.maxVideoCount = substitute.intent.getIntExtra("maxVideoCount", substitute.maxVideoCount)
    }
}
