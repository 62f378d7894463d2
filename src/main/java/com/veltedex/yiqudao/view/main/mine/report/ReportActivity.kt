/*
 * Lets the user report another user, whose id arrives as the routed "user_id" extra. A
 * three-column grid of report types is fetched from the server, the user highlights one and may
 * type a description, and the submit button posts both. initView must run before initData, because
 * initData attaches listeners to mListAdapter and only setupRecyclerView assigns it. The "switch"
 * feature flag picks one of two endpoint pairs, used both for loading the types and for
 * submitting.
 */
package com.veltedex.yiqudao.view.main.mine.report

import android.text.Editable
import android.text.TextUtils
import android.text.TextWatcher
import androidx.annotation.LayoutRes
import androidx.appcompat.widget.AppCompatButton
import androidx.appcompat.widget.AppCompatEditText
import androidx.appcompat.widget.Toolbar
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.alibaba.android.arouter.facade.annotation.Autowired
import com.alibaba.android.arouter.facade.annotation.Route
import com.luck.picture.lib.decoration.GridSpacingItemDecoration
import com.veltedex.yiqudao.R
import com.veltedex.yiqudao.base.activity.BaseActivity
import com.veltedex.yiqudao.entity.BaseEntity
import com.veltedex.yiqudao.entity.ReportEmpty
import kotlin.jvm.JvmField
import unnamed.ApiUrls
import unnamed.DensityUtils
import unnamed.FeatureSwitchHelper
import unnamed.HttpRequest
import unnamed.ToastUtil
import unnamed.ViewStateHelper
import unnamed.HttpLifecycle

@Route(path = "/main/friend/report")
class ReportActivity : BaseActivity() {
    /**
     * Bound to the route extra "user_id" and sent as dUserId; it stays empty if the caller passes
     * none.
     */
    @Autowired(name = "user_id")
    @JvmField
    var userId = ""
    /**
     * Holds the latest description text, copied from the edit field on each change; it is sent as
     * the report content and checked by refreshSubmitButtonState.
     */
    private var content = ""
    lateinit var mListAdapter: ReportSelectItemAdapter

    @LayoutRes
    override fun getLayoutId(): Int = R.layout.activity_report

    override fun initData() {
        val toolbar = findViewById<Toolbar>(R.id.toolbar_report)

        toolbar.setNavigationOnClickListener {
            finish()
        }

        val questionReport = findViewById<AppCompatEditText>(R.id.content_question_report)

        questionReport.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
            }

            // The check is rerun on every edit, so with type 1 selected the button enables as text
            // appears and disables again when it is cleared.
            override fun afterTextChanged(s: Editable?) {
                content = s.toString()
                refreshSubmitButtonState()
            }
        })

        val submitReport = findViewById<AppCompatButton>(R.id.submit_report)

        submitReport.setOnClickListener {
            // The type sent is the id of the highlighted grid item; with no types loaded nothing is
            // sent. mListAdapter must already be assigned by setupRecyclerView before this runs.
            mListAdapter.getItemOrNull(mListAdapter.selectedPosition)?.let { submitReport(it.id) }
        }

        // The selection lives in the adapter. notifyDataSetChanged rebinds every cell, so both the
        // old and the new highlight repaint, and then the button is rechecked for the newly chosen
        // type.
        mListAdapter.setOnItemClickListener { _, _, position ->
            mListAdapter.selectedPosition = position
            mListAdapter.notifyDataSetChanged()
            refreshSubmitButtonState()
        }
    }

    override fun initView() {
        setSupportActionBar(findViewById(R.id.toolbar_report))
        supportActionBar?.setDisplayShowTitleEnabled(false)

        setupRecyclerView()
        loadReportList()
    }

    /**
     * Example: with type id 1 highlighted and content empty the button is disabled, and typing any
     * text or picking another id enables it. With no list loaded the selected item is null, so the
     * result is enabled. The state is set only here, so before the first edit or tap the button
     * keeps its layout state.
     */
    private fun refreshSubmitButtonState() {
        val submitReport = findViewById<AppCompatButton>(R.id.submit_report)

        // Type 1 can only be submitted together with a description
        ViewStateHelper.setButtonEnabled(
            submitReport,
            !(TextUtils.isEmpty(content) && mListAdapter.getItemOrNull(mListAdapter.selectedPosition)?.id == 1)
        )
    }

    /**
     * A code other than "200" leaves the grid unchanged with no message; only a failed request
     * shows a toast. setList replaces any earlier items.
     */
    private fun loadReportList() {
        val url = if (FeatureSwitchHelper.getInstance().getBoolean("switch")) {
            ApiUrls.AppUrls.switchReportTypeListUrl()
        } else {
            ApiUrls.AppUrls.reportTypeListUrl()
        }

        HttpRequest.postEncryptJson(url)
            .asClass(ReportEmpty::class.java)
            .let { HttpLifecycle.bind(it, this) }
            .subscribe({ reportEmpty ->
                when (reportEmpty.code) {
                    "200" -> {
                        mListAdapter.setList(reportEmpty.data.reportList)
                    }

                    else -> {

                    }
                }
            }, {
                ToastUtil.show(this, getString(R.string.request_error))
            })
    }

    private fun setupRecyclerView() {
        mListAdapter = ReportSelectItemAdapter()

        // Three columns with 25dp gaps between cells, converted to pixels; the false flag leaves
        // the outer edges without spacing.
        val layoutManager = GridLayoutManager(this, 3)
        val gridSpacingItemDecoration = GridSpacingItemDecoration(
            3, DensityUtils.dp2px(25f),
            false
        )

        val recyclerView = findViewById<RecyclerView>(R.id.list_add_report)

        recyclerView.adapter = mListAdapter
        recyclerView.setHasFixedSize(true)
        recyclerView.layoutManager = layoutManager
        recyclerView.addItemDecoration(gridSpacingItemDecoration)
    }

    /**
     * type is the id of the selected item. A "200" reply shows a success toast and closes the
     * screen, any other code does nothing, and a failed request shows the generic error toast.
     */
    private fun submitReport(type: Int) {
        val url = if (FeatureSwitchHelper.getInstance().getBoolean("switch")) {
            ApiUrls.AppUrls.switchReportUrl()
        } else {
            ApiUrls.AppUrls.reportUrl()
        }

        HttpRequest.postEncryptJson(url)
            .add("dUserId", userId)
            .add("content", content)
            .add("reportTypeId", type)
            .asClass(BaseEntity::class.java)
            .let { HttpLifecycle.bind(it, this) }
            .subscribe({ baseEntity ->
                when (baseEntity.code) {
                    "200" -> {
                        ToastUtil.show(this, "举报成功")
                        finish()
                    }

                    else -> {

                    }
                }
            }, {
                ToastUtil.show(this, getString(R.string.request_error))
            })
    }
}
