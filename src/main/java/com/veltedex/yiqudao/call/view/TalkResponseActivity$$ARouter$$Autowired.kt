/*
 * Fills a TalkResponseActivity's callId and calledId from its current intent's string extras
 * "call_id" and "called_id". An absent extra leaves that field null. A SerializationService is
 * first looked up through Router on every inject call.
 */
package com.veltedex.yiqudao.call.view

import com.alibaba.android.arouter.facade.service.SerializationService
import com.alibaba.android.arouter.facade.template.ISyringe
import unnamed.Router

class `TalkResponseActivity$$ARouter$$Autowired` : ISyringe {
    private var serializationService: SerializationService? = null
    override fun inject(target: Any) {
        serializationService = Router.getInstance().navigation(
            SerializationService::class.java
        )
        // The cast throws ClassCastException when the target is not a TalkResponseActivity.
        val substitute = target as TalkResponseActivity
        substitute.callId = substitute.intent.getStringExtra("call_id")
        substitute.calledId = substitute.intent.getStringExtra("called_id")
    }
}
