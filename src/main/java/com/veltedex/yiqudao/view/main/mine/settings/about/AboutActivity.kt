/*
 * Shows the about-us screen: initView installs the toolbar as the action bar with its title hidden
 * and puts the app's version name, formatted by a string resource, into the tail text of the
 * update row, while initData makes the toolbar's navigation button close the screen.
 */
package com.veltedex.yiqudao.view.main.mine.settings.about

import androidx.annotation.LayoutRes
import androidx.appcompat.widget.Toolbar
import com.alibaba.android.arouter.facade.annotation.Route
import com.veltedex.yiqudao.BuildConfig
import com.veltedex.yiqudao.R
import com.veltedex.yiqudao.base.activity.BaseActivity
import com.veltedex.yiqudao.base.widget.SystemSettingsListItem

/**
 * 关于我们页面
 */
@Route(path = "/home/main/system_settings/about_us")
class AboutActivity : BaseActivity() {

    @LayoutRes
    override fun getLayoutId() = R.layout.activity_about

    /**
     * 初始化视图
     */
    override fun initView() {
        setSupportActionBar(findViewById<Toolbar>(R.id.toolbar_about_us))
        // The action bar's own title is hidden, so only the views in the layout's toolbar show.
        supportActionBar?.setDisplayShowTitleEnabled(false)
        // 显示当前版本号
        findViewById<SystemSettingsListItem>(R.id.check_update_about).setTailText(getString(R.string.about_version_format, BuildConfig.VERSION_NAME))
    }

    /**
     * 初始化数据
     */
    override fun initData() {
        // Finishing the activity returns to the screen that opened it.
        findViewById<Toolbar>(R.id.toolbar_about_us).setNavigationOnClickListener { finish() }
        findViewById<SystemSettingsListItem>(R.id.check_update_about).setOnClickListener {}
    }

}
