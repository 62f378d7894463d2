/*
 * Copies the "user_id" and "chatStatus" string extras of a UserInformationActivity's intent into
 * its userId and chatStatus fields; an absent extra writes null, and a target of any other type
 * throws ClassCastException.
 */
package com.veltedex.yiqudao.view.user

import com.alibaba.android.arouter.facade.service.SerializationService
import com.alibaba.android.arouter.facade.template.ISyringe

import unnamed.Router

class `UserInformationActivity$$ARouter$$Autowired` : ISyringe {
    private var serializationService: SerializationService? = null

    override fun inject(target: Any?) {
        serializationService = Router.getInstance().navigation(SerializationService::class.java)
        val substitute = target as UserInformationActivity
        substitute.userId = substitute.intent.getStringExtra("user_id")
        substitute.chatStatus = substitute.intent.getStringExtra("chatStatus")
    }
}
