/*
 * Injects DevelopDialActivity's routed argument: inject looks up the serialization service, casts
 * the target to that activity and copies its "userId" intent extra into targetUserId.
 */
package com.veltedex.yiqudao.develop

import com.alibaba.android.arouter.facade.service.SerializationService
import com.alibaba.android.arouter.facade.template.ISyringe
import unnamed.Router

class `DevelopDialActivity$$ARouter$$Autowired` : ISyringe {

    private var serializationService: SerializationService? = null

    override fun inject(target: Any) {
        serializationService = Router.getInstance()
            .getService(SerializationService::class.java)
        // The cast throws for any target that is not a DevelopDialActivity.
        val host = target as DevelopDialActivity
        host.targetUserId = host.intent.getStringExtra("userId")
    }

}
