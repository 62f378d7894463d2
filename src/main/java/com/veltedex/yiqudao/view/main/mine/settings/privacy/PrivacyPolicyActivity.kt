/*
 * Hosts a WebView that loads the router-supplied url and lets the page talk back to the app
 * through an object registered as "android". After a page finishes loading on a host and scheme
 * that match url or yzlj, the client passes the user's token and aesKey to the page's getUserInfo.
 * The last Referer header seen on intercepted requests is kept and re-sent when http or https
 * links are loaded in place. Links with other schemes go to an external activity. Long-pressing an
 * image offers to save it.
 */
package com.veltedex.yiqudao.view.main.mine.settings.privacy

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.text.TextUtils
import android.webkit.JavascriptInterface
import android.webkit.WebResourceError
import android.webkit.WebResourceRequest
import android.webkit.WebResourceResponse
import android.webkit.WebView
import android.webkit.WebViewClient
import com.alibaba.android.arouter.facade.annotation.Autowired
import com.alibaba.android.arouter.facade.annotation.Route
import com.kongzue.dialog.v3.MessageDialog
import com.veltedex.yiqudao.R
import com.veltedex.yiqudao.app.App
import com.veltedex.yiqudao.base.activity.BaseActivity
import kotlin.jvm.JvmField
import unnamed.ImageSaver
import unnamed.Logger
import unnamed.UserManager

@Route(path = "/home/main/system_settings/privacy_policy")
class PrivacyPolicyActivity : BaseActivity() {
    @JvmField
    @field:Autowired(name = "url")
    var url: String = ""

    override fun getLayoutId() = R.layout.activity_privacy_policy

    override fun initData() {
        initWebView()
    }

    override fun initView() {

    }

    /**
     * Settings, bridge and client are set before loadUrl, so the first page already runs with
     * JavaScript and the bridge.
     */
    fun initWebView() {
        findViewById<WebView>(R.id.web_view).settings.apply {
            javaScriptEnabled = true
            useWideViewPort = true
            loadWithOverviewMode = true
            javaScriptCanOpenWindowsAutomatically = true
            domStorageEnabled = true
        }
        findViewById<WebView>(R.id.web_view).addJavascriptInterface(JsBridge(this), "android")
        findViewById<WebView>(R.id.web_view).webViewClient = webViewClient
        findViewById<WebView>(R.id.web_view).loadUrl(url)
        Logger.log(url)

        //长按webview页面中图片提示是否保存到本地
        findViewById<WebView>(R.id.web_view).setOnLongClickListener {
            val hitResult = findViewById<WebView>(R.id.web_view)?.hitTestResult
            if (hitResult != null) {
                // Only image hits consume the long press by returning true. Any other hit returns
                // false so the WebView handles it normally. For these hit types, extra holds the
                // image URL.
                if (hitResult.type == WebView.HitTestResult.IMAGE_TYPE || hitResult.type == WebView.HitTestResult.SRC_IMAGE_ANCHOR_TYPE) {
                    MessageDialog.build(this)
                        .setTitle("提示")
                        .setMessage("保存图片到本地")
                        .setOkButton("确定") { _, _ ->
                            hitResult.extra?.let {
                                ImageSaver.saveImage(applicationContext, it)
                            }
                            false
                        }
                        .setCancelButton("取消")
                        .show()
                    return@setOnLongClickListener true
                }
            }
            return@setOnLongClickListener false
        }
    }

    // Written on the web view's request thread and read on the main thread.
    @Volatile
    var referer = ""

    private fun isAppPage(pageUrl: String): Boolean {
        val page = Uri.parse(pageUrl)
        val host = page.host ?: return false
        return listOf(url, UserManager.instance.getExternalEntity().yzlj.toString()).any { known ->
            val base = Uri.parse(known)
            host.equals(base.host, ignoreCase = true) && page.scheme.equals(base.scheme, ignoreCase = true)
        }
    }

    val webViewClient: WebViewClient = object : WebViewClient() {
        override fun onPageFinished(view: WebView, url: String) {
            super.onPageFinished(view, url)
            // Pages on hosts that don't match are not given the token or key.
            if (!isAppPage(url)) {
                return
            }
            view.evaluateJavascript(
                "javascript:getUserInfo('${UserManager.instance.token}','${UserManager.instance.getUserData()?.aesKey}')",
                NoOpValueCallback
            )
        }

        override fun onReceivedError(
            view: WebView?,
            request: WebResourceRequest?,
            e: WebResourceError?
        ) {
            super.onReceivedError(view, request, e)
            Logger.log("错误！");
        }

        // WebView calls this off the main thread, which is why referer is volatile. The most
        // recent request that carries a Referer overwrites it.
        override fun shouldInterceptRequest(
            view: WebView?,
            request: WebResourceRequest?
        ): WebResourceResponse? {
            if (request!=null && request.requestHeaders!=null){
                if(request.requestHeaders.containsKey("Referer")){
                    referer = request.requestHeaders["Referer"].toString()
                }
            }
            return super.shouldInterceptRequest(view, request)
        }

        override fun shouldOverrideUrlLoading(view: WebView, url: String): Boolean {
            // Both branches return true, so the WebView never follows a link by itself. An http or
            // https link is reloaded here with the saved Referer when one exists, and with no
            // extra headers otherwise.
            if (url.startsWith("http://")
                || url.startsWith("https://")) {
                val headers: MutableMap<String, String> = HashMap()
                if(!TextUtils.isEmpty(referer)) {
                    headers["Referer"] = referer
                }
                view.loadUrl(url, headers)
            } else {
                // If no activity accepts the intent, startActivity throws. The exception is only
                // printed, and the view stays where it was instead of moving to yzlj.
                try {
                    val intent = Intent(Intent.ACTION_VIEW, Uri.parse(url))
                    startActivity(intent)
                    view.loadUrl(UserManager.instance.getExternalEntity().yzlj)
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }
            return true
        }
    }

    /**
     * WebView calls these methods on a background thread, not the main thread, when a page calls
     * android.finishJs() or android.invalidToken().
     */
    class JsBridge(activityContext: Activity) {
        @JvmField
        var activity: Activity? = activityContext

        @JavascriptInterface
        fun finishJs() {
            activity?.finish()
        }

        @JavascriptInterface
        fun invalidToken() {
            App().forceLogout()
        }
    }

}
