package com.veltedex.yiqudao.view.splash

import com.alibaba.android.arouter.facade.annotation.Route
import com.veltedex.yiqudao.R
import com.veltedex.yiqudao.base.activity.BaseActivity
import unnamed.Router
import unnamed.UserManager

/**
 * The launcher: opens the main screen for a signed-in user (a stored token), else the sign-in page.
 */
@Route(path = "/home/splash")
class SplashActivity : BaseActivity() {

    override fun getLayoutId(): Int = R.layout.activity_splash

    override fun initView() {}

    override fun initData() {
        // Only an empty token leads to sign-in; any stored token, valid or not, goes to the main
        // screen.
        val path = if (UserManager.instance.token.isEmpty()) "/home/sign_in/telephone" else "/home/main"
        Router.getInstance().build(path).navigation(this)
        // Finished so that Back from the next screen does not return here.
        finish()
    }
}
