/*
 * Copies the "userId" string extra from a DevelopIncomingActivity's launch intent into its userId
 * field when inject is called, after first fetching SerializationService from Router; any
 * non-DevelopIncomingActivity target throws ClassCastException.
 */
package com.veltedex.yiqudao.develop

import com.alibaba.android.arouter.facade.service.SerializationService
import com.alibaba.android.arouter.facade.template.ISyringe

import unnamed.Router

/**
 * ARouter 根据 @Autowired 注解，自动装配参数注入，该类由 ARouter 生成，请勿混淆
 */
class `DevelopIncomingActivity$$ARouter$$Autowired` : ISyringe {
    private var serializationService: SerializationService? =
        null

    override fun inject(target: Any) {
        serializationService =
            Router.getInstance().navigation(SerializationService::class.java)
        val substitute = target as DevelopIncomingActivity
        substitute.userId = substitute.intent.getStringExtra("userId")
    }
}
