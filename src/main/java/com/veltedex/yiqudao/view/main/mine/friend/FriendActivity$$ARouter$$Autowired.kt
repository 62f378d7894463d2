/*
 * Copies the "page_index" and "user_info" route extras into a FriendActivity when ARouter injects
 * it.
 */
package com.veltedex.yiqudao.view.main.mine.friend

import com.alibaba.android.arouter.facade.service.SerializationService
import com.alibaba.android.arouter.facade.template.ISyringe
import com.alibaba.android.arouter.launcher.ARouter
import com.veltedex.yiqudao.entity.OtherUserEntity

class `FriendActivity$$ARouter$$Autowired`: ISyringe {
    private var serializationService: SerializationService? = null
    override fun inject(target: Any) {
        serializationService = ARouter.getInstance().navigation(SerializationService::class.java)
        val substitute=target as FriendActivity
        // A missing "page_index" extra keeps the field's current value, 0 unless already changed.
        substitute.pageIndex=substitute.intent.getIntExtra("page_index", substitute.pageIndex)
        // A missing "user_info" extra leaves userInfo null.
        substitute.userInfo = substitute.intent.getSerializableExtra("user_info") as OtherUserEntity.Data?
    }
}
