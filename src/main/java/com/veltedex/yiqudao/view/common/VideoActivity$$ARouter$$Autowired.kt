package com.veltedex.yiqudao.view.common

import com.alibaba.android.arouter.facade.service.SerializationService
import com.alibaba.android.arouter.facade.template.ISyringe

import unnamed.Router

/**
 * Fills VideoActivity's @Autowired fields from its intent extras; ARouter finds this class by its name. */
class `VideoActivity$$ARouter$$Autowired` : ISyringe {
  private var serializationService: SerializationService? = null

  override fun inject(target: Any) {
    // The service is looked up on every inject, though neither field here uses it.
    serializationService = Router.getInstance().navigation<SerializationService>(SerializationService::class.java)
    val substitute: VideoActivity = target as VideoActivity
    // getStringExtra returns null when the extra is absent, leaving the field null rather than
    // failing.
    substitute.videoPath = substitute.intent.getStringExtra("video_path")
    substitute.thumbnailPath = substitute.intent.getStringExtra("thumbnail_path")
  }
}
