package com.veltedex.yiqudao.view.signin

import com.alibaba.android.arouter.facade.service.SerializationService
import com.alibaba.android.arouter.facade.template.ISyringe
import unnamed.Router

class `CompleteInformationActivity$$ARouter$$Autowired` : ISyringe {
    private var serializationService: SerializationService? = null

    /**
     * Reads the four extras from the intent; a missing phone or register id sets null, a missing
     * channel code or user name keeps the default.
     */
    override fun inject(target: Any) {
        serializationService =
            Router.getInstance().getService(SerializationService::class.java)
        val substitute = target as CompleteInformationActivity
        // phone and register_id are assigned directly, so a missing extra replaces any default
        // with null.
        substitute.phone = substitute.intent.getStringExtra("phone")
        substitute.registerId = substitute.intent.getStringExtra("register_id")
        // These two fall back to the current value when the extra is missing.
        substitute.channelCode = substitute.intent.getStringExtra("channel_code") ?: substitute.channelCode
        substitute.userName = substitute.intent.getStringExtra("user_name") ?: substitute.userName
    }
}
