package com.veltedex.yiqudao.view.main.mine.hi

import com.alibaba.android.arouter.facade.template.ISyringe
import com.veltedex.yiqudao.entity.GreetEntity

class `EditActivity$$ARouter$$Autowired` : ISyringe {
    override fun inject(target: Any) {
        // talkItem has no fallback: a missing "item" sets it to null, while editMode and
        // sayingContent keep their values.
        val substitute = target as EditActivity
        // Opened for a new saying, none of the extras is there and the defaults stay.
        substitute.talkItem = substitute.intent.getSerializableExtra("item") as GreetEntity.DataBean.UserTalkListBean?
        substitute.editMode = substitute.intent.getBooleanExtra("edit", substitute.editMode)
        // A null "content" keeps the current sayingContent.
        substitute.sayingContent = substitute.intent.getStringExtra("content") ?: substitute.sayingContent
    }
}
