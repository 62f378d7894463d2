/*
 * Fills a VideoPlayActivity's fields from its launching intent. position falls back to its current
 * value, and visitPath and visitParam come straight from string extras. dataList is parsed from
 * the "data_list" JSON string only when the router has a SerializationService; otherwise an error
 * is logged and the list keeps its prior value.
 */
package com.veltedex.yiqudao.view.user.activity

import android.util.Log

import com.alibaba.android.arouter.facade.model.TypeWrapper
import com.alibaba.android.arouter.facade.service.SerializationService
import com.alibaba.android.arouter.facade.template.ISyringe
import com.veltedex.yiqudao.entity.SecretFileEmpty

import unnamed.Router

public class `VideoPlayActivity$$ARouter$$Autowired` : ISyringe {
    private var serializationService: SerializationService? = null
    override fun inject(target: Any?) {
        serializationService = Router.getInstance().getService(SerializationService::class.java)
        val substitute: VideoPlayActivity = target as VideoPlayActivity
        // The current field value is passed as the default, so a missing "position" extra keeps 0.
        substitute.position = target.getIntent().getIntExtra("position", substitute.position)
        // The generic list type is captured with a TypeWrapper subclass, so the parser can rebuild
        // the element type VideoListBean.
        if (null != serializationService) {
            substitute.dataList =
                serializationService!!.parseObject<MutableList<SecretFileEmpty.DataBean.VideoListBean>>(
                    target.getIntent().getStringExtra("data_list"),
                    object : TypeWrapper<MutableList<SecretFileEmpty.DataBean.VideoListBean>>() {}.getType())
        } else {
            // With no serialization service, dataList is left unchanged, which is null by default.
            Log.e(
                "ARouter::",
                "You want automatic inject the field 'dataList' in class 'VideoPlayActivity' , then you should implement 'SerializationService' to support object auto inject!"
            )
        }
        // Both string extras become null when absent. No screen in the app sends "visitParam".
        substitute.visitPath = target.getIntent().getStringExtra("visitPath")
        substitute.visitParam = target.getIntent().getStringExtra("visitParam")
    }
}
