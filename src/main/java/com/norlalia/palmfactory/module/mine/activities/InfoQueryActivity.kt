/*
 * Shows a web page in a WebView, taking the URL from the launching intent's "path" extra, and
 * restyles the native top bar and status bar each time a page finishes, based on the page title.
 * initData clears all cookies when the saved "username" no longer matches the current user's
 * phone, then loads the URL, or shows an empty view with a retry button when offline. The WebView
 * is paused, resumed and destroyed along with the activity. Back presses walk the page history
 * first. A JavaScript bridge named "android" lets the page close the activity.
 */
package com.norlalia.palmfactory.module.mine.activities

import android.annotation.SuppressLint
import android.os.Build
import android.os.Bundle
import android.view.View
import android.webkit.CookieManager
import android.webkit.CookieSyncManager
import android.webkit.JavascriptInterface
import android.webkit.WebChromeClient
import android.webkit.WebResourceError
import android.webkit.WebResourceRequest
import android.webkit.WebSettings
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView

import com.blankj.utilcode.util.NetworkUtils
import com.blankj.utilcode.util.SPUtils
import com.norlalia.palmfactory.R
import com.norlalia.palmfactory.data.UserManager
import com.norlalia.palmfactory.module.base.activities.BaseActivity
import com.qmuiteam.qmui.util.QMUIStatusBarHelper
import com.qmuiteam.qmui.widget.QMUITopBar

/**
 * 查询模块
 */
class InfoQueryActivity : BaseActivity() {

    /**
     * Set by onReceivedError and reset to false at the end of every onPageFinished.
     */
    private var isError = false

    override fun layoutId(): Int {
        return R.layout.activity_info_query
    }

    @SuppressLint("SetJavaScriptEnabled")
    override fun initView() {
        //设置全透明状态栏
        QMUIStatusBarHelper.translucent(this)
        // The reference is kept because onPageFinished swaps this button's icon to suit each
        // page's colours.
        val leftBackImg = findViewById<QMUITopBar>(R.id.topBar).addLeftBackImageButton()
        leftBackImg.setOnClickListener {
            // Goes through the onBackPressed override, so the button steps back through WebView
            // history before it leaves the activity.
            onBackPressed()
        }

        val mWebViewClient = object : WebViewClient() {
            override fun onPageFinished(webView: WebView?, url: String?) {
                super.onPageFinished(webView, url)
                // A page with no title or an empty one leaves the bar as the previous page styled
                // it.
                if (webView != null && webView.title != null && webView.title.isNotEmpty()) {
                    //设置标题
                    val tvMid = findViewById<QMUITopBar>(R.id.topBar).setTitle(webView.title)
                    // The title picks the style. "最近搜索" and "查询列表" hide the native bar and divider
                    // so the page shows its own header. "工商查询" gets an accent-coloured bar with
                    // white title, light back icon and dark status bar mode. Any other title gets
                    // a white bar, black title, dark back icon and a visible divider.
                    when (webView.title) {
                        "最近搜索", "查询列表" -> {
                            QMUIStatusBarHelper.setStatusBarLightMode(this@InfoQueryActivity)
                            findViewById<LinearLayout>(R.id.llTopBarContent).background =
                                resources.getDrawable(R.color.color_FFFFFF)
                            findViewById<View>(R.id.divider).visibility = View.GONE
                            findViewById<QMUITopBar>(R.id.topBar).visibility = View.GONE
                        }
                        "工商查询" -> {
                            QMUIStatusBarHelper.setStatusBarDarkMode(this@InfoQueryActivity)
                            findViewById<LinearLayout>(R.id.llTopBarContent).background =
                                resources.getDrawable(R.color.colorAccent)
                            findViewById<View>(R.id.divider).visibility = View.GONE
                            findViewById<QMUITopBar>(R.id.topBar).visibility = View.VISIBLE
                            findViewById<QMUITopBar>(R.id.topBar).background =
                                resources.getDrawable(R.color.colorAccent)
                            tvMid.setTextColor(resources.getColor(R.color.color_FFFFFF))
                            leftBackImg.setImageResource(R.drawable.ic_back_light)
                        }
                        else -> {
                            QMUIStatusBarHelper.setStatusBarLightMode(this@InfoQueryActivity)
                            findViewById<LinearLayout>(R.id.llTopBarContent).background =
                                resources.getDrawable(R.color.color_FFFFFF)
                            findViewById<View>(R.id.divider).visibility = View.VISIBLE
                            findViewById<QMUITopBar>(R.id.topBar).visibility = View.VISIBLE
                            findViewById<QMUITopBar>(R.id.topBar).background =
                                resources.getDrawable(R.color.color_FFFFFF)
                            tvMid.setTextColor(resources.getColor(R.color.color_000000))
                            leftBackImg.setImageResource(R.drawable.ic_back)
                        }
                    }
                }
                isError = false
            }

            override fun onReceivedError(view: WebView?, request: WebResourceRequest?, error: WebResourceError?) {
                super.onReceivedError(view, request, error)
                isError = true
            }

            // Loading each link in this same WebView and returning true keeps navigation inside
            // the activity instead of handing it to an outside browser.
            override fun shouldOverrideUrlLoading(view: WebView, url: String): Boolean {
                view.loadUrl(url)
                return true
            }
        }
        findViewById<WebView>(R.id.webView).webViewClient = mWebViewClient

        val webSettings = findViewById<WebView>(R.id.webView).settings
        webSettings.javaScriptEnabled = true//设置js可用
        webSettings.javaScriptCanOpenWindowsAutomatically = true//js可以操作窗口
        webSettings.allowFileAccess = true
        webSettings.layoutAlgorithm = WebSettings.LayoutAlgorithm.NARROW_COLUMNS//支持内容重新适应屏幕的操作
        webSettings.setSupportZoom(true)//支持缩放
        webSettings.builtInZoomControls = true//支持手势缩放
        webSettings.useWideViewPort = true//支持viewport标签
        webSettings.setSupportMultipleWindows(true)//多窗口
        webSettings.setAppCacheEnabled(true)//可缓存
        webSettings.domStorageEnabled = true//支持local storage
        webSettings.setGeolocationEnabled(true)//可以有地理位置
        // Long.MAX_VALUE removes any practical limit on the app cache size.
        webSettings.setAppCacheMaxSize(java.lang.Long.MAX_VALUE)
        webSettings.pluginState = WebSettings.PluginState.ON_DEMAND//支持插件
        // Pages are fetched from the network rather than served from the cache.
        webSettings.cacheMode = WebSettings.LOAD_NO_CACHE//缓存模式
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // Lets HTTPS pages load some plain HTTP content. The setting only exists from Lollipop
            // onward, so it is guarded by the API check.
            webSettings.mixedContentMode = WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE
        }
        //h5通信
        findViewById<WebView>(R.id.webView).addJavascriptInterface(JsInterface(), "android")

