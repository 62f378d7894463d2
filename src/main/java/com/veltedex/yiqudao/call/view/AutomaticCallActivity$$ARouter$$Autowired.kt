/*
 * Copies the "video_url" and "user_name" extras of the launching Intent into an
 * AutomaticCallActivity's fields.
 */
package com.veltedex.yiqudao.call.view

import com.alibaba.android.arouter.facade.service.SerializationService
import com.alibaba.android.arouter.facade.template.ISyringe

import unnamed.Router

class `AutomaticCallActivity$$ARouter$$Autowired` : ISyringe {
    private var serializationService: SerializationService? = null
    override fun inject(target: Any) {
        serializationService = Router.getInstance().getService(SerializationService::class.java)
        // The cast throws if inject gets any other target, and a missing extra leaves its field
        // null.
        val substitute = target as AutomaticCallActivity
        substitute.videoUrl = substitute.intent.getStringExtra("video_url")
        substitute.userName = substitute.intent.getStringExtra("user_name")
    }
}
