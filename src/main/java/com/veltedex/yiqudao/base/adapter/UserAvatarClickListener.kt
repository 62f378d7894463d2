/*
 * Click handler that routes to the user information page with the bean's userId as the "user_id"
 * string extra; the clicked view is ignored.
 */
package com.veltedex.yiqudao.base.adapter

import android.view.View
import com.veltedex.yiqudao.entity.VideoPlaceEntity
import unnamed.Router

class UserAvatarClickListener(private val bean: VideoPlaceEntity.DataBean.ShowListBean) : View.OnClickListener {
    override fun onClick(v: View?) {
        Router.getInstance()
            .build("/main/user/information")
            .withString("user_id", bean.userId.toString())
            .navigation()
    }
}
