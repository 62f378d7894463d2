package com.veltedex.yiqudao

import com.blankj.utilcode.util.Utils
import com.veltedex.yiqudao.app.App
import java.io.File

/**
 * The app as Robolectric hosts it. Before the app starts, it does what a device's host would: it
 * hands ARouter the route list that a device finds by scanning the APK's dex files, and points the
 * app's server setting at the server stand-in of the running test class; and it does what utilcode's
 * provider (declared in the merged manifest, left unstarted by Robolectric) does at start.
 */
class TestApp : App() {

    override fun onCreate() {
        val info = packageManager.getPackageInfo(packageName, 0)
        getSharedPreferences("SP_AROUTER_CACHE", MODE_PRIVATE).edit()
            .putStringSet("ROUTER_MAP", routeClasses())
            .putString("LAST_VERSION_NAME", info.versionName)
            .putInt("LAST_VERSION_CODE", info.versionCode)
            .apply()
        AppTest.server?.let {
            getSharedPreferences("app_settings", MODE_PRIVATE).edit().putString("base_url", it.baseUrl()).apply()
        }
        Utils.init(this)
        super.onCreate()
        // ARouter keeps the first test's application in a static field (init runs once): each test has its own.
        Class.forName("com.alibaba.android.arouter.launcher._ARouter").getDeclaredField("mContext").apply { isAccessible = true }.set(null, this)
    }

    private fun routeClasses(): Set<String> {
        val path = "com/alibaba/android/arouter/routes"
        return javaClass.classLoader!!.getResources(path).toList()
            .flatMap { File(it.toURI()).list()!!.toList() }
            .filter { it.endsWith(".class") && !it.contains("$$$") }
            .map { "com.alibaba.android.arouter.routes." + it.removeSuffix(".class") }
            .toSet()
    }
}
