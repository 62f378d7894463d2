/*
 * Lets the user manage a list of greeting texts kept on the server: the list is loaded, new
 * entries are added through an input dialog, and each row can be edited in place or deleted
 * through a bottom-sheet menu. initView must run before initData, because setupList inside
 * initView creates the adapter that initData wires listeners onto. The add, delete and update
 * requests all follow the same path: post encrypted JSON, reload the whole list on code "200", or
 * show a toast otherwise. Each reload replaces the adapter contents and stores the response data
 * in UserManager.instance.talkData.
 */
package com.veltedex.yiqudao.view.main.mine.hi

import android.text.TextUtils
import android.view.View
import android.widget.EditText
import androidx.appcompat.widget.AppCompatButton
import androidx.appcompat.widget.AppCompatEditText
import androidx.appcompat.widget.AppCompatTextView
import androidx.appcompat.widget.Toolbar
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.alibaba.android.arouter.facade.annotation.Route
import com.blankj.utilcode.util.KeyboardUtils
import com.kongzue.dialog.interfaces.OnInputDialogButtonClickListener
import com.kongzue.dialog.util.BaseDialog
import com.kongzue.dialog.v3.InputDialog
import com.veltedex.yiqudao.R
import com.veltedex.yiqudao.base.activity.BaseActivity
import com.veltedex.yiqudao.base.adapter.HiSettingItemAdapter
import com.veltedex.yiqudao.entity.BaseEntity
import com.veltedex.yiqudao.entity.GreetEntity
import me.jessyan.autosize.internal.CancelAdapt
import unnamed.ApiUrls
import unnamed.ClickUtils
import io.reactivex.rxjava3.functions.Consumer
import unnamed.HttpRequest
import com.afollestad.materialdialogs.MaterialDialog
import com.chad.library.adapter.base.listener.OnItemChildClickListener
import com.afollestad.materialdialogs.LayoutMode
import com.afollestad.materialdialogs.bottomsheets.BottomSheet
import unnamed.ToastUtil
import unnamed.UserManager
import unnamed.HttpLifecycle
import com.afollestad.materialdialogs.lifecycle.lifecycleOwner
import com.afollestad.materialdialogs.list.listItems

@Route(path = "/home/main/hi_setting")
class HiSettingActivity : BaseActivity(), CancelAdapt {
    override fun getLayoutId() = R.layout.activity_hi_setting

    /**
     * Assigned only in setupList; reading it before initView has run throws
     * UninitializedPropertyAccessException.
     */
    lateinit var mListAdapter : HiSettingItemAdapter

    override fun initData() {
        findViewById<Toolbar>(R.id.toolbar).setNavigationOnClickListener {
            finish()
        }
        // Without this registration the child-click listener below would never receive taps on
        // card_hi.
        mListAdapter.addChildClickViewIds(R.id.card_hi)
        mListAdapter.setOnItemChildClickListener(OnItemChildClickListener { _, view, position ->
            when(view.id) {
                R.id.card_hi -> {
                    // The cast expects card_hi in each row to be an AppCompatEditText.
                    val et = mListAdapter.getViewByPosition(position, R.id.card_hi) as AppCompatEditText
                    // A non-focusable field is not being edited, so the tap opens the menu. Once
                    // menu option 0 makes the field focusable, taps on that row go to the text
                    // instead. isFastClick drops rapid repeat taps.
                    if (!et.isFocusable && !ClickUtils.isFastClick()) {
                        showItemMenu(position)
                    }
                }
            }
        })
        findViewById<AppCompatTextView>(R.id.done_hi_settings).setOnClickListener(DoneListener)
        findViewById<AppCompatButton>(R.id.add_hi).setOnClickListener {
            InputDialog.show(this, R.string.hint, R.string.input_hi_hint, R.string.confirm, R.string.cancel)
                .setHintText(R.string.input_hi_hint)
                    .setOnOkButtonClickListener(object : OnInputDialogButtonClickListener {
                        override fun onClick(dialog: BaseDialog?, v: View?, inputStr: String?): Boolean {
                            // TextUtils.isEmpty treats both null and "" as empty. Returning false
                            // keeps the dialog open so the user can type again.
                            if (TextUtils.isEmpty(inputStr)) {
                                ToastUtil.show(this@HiSettingActivity, getString(R.string.empty_input_msg))
                                return false
                            }
                            // inputStr cannot be null here, because the empty check above has
                            // already returned for null.
                            addHi(inputStr!!)
                            dialog?.doDismiss()
                            // Uses the list size at the moment the dialog closes, before the
                            // reload triggered by addHi finishes. With 4 items it scrolls to
                            // position 3.
                            findViewById<RecyclerView>(R.id.list_hi).scrollToPosition(mListAdapter.data.size - 1)
                            return true
                        }
                    }).setOnCancelButtonClickListener(CancelListener)
        }
    }

    override fun initView() {
        setSupportActionBar(findViewById(R.id.toolbar))
        supportActionBar?.setDisplayShowTitleEnabled(false)
        setupList()
        loadTalkList()
    }

