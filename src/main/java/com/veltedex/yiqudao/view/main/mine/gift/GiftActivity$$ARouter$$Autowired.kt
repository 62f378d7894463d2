package com.veltedex.yiqudao.view.main.mine.gift

import com.alibaba.android.arouter.facade.template.ISyringe

class `GiftActivity$$ARouter$$Autowired` : ISyringe {
    override fun inject(target: Any) {
        // Only a GiftActivity may be passed in; any other target makes the cast throw.
        val substitute = target as GiftActivity
        // The gift wall sends "giftId" with withInt; without it the field keeps its 0.
        substitute.giftId = substitute.intent.getIntExtra("giftId", substitute.giftId)
    }
}
