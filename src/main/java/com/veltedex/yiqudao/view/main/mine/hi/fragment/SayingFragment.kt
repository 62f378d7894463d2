/*
 * Shows the user's sayings in a vertical list and lets them add, edit or delete entries. The list
 * is fetched from the server on every resume and replaces the adapter's contents. Tapping a row
 * opens a bottom menu: edit opens the edit screen with the item, and delete posts to the server
 * and then reloads. initRecycler must create the adapter before initData attaches listeners to it.
 */
package com.veltedex.yiqudao.view.main.mine.hi.fragment

import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.AppCompatImageButton
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.kongzue.dialog.interfaces.OnMenuItemClickListener
import com.kongzue.dialog.v3.BottomMenu
import com.veltedex.yiqudao.R
import com.veltedex.yiqudao.base.adapter.SayingAdapter
import com.veltedex.yiqudao.base.fragment.BaseFragment
import com.veltedex.yiqudao.entity.BaseEntity
import com.veltedex.yiqudao.entity.GreetEntity
import unnamed.ApiUrls
import unnamed.ClickUtils
import io.reactivex.rxjava3.functions.Consumer
import unnamed.HttpRequest
import unnamed.Router
import unnamed.ToastUtil
import unnamed.HttpLifecycle

class SayingFragment : BaseFragment() {

    /**
     * Assigned only in initRecycler; reading it earlier throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var listAdapter: SayingAdapter

    override fun getLayoutId(): Int {
        return R.layout.fragment_saying
    }

    override fun initData() {
        rootView.findViewById<AppCompatImageButton>(R.id.edit_saying).setOnClickListener {
            // A new saying is refused only when the list holds exactly 10 items; otherwise the
            // edit screen opens with request code 2.
            if (listAdapter.data.size == 10) {
                ToastUtil.show(requireContext(), "上传个数已达上线")
                return@setOnClickListener
            }
            Router.getInstance().build("/view/main/mine/hi/edit").navigation(activity, 2)
        }
        listAdapter.setOnItemClickListener { adapter, view, position ->
            if (!ClickUtils.isFastClick())
                showItemMenu(position)
        }
    }

    fun deleteSaying(position: Int) {
        // Sends the tapped item's id. On code "200" the whole list is refetched rather than the
        // row removed locally. Other codes do nothing, and a failed request shows the
        // request_error toast.
        HttpRequest.postEncryptJson(ApiUrls.AppUrls.deleteTalkUrl()).add(
            "talkId",
            listAdapter.getItem(position).id
        ).asClass(BaseEntity::class.java).let { HttpLifecycle.bind(it, this) }.subscribe({
            when (it.code) {
                "200" -> loadSayings()
            }
        }, { ToastUtil.show(requireContext(), getString(R.string.request_error)) })


    }

    override fun initView() {
        initRecycler()
    }


    fun initRecycler() {
        listAdapter = SayingAdapter()
        rootView.findViewById<RecyclerView>(R.id.saying_recycler).apply {
            adapter = listAdapter
            setHasFixedSize(true)
            layoutManager = LinearLayoutManager(requireContext(), LinearLayoutManager.VERTICAL, false)
        }.also {
            // Registered once here; the adapter shows this layout whenever its list is empty.
            listAdapter.setEmptyView(R.layout.item_common_empty_view)
        }

    }

    fun loadSayings() {
        // With talkType 1, a "200" reply replaces the list with userTalkList. Other codes leave it
        // unchanged, and errors are dropped by LoadErrorIgnorer.
        HttpRequest.postEncryptJson(ApiUrls.AppUrls.talkListUrl())
            .add("talkType", 1)
            .asClass(GreetEntity::class.java).let { HttpLifecycle.bind(it, this) }
            .subscribe({
                when (it.code) {
                    "200" -> {
                        listAdapter.setList(it.data.userTalkList)
                    }
                }
            }, LoadErrorIgnorer.instance)
    }

    fun showItemMenu(position: Int) {
        BottomMenu.show(
            activity as AppCompatActivity,
            arrayOf("编辑", "删除", "取消"),
            OnMenuItemClickListener { text, index ->
                when (index) {
                    // Index 0 opens the edit screen in edit mode with the item and its content,
                    // using request code 2; index 1 deletes. Index 2 has no branch here.
                    0 -> {
                        Router.getInstance().build("/view/main/mine/hi/edit").withBoolean("edit", true)
                            .withSerializable("item", listAdapter.getItem(position))
                            .withString("content", listAdapter.getItem(position).content)
                            .navigation(activity, 2)
                    }
                    1 -> deleteSaying(position)
                }
            })
    }

    override fun onResume() {
        super.onResume()
        // Reloading here means the list is refetched each time the fragment comes back from the
        // edit screen.
        loadSayings()
    }

    /**
     * Accepts any Throwable and does nothing, so failed loads fail silently; the single shared
     * instance is reused.
     */
    class LoadErrorIgnorer : Consumer<Throwable> {
        override fun accept(t: Throwable) {
        }

        companion object {
            val instance: LoadErrorIgnorer = LoadErrorIgnorer()
        }
    }

    /**
     * Drops a failed delete silently. deleteSaying no longer uses it: it shows the error instead.
     */
    class DeleteErrorIgnorer : Consumer<Throwable> {
        override fun accept(t: Throwable) {
        }

        companion object {
            val instance: DeleteErrorIgnorer = DeleteErrorIgnorer()
        }
    }

}