    private fun addHi(content: String) {
        // The content goes under the key "content". Any code other than "200" shows the server's
        // msg, or a fallback text when msg is null. A failed request shows a generic error.
        HttpRequest.postEncryptJson(ApiUrls.AppUrls.addTalkUrl())
            .add("content", content)
            .asClass(BaseEntity::class.java)
            .let { HttpLifecycle.bind(it, this) }
            .subscribe(Consumer {
                when (it.code) {
                    "200" -> {
                        loadTalkList()
                    }
                    else -> ToastUtil.show(this, it.msg?: getString(R.string.request_failed))
                }
            }, Consumer {
                ToastUtil.show(this, getString(R.string.request_error))
            })
    }

    private fun deleteTalk(id: Int) {
        // Same response handling as addHi. The server identifies the entry by the "talkId" key.
        HttpRequest.postEncryptJson(ApiUrls.AppUrls.deleteTalkUrl())
            .add("talkId", id)
            .asClass(BaseEntity::class.java)
            .let { HttpLifecycle.bind(it, this) }
            .subscribe(Consumer {
                when (it.code) {
                    "200" -> {
                        loadTalkList()
                    }
                    else -> ToastUtil.show(this, it.msg?: getString(R.string.request_failed))
                }
            }, Consumer {
                ToastUtil.show(this, getString(R.string.request_error))
            })
    }

    private fun loadTalkList() {
        // Both the result and error branches call hideWait, so the wait dialog closes on success,
        // on a non-200 code and on failure.
        showWaitDialog()
        HttpRequest.postEncryptJson(ApiUrls.AppUrls.talkListUrl())
            .asClass(GreetEntity::class.java)
            .let { HttpLifecycle.bind(it, this) }
            .subscribe(Consumer {
                hideWait()
                when (it.code) {
                    "200" -> {
                        // setList replaces the whole adapter contents. This keeps the rows in step
                        // with the server after every add, delete or update.
                        mListAdapter.setList(it.data.userTalkList)
                        UserManager.instance.talkData = it.data
                    }
                    else -> ToastUtil.show(this, it.msg?: getString(R.string.request_failed))
                }
            }, Consumer {
                hideWait()
                ToastUtil.show(this, getString(R.string.request_error))
            })
    }

    private fun setupList() {
        mListAdapter = HiSettingItemAdapter()
        findViewById<RecyclerView>(R.id.list_hi).apply {
            adapter = mListAdapter
            setHasFixedSize(true)
            layoutManager = LinearLayoutManager(this@HiSettingActivity, RecyclerView.VERTICAL, false)
        }
        // Shown in place of rows whenever the loaded list is empty.
        mListAdapter.setEmptyView(R.layout.layout_hi_setting_empty_list)
    }

    private fun showItemMenu(pos: Int) {
        val dialog = MaterialDialog(this, BottomSheet(LayoutMode.WRAP_CONTENT))
        // Menu entries: 0 edits the greeting in place, 1 deletes it
        dialog.listItems(R.array.hi_menu) { _, which, _ ->
            when (which) {
                0 -> {
                    // Makes the row's field editable and opens the keyboard. After this, the click
                    // handler in initData no longer opens the menu for that row.
                    val editText: EditText = mListAdapter.getViewByPosition(pos, R.id.card_hi) as AppCompatEditText
                    editText.setCursorVisible(true)
                    editText.setFocusable(true)
                    editText.requestFocus()
                    KeyboardUtils.showSoftInput(editText)
                }
                1 -> {
                    // The id of the item at pos is sent as the talkId.
                    deleteTalk(mListAdapter.getItem(pos).id)
                }
            }
        }
        dialog.cornerRadius(5f)
        // Ties the dialog to this activity's lifecycle, so it is dismissed when the activity is
        // destroyed.
        dialog.lifecycleOwner(this)
        dialog.show()
    }

    /**
     * Sends both the new content and the talkId. A "200" reply reloads the list, exactly as after
     * an add or delete.
     */
    fun replyToTalk(content: String, talkId: Int) {
        HttpRequest.postEncryptJson(ApiUrls.AppUrls.updateTalkUrl())
            .add("content", content)
            .add("talkId", talkId)
            .asClass(BaseEntity::class.java)
            .let { HttpLifecycle.bind(it, this) }
            .subscribe(Consumer {
                when (it.code) {
                    "200" -> {
                        loadTalkList()
                    }
                    else -> ToastUtil.show(this, it.msg?: getString(R.string.request_failed))
                }
            }, Consumer {
                ToastUtil.show(this, getString(R.string.request_error))
            })
    }

    /**
     * Shared by the done button. It hides the soft keyboard using the clicked view, then asks for
     * focus on that view, moving focus away from the field being edited.
     */
    private object DoneListener : View.OnClickListener {
        override fun onClick(v: View?) {
            KeyboardUtils.hideSoftInput(v!!)
            v?.requestFocus()
        }
    }

    /**
     * Closes the input dialog without sending anything. Returning true lets the dialog's own click
     * handling finish.
     */
    private object CancelListener : OnInputDialogButtonClickListener {
        override fun onClick(dialog: BaseDialog?, v: View?, inputStr: String?): Boolean {
            dialog?.doDismiss()
            return true
        }
    }
}
