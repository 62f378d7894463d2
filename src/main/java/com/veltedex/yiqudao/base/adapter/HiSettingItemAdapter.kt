/*
 * Lists greeting phrases as editable rows and submits an edit when the keyboard's Done action
 * fires. Each bind fills the field with item.content and sets a fresh editor-action listener. On
 * Done the listener hides the keyboard, takes focus away and calls setData for the row. Then, only
 * when the adapter's context is a HiSettingActivity, it either shows a toast for empty text or
 * passes the text and item.id to replyToTalk.
 */
package com.veltedex.yiqudao.base.adapter

import android.view.KeyEvent
import android.view.inputmethod.EditorInfo
import android.widget.TextView

import androidx.appcompat.widget.AppCompatEditText

import com.blankj.utilcode.util.KeyboardUtils
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.veltedex.yiqudao.R
import com.veltedex.yiqudao.entity.GreetEntity
import com.veltedex.yiqudao.view.main.mine.hi.HiSettingActivity

import unnamed.ToastUtil

class HiSettingItemAdapter(data: MutableList<GreetEntity.DataBean.UserTalkListBean>? = null) :
    BaseQuickAdapter<GreetEntity.DataBean.UserTalkListBean, BaseViewHolder>(
        R.layout.adapter_hi_setting,
        data
    ) {

    override fun convert(holder: BaseViewHolder, item: GreetEntity.DataBean.UserTalkListBean) {
        val edit = holder.getView<AppCompatEditText>(R.id.card_hi)
        edit.setText(item.content)
        edit.setOnEditorActionListener(object : TextView.OnEditorActionListener {
            override fun onEditorAction(v: TextView?, actionId: Int, event: KeyEvent?): Boolean {
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    KeyboardUtils.hideSoftInput(edit)
                    edit.clearFocus()
                    edit.isCursorVisible = false
                    edit.isFocusable = false
                    // setData puts the same item back at the holder's position, which in this
                    // library also notifies that row as changed.
                    setData(holder.adapterPosition, item)

                    // Outside a HiSettingActivity the Done action is still consumed, but nothing
                    // is submitted.
                    if (context !is HiSettingActivity)
                        return true

                    // The check is on the raw text, so text made only of spaces counts as not
                    // empty and is submitted.
                    if (edit.text.toString().isEmpty()) {
                        ToastUtil.show(context, "术语不可以为空")
                    } else {
                        // 术语不为空时提交修改
                        (context as HiSettingActivity).replyToTalk(edit.text.toString(), item.id)
                    }

                }
                // Returning true for every action, not only Done, means the field never falls back
                // to its default editor-action handling.
                return true
            }
        })
    }
}