        //设置进度条
        findViewById<WebView>(R.id.webView).webChromeClient = object : WebChromeClient() {
            // The bar stays visible while progress is below 100 and hides at 100. A reload shows
            // it again from its first progress callback. Any exception here is printed and
            // swallowed.
            override fun onProgressChanged(view: WebView, newProgress: Int) {
                try {
                    findViewById<ProgressBar>(R.id.progressBar).progress = newProgress
                    if (newProgress == 100) {
                        findViewById<ProgressBar>(R.id.progressBar).visibility = View.GONE
                    } else {
                        findViewById<ProgressBar>(R.id.progressBar).visibility = View.VISIBLE
                    }
                } catch (e: Exception) {
                    e.printStackTrace()
                }

            }
        }
    }

    inner class JsInterface {
        @JavascriptInterface
        fun startMine() {
            finish()
        }
    }

    override fun initData(savedInstanceState: Bundle?) {
        // When a different user opens this screen, the previous user's cookies are removed. The
        // new phone number is then saved, so later visits by the same user keep their web session.
        val sp_name = SPUtils.getInstance().getString("username", "")
        if (sp_name != UserManager.ins.userInfo.phone) {
            //清除cookie
            CookieSyncManager.createInstance(this)
            CookieManager.getInstance().removeAllCookie()
            CookieSyncManager.getInstance().sync()
            SPUtils.getInstance().put("username", UserManager.ins.userInfo.phone)
        }
        // If the "path" extra is missing, the URL falls back to an empty string.
        val url = intent.extras.getString("path", "")
        if (NetworkUtils.isConnected()) {//网络available
            findViewById<LinearLayout>(R.id.emptyView).visibility = View.GONE
            findViewById<WebView>(R.id.webView).loadUrl(url)
        } else {
            findViewById<LinearLayout>(R.id.emptyView).visibility = View.VISIBLE
            // Retry clears the old title and loads regardless of network state. It then re-checks
            // connectivity, so the empty view stays visible only while still offline.
            findViewById<TextView>(R.id.tvRetry).setOnClickListener {
                findViewById<QMUITopBar>(R.id.topBar).setTitle("")
                findViewById<WebView>(R.id.webView).loadUrl(url)
                findViewById<LinearLayout>(R.id.emptyView).visibility =
                    if (NetworkUtils.isConnected()) View.GONE else View.VISIBLE
            }
        }
    }

    override fun onBackPressed() {
        // Back first pops the WebView's own history and only leaves the activity when there is
        // nothing to go back to.
        if (findViewById<WebView>(R.id.webView).canGoBack()) {
            findViewById<WebView>(R.id.webView).goBack()
        } else {
            super.onBackPressed()
        }
    }

    override fun onPause() {
        findViewById<WebView>(R.id.webView).onPause()
        // pauseTimers pauses JavaScript timers for every WebView in the process, so onResume must
        // call resumeTimers to restart them.
        findViewById<WebView>(R.id.webView).pauseTimers()
        super.onPause()
    }

    override fun onResume() {
        findViewById<WebView>(R.id.webView).onResume()
        findViewById<WebView>(R.id.webView).resumeTimers()
        super.onResume()
    }

    override fun onDestroy() {
        // Loading is stopped and the WebView destroyed before super.onDestroy, because the view
        // cannot be used after destroy().
        findViewById<WebView>(R.id.webView).stopLoading()
        findViewById<WebView>(R.id.webView).destroy()
        super.onDestroy()
    }
}
