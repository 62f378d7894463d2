package com.veltedex.yiqudao.app

import android.app.Application
import android.content.Context
import android.content.Intent
import com.danikula.videocache.HttpProxyCacheServer
import unnamed.Router
import unnamed.UserManager

/**
 * The application: keeps the process-wide context and runs the set-up that nothing else starts.
 */
open class App : Application() {

    override fun onCreate() {
        super.onCreate()
        application = this
        Router.init(this)
    }

    /**
     * Drops the local session and returns to the splash screen, which then opens the sign-in page.
     */
    fun forceLogout() {
        UserManager.getInstance().clearSession()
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
