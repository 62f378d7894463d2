package com.veltedex.yiqudao.app

import android.app.Application
import android.content.Context
import android.content.Intent
import android.util.Log
import cn.jiguang.verifysdk.api.JVerificationInterface
import com.danikula.videocache.HttpProxyCacheServer
import com.igexin.sdk.PushManager
import com.scwang.smart.refresh.footer.ClassicsFooter
import com.scwang.smart.refresh.header.ClassicsHeader
import com.scwang.smart.refresh.layout.SmartRefreshLayout
import com.veltedex.yiqudao.base.service.PushIntentService
import io.reactivex.rxjava3.plugins.RxJavaPlugins
import io.rong.imkit.RongIM
import unnamed.ChatMessageManager
import unnamed.GiftPreloader
import unnamed.Router
import unnamed.UserManager

/**
 * The application: keeps the process-wide context and runs the set-up that nothing else starts.
 */
open class App : Application() {

    override fun onCreate() {
        super.onCreate()
        // Set before any other set-up so that code it starts can call getContext() and
        // getApplication(). Reading the lateinit field before onCreate throws
        // UninitializedPropertyAccessException.
        application = this
        // SmartRefreshLayout ends a refresh or a load-more through its header and footer.
        SmartRefreshLayout.setDefaultRefreshHeaderCreator { context, _ -> ClassicsHeader(context) }
        SmartRefreshLayout.setDefaultRefreshFooterCreator { context, _ -> ClassicsFooter(context) }
        // Router must be set up before forceLogout or any other navigation calls
        // Router.getInstance().
        Router.init(this)
        // A request whose caller handles no error must not take the app down.
        RxJavaPlugins.setErrorHandler { Log.w("App", "request failed", it) }
        GiftPreloader.instance.loadGiftData()
        RongIM.init(this, "")
        // Runs after RongIM.init, so the custom message types and listeners are registered with an
        // initialised IM client.
        ChatMessageManager.getInstance().registerMessageTypes()
        ChatMessageManager.getInstance().setSendListener()
        ChatMessageManager.getInstance().setConversationClickListener()
        PushManager.getInstance().initialize(this)
        // The push intent service is registered only after PushManager is initialised.
        PushManager.getInstance().registerPushIntentService(this, PushIntentService::class.java)
        JVerificationInterface.init(this)
    }

    /**
     * Drops the local session and returns to the splash screen, which then opens the sign-in page.
     */
    fun forceLogout() {
        // The session is cleared before navigating, so the splash screen finds no session and
        // opens sign-in.
        UserManager.instance.clearSession()
        // No Activity is passed, so the start needs NEW_TASK. CLEAR_TASK drops the old back stack,
        // so Back cannot return to a signed-in screen.
        Router.getInstance()
            .build("/home/splash")
            .withFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK)
            .navigation()
    }

    companion object {
        private lateinit var application: App
        private var proxy: HttpProxyCacheServer? = null

        @JvmStatic
        fun getContext(): Context = application.applicationContext

        @JvmStatic
        fun getApplication(): App = application

        /**
         * One video-cache proxy per process, created on first use.
         */
        @JvmStatic
        fun getProxy(context: Context): HttpProxyCacheServer =
            proxy ?: HttpProxyCacheServer(context.applicationContext).also { proxy = it }
    }
}
