/*
 * Lets the user choose labels from a server list and hands back their names as one comma-joined
 * string. initView calls loadLabels, which keeps only the labels whose sex matches the current
 * user's, shows them in list_add_label, preselects any named in positionSet and refreshes the
 * count text. Both the back press and the toolbar navigation go through collectSelectedNames,
 * which builds selectedNames and then calls returnResult to set RESULT_OK with the "label" extra
 * and finish.
 */
package com.veltedex.yiqudao.view.main.mine.information

import android.app.Activity
import android.content.Intent
import com.alibaba.android.arouter.facade.annotation.Autowired
import com.alibaba.android.arouter.facade.annotation.Route
import com.veltedex.yiqudao.R
import com.veltedex.yiqudao.base.activity.BaseActivity
import com.veltedex.yiqudao.entity.BasicEntity
import kotlin.jvm.JvmField
import kotlinx.android.synthetic.main.activity_add_label.*
import unnamed.ApiUrls
import unnamed.HttpRequest
import unnamed.ToastUtil
import unnamed.UserManager
import unnamed.HttpLifecycle

@Route(path = "/home/main/user/add_label")
class AddLabelActivity : BaseActivity() {

    override fun getLayoutId() = R.layout.activity_add_label


    @JvmField
    @Autowired(name = "position_set")
    var positionSet: String? = ""

    /**
     * Filled once by loadLabels; if that request fails the screen closes without a result.
     */
    private val allLabels = ArrayList<BasicEntity.Data.LabelInfo>()
    /**
     * Written only by collectSelectedNames, right before returnResult reads it.
     */
    private var selectedNames: String = ""
    /**
     * Indexes into the list's labels, matched by name from positionSet. Entries are only ever
     * appended.
     */
    private val selectedIndexes = ArrayList<Int>()

    override fun initData() {
        toolbar_add_label.setNavigationOnClickListener {
            collectSelectedNames()
        }
        list_add_label.setOnLabelSelectChangeListener { _, _, _, _ ->
            updateCountText()
        }
    }

    override fun initView() {
        setSupportActionBar(toolbar_add_label)
        supportActionBar?.setDisplayShowTitleEnabled(false)
        loadLabels()
    }

    /**
     * Back does not call super, so it always ends with RESULT_OK and the current selection, even
     * when that selection is empty.
     */
    override fun onBackPressed() {
        collectSelectedNames()
    }

    private fun collectSelectedNames() {
        val builder = StringBuilder()
        list_add_label.getSelectLabelDatas<BasicEntity.Data.LabelInfo>().forEach {
            builder.append(it.name).append(",")
        }
        // Drops the trailing comma, so "A,B," becomes "A,B". With no selection the string stays
        // empty.
        if (builder.isNotEmpty()) {
            builder.deleteCharAt(builder.length - 1)
        }
        selectedNames = builder.toString()
        returnResult()
    }

    private fun returnResult() {
        val intent = Intent().apply {
            putExtra("label", selectedNames)
        }
        setResult(Activity.RESULT_OK, intent)
        finish()
    }

    private fun updateCountText() {
        val total = allLabels.size
        // Shows the selected count against the filtered total. For example, 2 picked out of 15
        // kept labels gives 2 and 15.
        count_add_label.text =  getString(R.string.labels_choosed_of_size,list_add_label.getSelectLabelDatas<BasicEntity.Data.LabelInfo>().size,total)
    }


    private fun loadLabels() {
        val request: HttpRequest = HttpRequest.postJson(ApiUrls.AppUrls.labelList())
        val objectHttpRequest = request.asClass<BasicEntity>(BasicEntity::class.java)
        HttpLifecycle.bind(objectHttpRequest, this).subscribe({ it ->
            when (it.code) {
                "200" -> {

                    it.data.labelInfo.forEach {
                        // Compares the user's sex string with the label's sex converted by
                        // toString. If there is no user info the comparison is false, so no labels
                        // are kept.
                        if (UserManager.instance.getUserInfo()?.sex == it.sex.toString()) {
                            allLabels.add(it)
                        }
                    }
                    list_add_label.setLabels(allLabels) { label, _, data ->
                        data?.name as CharSequence
                    }
                    // A null positionSet passes this check, but the safe calls skip the split, so
                    // setSelects receives an empty list.
                    if (positionSet != "") {
                        positionSet?.split(",")?.forEach { name ->
                            list_add_label.getLabels<BasicEntity.Data.LabelInfo>().forEach {
                                if (name == it.name) {
                                    // indexOf returns the first matching label. A name repeated in
                                    // positionSet adds the same index again.
                                    selectedIndexes.add(list_add_label.getLabels<BasicEntity.Data.LabelInfo>().indexOf(it))
                                }
                            }
                        }
                        list_add_label.setSelects(selectedIndexes)

                    }
                    updateCountText()
                }
                else -> {
                    //全部错误应对
                    ToastUtil.show(this, it?.msg ?: getString(R.string.request_failed))
                    finish()
                }
            }
        }, {
            // On a transport or parse error the user gets a toast and the screen closes.
            ToastUtil.show(this, getString(R.string.request_error))
            finish()
        })

    }

}
