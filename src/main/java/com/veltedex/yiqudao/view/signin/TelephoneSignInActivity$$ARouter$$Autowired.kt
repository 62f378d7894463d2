/*
 * Copies two intent extras into a TelephoneSignInActivity for the router's autowiring. The channel
 * code becomes null when its extra is absent, and the finish-previous flag keeps its current value
 * when its extra is absent.
 */
package com.veltedex.yiqudao.view.signin

import com.alibaba.android.arouter.facade.service.SerializationService
import com.alibaba.android.arouter.facade.template.ISyringe
import unnamed.Router

class `TelephoneSignInActivity$$ARouter$$Autowired` : ISyringe {
    private var serializationService: SerializationService? = null

    override fun inject(target: Any) {
        serializationService =
            Router.getInstance().getService(SerializationService::class.java)
        val substitute = target as TelephoneSignInActivity
        substitute.channelCode = substitute.intent.getStringExtra("channel_code")
        // The field's current value is passed as the default, so a missing extra leaves it false.
        substitute.shouldFinishPreviousActivities =
            substitute.intent.getBooleanExtra(
                "should_finish_previous_activities",
                substitute.shouldFinishPreviousActivities
            )
    }
}
