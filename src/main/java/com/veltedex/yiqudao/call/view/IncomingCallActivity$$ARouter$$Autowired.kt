/*
 * Fills an IncomingCallActivity's callerId and talkId from the "caller_id" and "talk_id" string
 * extras of its starting intent, after looking up the router's SerializationService; the cast in
 * inject throws for any other target type.
 */
package com.veltedex.yiqudao.call.view

import com.alibaba.android.arouter.facade.service.SerializationService
import com.alibaba.android.arouter.facade.template.ISyringe

import unnamed.Router

class `IncomingCallActivity$$ARouter$$Autowired` : ISyringe {
    private var serializationService: SerializationService? = null
    override fun inject(target: Any) {
        serializationService =
            Router.getInstance().getService(SerializationService::class.java)
        val substitute = target as IncomingCallActivity
        substitute.callerId = substitute.intent.getStringExtra("caller_id")
        substitute.talkId = substitute.intent.getStringExtra("talk_id")
    }
}
