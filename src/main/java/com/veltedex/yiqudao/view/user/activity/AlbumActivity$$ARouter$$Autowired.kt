/*
 * Fills an AlbumActivity's userId from the "user_id" string extra of its launching intent when the
 * router calls inject with that activity.
 */
package com.veltedex.yiqudao.view.user.activity

import com.alibaba.android.arouter.facade.service.SerializationService
import com.alibaba.android.arouter.facade.template.ISyringe

import unnamed.Router

public class `AlbumActivity$$ARouter$$Autowired` : ISyringe {
    private var serializationService: SerializationService? = null
    override fun inject(target: Any?) {
        serializationService = Router.getInstance().getService(SerializationService::class.java)
        // Any target that is not an AlbumActivity makes this cast throw a ClassCastException.
        val substitute: AlbumActivity = target as AlbumActivity
        substitute.userId = target.getIntent().getStringExtra("user_id")
    }
}
