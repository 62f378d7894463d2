/*
 * Settings screen with a vertical menu and a logout button. The menu holds two built-in entries,
 * blacklist and account cancellation, followed by server-supplied link entries when the "switch"
 * flag is on. Logout and cancellation each go through a confirmation dialog, then a request shown
 * with a wait dialog. Both end in performLogout, which signs out of RongIM and the call service,
 * clears the session and routes to the splash screen.
 */
package com.veltedex.yiqudao.view.main.mine.settings

import android.view.View
import androidx.appcompat.widget.AppCompatButton
import androidx.appcompat.widget.Toolbar
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.alibaba.android.arouter.facade.annotation.Route
import com.kongzue.dialog.interfaces.OnDialogButtonClickListener
import com.kongzue.dialog.util.BaseDialog
import com.kongzue.dialog.util.DialogSettings
import com.kongzue.dialog.v3.MessageDialog
import com.veltedex.yiqudao.R
import com.veltedex.yiqudao.base.activity.BaseActivity
import com.veltedex.yiqudao.base.adapter.MenuListItemAdapter
import com.veltedex.yiqudao.entity.BaseEntity
import com.veltedex.yiqudao.entity.MenuEntity
import io.rong.imkit.RongIM
import unnamed.ApiUrls
import unnamed.BalanceHelper
import unnamed.CallService
import unnamed.FeatureSwitchHelper
import unnamed.Logger
import unnamed.Router
import unnamed.HttpRequest
import unnamed.ToastUtil
import unnamed.UserManager
import unnamed.HttpLifecycle

@Route(path = "/home/main/system_settings")
class SettingsActivity : BaseActivity() {
    override fun getLayoutId() = R.layout.activity_settings

    lateinit var menuListItemAdapter: MenuListItemAdapter

    override fun initData() {
        val toolbar = findViewById<Toolbar>(R.id.toolbar_edit_settings)
        toolbar.setNavigationOnClickListener { finish() }

        val logoutButton = findViewById<AppCompatButton>(R.id.button_settings)
        logoutButton.setOnClickListener {
            showLogoutDialog()
        }
    }

    override fun initView() {
        setSupportActionBar(findViewById(R.id.toolbar_edit_settings))
        supportActionBar?.setDisplayShowTitleEnabled(false)

        setupMenu()
    }

    private fun showLogoutDialog() {
        MessageDialog.build(this)
            .setStyle(DialogSettings.STYLE.STYLE_IOS)
            .setTitle(R.string.text_warm_tips)
            .setMessage(R.string.text_make_sure_to_log_out)
            .setOkButton(R.string.text_confirm, object : OnDialogButtonClickListener {
                override fun onClick(baseDialog: BaseDialog, v: View): Boolean {
                    requestLogout()

                    return false
                }
            }).setCancelButton(R.string.text_cancel).show()
    }

    /**
     * Both the success and the error handler hide the wait dialog first, so it does not stay up
     * after the request ends.
     */
    private fun requestLogout() {
        showWaitDialog()

        // The local logout runs whether or not the server call succeeds
        HttpRequest.postEncryptJson(ApiUrls.AppUrls.logoutUrl())
            .asClass(BaseEntity::class.java)
            .let { HttpLifecycle.bind(it, this) }
            .subscribe({
                hideWait()

                performLogout()
            }, {
                hideWait()

                performLogout()
            })
    }

    /**
     * Shared end point of logout and of a successful account cancellation. The RongIM sign-out,
     * the call-service sign-out and the session clearing all happen before navigation to the
     * splash route.
     */
    private fun performLogout() {
        RongIM.getInstance().logout()
        CallService.getInstance().logout(null)
        UserManager.instance.clearSession()

        Router.getInstance().build("/home/splash").navigation()
    }

    /**
     * Server items are appended, so they land after the built-in entries at positions 0 and 1 and
     * reach the else branch of the click handler. Codes other than "200" add nothing.
     */
    private fun loadMenu() {
        HttpRequest.postEncryptJson(ApiUrls.AppUrls.settingsMenuUrl())
            .asClass(MenuEntity::class.java)
            .let { HttpLifecycle.bind(it, this) }
            .subscribe({ menuEntity ->
                when (menuEntity.code) {
                    "200" -> {
                        menuListItemAdapter.addData(menuEntity.data.menuList)
                    }
                }
            }, {
                // Errors are ignored; the menu keeps its built-in items
            })
    }

    /**
     * A "200" reply shows a success toast and runs the same local sign-out as logout. Any other
     * code shows the server's msg text, and a failed request shows the network-exception string.
     */
    private fun cancelAccount() {
        showWaitDialog()

        HttpRequest.postEncryptJson(ApiUrls.AppUrls.cancelAccountUrl())
            .asClass(BaseEntity::class.java)
            .let { HttpLifecycle.bind(it, this) }
            .subscribe({ baseEntity ->
                hideWait()

                when (baseEntity.code) {
                    "200" -> {
                        ToastUtil.show(this, "注销成功")

                        performLogout()
                    }

                    else -> {
                        ToastUtil.show(this, baseEntity.msg)
                    }
                }
            }, {
                hideWait()

                ToastUtil.show(this, getString(R.string.text_network_exception))
            })
    }

    private fun setupMenu() {
        menuListItemAdapter = MenuListItemAdapter()
        // The click handler dispatches on position, so these two entries must stay at indices 0
        // and 1; every later index is treated as a link item.
        menuListItemAdapter.addData(0, MenuEntity.DataBean.MenuListBean("黑名单"))
        menuListItemAdapter.addData(1, MenuEntity.DataBean.MenuListBean("账号注销"))

        val settingsRecyclerView = findViewById<RecyclerView>(R.id.recycler_menu)

        settingsRecyclerView.adapter = menuListItemAdapter
        settingsRecyclerView.setHasFixedSize(true)
        settingsRecyclerView.layoutManager = LinearLayoutManager(this, RecyclerView.VERTICAL, false)

        menuListItemAdapter.setOnItemClickListener { adapter, view, position ->
            when (position) {
                0 -> {
                    Router.getInstance().build("/home/main/system_settings/blacklist")
                        .navigation()
                }

                1 -> {
                    showCancelAccountDialog()
                }

                else -> {
                    // Example: with two server items loaded, tapping position 3 logs and opens the
                    // targetUrl of the second server item.
                    Logger.log(menuListItemAdapter.getItem(position).targetUrl)

                    BalanceHelper.openUrl(menuListItemAdapter.getItem(position).targetUrl)
                }
            }
        }

        // With the flag off, only the two built-in entries are shown.
        if (FeatureSwitchHelper.getInstance().getBoolean("switch")) {
            loadMenu()
        }
    }

    /**
     * Account cancellation runs only from this confirmation's OK button.
     */
    private fun showCancelAccountDialog() {
        MessageDialog.build(this)
            .setStyle(DialogSettings.STYLE.STYLE_IOS)
            .setTitle(R.string.text_warm_tips)
            .setMessage(R.string.text_cancel_account_prompt)
            .setOkButton(R.string.text_cancel_account, object : OnDialogButtonClickListener {
                override fun onClick(baseDialog: BaseDialog, v: View): Boolean {
                    cancelAccount()

                    return false
                }
            }).setCancelButton(R.string.text_cancel).show()
    }
}
