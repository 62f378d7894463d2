/*
 * Fills a DialActivity's talkId, talkTime and calledId from the string extras of its launching
 * intent, and keeps a field's current value when its extra is missing.
 */
package com.veltedex.yiqudao.call.view

import com.alibaba.android.arouter.facade.service.SerializationService
import com.alibaba.android.arouter.facade.template.ISyringe

import unnamed.Router

class `DialActivity$$ARouter$$Autowired` : ISyringe {
    private var serializationService: SerializationService? = null
    override fun inject(target: Any) {
        this.serializationService = Router.getInstance().getService(SerializationService::class.java)
        // Any target that is not a DialActivity fails this cast with ClassCastException.
        val substitute = target as DialActivity
        substitute.talkId = substitute.intent.getStringExtra("talk_id") ?: substitute.talkId
        substitute.talkTime = substitute.intent.getStringExtra("talk_time") ?: substitute.talkTime
        substitute.calledId = substitute.intent.getStringExtra("called_id") ?: substitute.calledId
    }
}
