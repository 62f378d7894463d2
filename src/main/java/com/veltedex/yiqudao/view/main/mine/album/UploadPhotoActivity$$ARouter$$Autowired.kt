package com.veltedex.yiqudao.view.main.mine.album

import com.alibaba.android.arouter.facade.template.ISyringe

class `UploadPhotoActivity$$ARouter$$Autowired` : ISyringe {
    override fun inject(target: Any) {
        // Only an UploadPhotoActivity may be passed in; any other target makes the cast throw.
        val substitute = target as UploadPhotoActivity
        // A missing extra keeps the field's default of 10.
        substitute.maxSize = substitute.intent.getIntExtra("maxSize", substitute.maxSize)
    }
}
