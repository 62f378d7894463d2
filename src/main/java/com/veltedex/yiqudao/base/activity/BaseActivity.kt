/*
 * Runs a fixed setup sequence shared by the app's screens. onCreate registers the activity with
 * Router, sets the subclass layout, marks the window secure and applies the style properties. It
 * then calls initView, initData and attachWaitLayout in that order. Subclasses change the look by
 * overriding the open properties or applyStyle. The wait overlay is handed to GiftNotifier when
 * attached and removed from it in onDestroy.
 */
package com.veltedex.yiqudao.base.activity

import android.os.Bundle
import android.view.LayoutInflater
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.RelativeLayout

import androidx.appcompat.app.AppCompatActivity

import com.kongzue.dialog.v3.TipDialog
import com.veltedex.yiqudao.R

import unnamed.ColorResolver
import unnamed.GiftNotifier
import unnamed.Router
import unnamed.ToastUtil

abstract class BaseActivity : AppCompatActivity() {

    val activityName = this::class.java.simpleName
    abstract fun getLayoutId(): Int
    /**
     * These are color resource ids that applyStyle resolves through ColorResolver, so a subclass
     * override replaces the default.
     */
    open val statusBarColor = R.color.bg_color
    open val fullScreen = true
    open val titleBarColor = R.color.common_title_bar_style_bg_color
    open val immersive = true
    open val swipeBackEnabled = true

    /**
     * This stays null until attachWaitLayout runs at the end of onCreate, so initView and initData
     * still see null here.
     */
    var waitLayout: RelativeLayout? = null

    fun attachWaitLayout() {
        val inflater = LayoutInflater.from(this)
        waitLayout = inflater.inflate(R.layout.include_wait_content_layout, null) as RelativeLayout
        // addContentView runs after setContentView, so the overlay is laid over the subclass
        // layout instead of replacing it.
        this.addContentView(waitLayout, ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT))
        GiftNotifier.getInstance().setLayout(this, waitLayout)
    }

    fun hideWait() {
        TipDialog.dismiss()
    }


    open fun applyStyle() {
        ToastUtil.applyStatusBarColor(this, ColorResolver.getColor(statusBarColor))
        ToastUtil.applyFullScreen(this, fullScreen)

        ToastUtil.applyTitleBarColor(this, ColorResolver.getColor(titleBarColor))
        ToastUtil.applyImmersive(this, immersive)

        ToastUtil.applySwipeBack(this, swipeBackEnabled)
    }

    /**
     * With the default false, the dialog is shown through showNoAutoDismiss and is meant to stay
     * until hideWait calls TipDialog.dismiss(). Passing true uses plain show().
     */
    fun showWaitDialog(show: Boolean = false) {
        if (show) {
            TipDialog.build(this)
                .show()
        } else {
            TipDialog.build(this)
                .showNoAutoDismiss()
        }
    }

    abstract fun initView()
    abstract fun initData()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        TipDialog.build(this)
        Router.getInstance().addActivity(this) // 添加 Activity 到路由器
        Router.getInstance().inject(this)
        // The layout is set before initView, so views from getLayoutId exist when subclasses look
        // them up.
        setContentView(getLayoutId())
        // FLAG_SECURE keeps the window content out of screenshots and off non-secure displays.
        this.window.addFlags(WindowManager.LayoutParams.FLAG_SECURE)
        //套用配置
        applyStyle()

        initView()
        initData()
        attachWaitLayout()
    }

    override fun onDestroy() {
        super.onDestroy()
        // Removal is skipped when waitLayout was never set.
        waitLayout?.let {
            GiftNotifier.getInstance().removeLayout(baseContext, it)
        }
    }
}
