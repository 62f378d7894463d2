package com.veltedex.yiqudao.view.main.mine.report

import com.alibaba.android.arouter.facade.service.SerializationService
import com.alibaba.android.arouter.facade.template.ISyringe

import unnamed.Router

/**
 * Fills ReportActivity's @Autowired fields from its intent extras; ARouter finds this class by its name.
 */
class `ReportActivity$$ARouter$$Autowired` : ISyringe {
    private var serializationService: SerializationService? = null

    override fun inject(target: Any?) {
        serializationService = Router.getInstance().navigation(SerializationService::class.java)
        // Only a ReportActivity may be passed in; a null or any other target makes the cast throw
        // before userId is read.
        val substitute = target as ReportActivity
        // A missing extra keeps the field's "" default.
        substitute.userId = substitute.intent.getStringExtra("user_id") ?: substitute.userId
    }
}
