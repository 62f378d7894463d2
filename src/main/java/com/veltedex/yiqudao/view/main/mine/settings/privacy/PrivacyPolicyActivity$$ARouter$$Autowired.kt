package com.veltedex.yiqudao.view.main.mine.settings.privacy

import com.alibaba.android.arouter.facade.service.SerializationService
import com.alibaba.android.arouter.facade.template.ISyringe

import unnamed.Router

/**
 * Fills PrivacyPolicyActivity's @Autowired url from its intent extras; ARouter finds this class by its name. */
class `PrivacyPolicyActivity$$ARouter$$Autowired` : ISyringe {
  private var serializationService: SerializationService? = null

  override fun inject(target: Any) {
    serializationService = Router.getInstance().navigation<SerializationService>(SerializationService::class.java)
    // A null target, or one of any other class, throws here, after the service lookup and before
    // url is read.
    val substitute: PrivacyPolicyActivity = target as PrivacyPolicyActivity
    // An absent extra keeps the field's default (an empty page address).
    substitute.url = substitute.intent.getStringExtra("url") ?: substitute.url
  }
}
