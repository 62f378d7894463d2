/*
 * Lets the user write a text entry and submit it either as a new post or as a change to an
 * existing one, as editMode chooses. The field's watcher keeps sayingContent in step with what is
 * typed and hides the done button while the text is empty. The done button sends sayingContent to
 * the add URL or the update URL. The screen closes only when the response code is "200"; any other
 * code or a request error leaves it open with the text intact.
 */
package com.veltedex.yiqudao.view.main.mine.hi

import android.text.Editable
import android.text.TextWatcher
import android.view.View

import com.alibaba.android.arouter.facade.annotation.Autowired
import com.alibaba.android.arouter.facade.annotation.Route
import com.veltedex.yiqudao.R
import com.veltedex.yiqudao.base.activity.BaseActivity
import com.veltedex.yiqudao.entity.BaseEntity
import com.veltedex.yiqudao.entity.GreetEntity

import kotlin.jvm.JvmField

import kotlinx.android.synthetic.main.activity_edit.*

import unnamed.ApiUrls
import io.reactivex.rxjava3.functions.Consumer
import unnamed.HttpRequest
import unnamed.ToastUtil
import unnamed.HttpLifecycle

@Route(path = "/view/main/mine/hi/edit") class EditActivity : BaseActivity() {

  /**
   * When set, its content is shown in the field instead of sayingContent, and postEditedSaying
   * sends its id as talkId.
   */
  @Autowired(name = "item") @JvmField var talkItem: GreetEntity.DataBean.UserTalkListBean? = null

  /**
   * Chooses both the done button label and the request a tap sends: true goes to postEditedSaying,
   * false to postNewSaying.
   */
  @Autowired(name = "edit") @JvmField var editMode: Boolean = false

  /**
   * Holds at most one entry, the contentMap added by postNewSaying, because the add is guarded by
   * isEmpty; this is the list sent as filePaths.
   */
  lateinit var filePaths: MutableList<Map<String, String>>

  /**
   * The same map object sits inside filePaths, so rewriting its content key before a retry also
   * changes the entry already in the list.
   */
  lateinit var contentMap: MutableMap<String, String>

  @Autowired(name = "content") @JvmField var sayingContent: String? = ""

  override fun initData() {
    content_saying_edit.addTextChangedListener(object : TextWatcher {

      override fun afterTextChanged(s: Editable?) {
        // Every edit overwrites sayingContent, so both requests send whatever the field holds at
        // the moment of the tap.
        sayingContent = s.toString()
        setDoneButtonVisibility()
      }

      override fun beforeTextChanged(
        s: CharSequence?,
        start: Int,
        count: Int,
        after: Int
      ) {

      }

      override fun onTextChanged(
        s: CharSequence?,
        start: Int,
        before: Int,
        count: Int
      ) {

      }
    })
    saying_toolbar.setNavigationOnClickListener(object : View.OnClickListener {

      override fun onClick(v: View?) {
        finish()
      }
    })
    done_edit_saying.setOnClickListener(object : View.OnClickListener {

      override fun onClick(v: View?) {
        if (editMode) {
          postEditedSaying()
        } else {
          postNewSaying()
        }
      }
    })
  }

  override fun getLayoutId() = R.layout.activity_edit

  override fun initView() {
    filePaths = ArrayList()
    contentMap = LinkedHashMap()
    done_edit_saying.text = if (editMode) "修改" else "完成"
    // An existing item's content takes priority; sayingContent is used only when talkItem or its
    // content is null.
    content_saying_edit.setText(talkItem?.content ?: sayingContent)
    // Runs after setText so the button matches the starting text, for example hidden for a new,
    // empty entry.
    setDoneButtonVisibility()
  }

  fun postNewSaying() {
    // The text goes in as the single entry of the filePaths list, sent with talkType 1; a retry
    // after a failed post keeps that one entry.
    contentMap["content"] = sayingContent.toString()
    if (filePaths.isEmpty()) filePaths.add(contentMap)
    HttpRequest.postEncryptJson(ApiUrls.AppUrls.addTalkUrl()).add("talkType", 1)
        .add("filePaths", filePaths).asClass(BaseEntity::class.java)
        .let { HttpLifecycle.bind(it, this) }
        .subscribe(object : Consumer<BaseEntity> {
          override fun accept(entity: BaseEntity) {
            // Only code "200" is acted on; any other code leaves the screen open and keeps
            // contentMap and filePaths for another tap.
            when (entity.code) {
              "200" -> {
                // Both are cleared before finishing, so no entry carries over.
                contentMap.clear()
                filePaths.clear()
                finish()
              }
            }
          }
        }, PostSayingErrorHandler)
  }

  // Request errors are ignored.
  object PostSayingErrorHandler : Consumer<Throwable> {
    override fun accept(t: Throwable) {
    }
  }

  fun setDoneButtonVisibility() {
    // Null and empty text both hide the button, which is the only path to either request, so an
    // empty field cannot be posted.
    if (sayingContent.isNullOrEmpty()) {
      done_edit_saying.visibility = View.GONE
    } else {
      done_edit_saying.visibility = View.VISIBLE
    }
  }

  fun postEditedSaying() {
    // Only content and talkId are sent; talkId is null when no item was passed in.
    HttpRequest.postEncryptJson(ApiUrls.AppUrls.updateTalkUrl()).add("content", sayingContent)
        .add("talkId", talkItem?.id)
        .asClass(BaseEntity::class.java).let { HttpLifecycle.bind(it, this) }.subscribe(object :
        Consumer<BaseEntity> {
      override fun accept(t: BaseEntity) {
        // A non-"200" code does nothing, so the user can edit and tap done again.
        when (t.code) {
          "200" -> {
            finish()
          }
        }
      }
    }, EditSayingErrorHandler)
  }

  // Request errors are ignored.
  object EditSayingErrorHandler : Consumer<Throwable> {
    override fun accept(t: Throwable?) {
    }
  }
}
