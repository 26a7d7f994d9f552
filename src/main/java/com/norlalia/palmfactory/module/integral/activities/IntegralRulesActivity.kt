/*
 * Shows the points rules page in a WebView, with the loading view covering it until the page
 * reports full progress. initView configures the WebView, attaches the progress client and loads
 * the rules page with the user's token appended as a query parameter. initData does nothing.
 * showIntegral pushes the user's point balance into the page by calling its showUserPoint script
 * function.
 */
package com.norlalia.palmfactory.module.integral.activities

import android.os.Build
import android.os.Bundle
import android.webkit.WebChromeClient
import android.webkit.WebView

import com.norlalia.palmfactory.R
import com.norlalia.palmfactory.data.UserManager
import com.norlalia.palmfactory.module.base.activities.BaseActivity
import kotlinx.android.synthetic.main.activity_integral_rules.*

class IntegralRulesActivity : BaseActivity() {
    override fun layoutId(): Int {
        return R.layout.activity_integral_rules
    }

    override fun initView() {
        topBar.setTitle("积分规则")
        topBar.addLeftBackImageButton().setOnClickListener {
            onBackPressed()
        }
        val webSettings = webView.settings
        webSettings.useWideViewPort = true
        webSettings.loadWithOverviewMode = true
        // JavaScript is turned on so that the page's own scripts, and the showUserPoint call from
        // showIntegral, can run.
        webSettings.javaScriptEnabled = true
        webSettings.javaScriptCanOpenWindowsAutomatically = true
        webSettings.domStorageEnabled = true
        webView.webChromeClient = object : WebChromeClient() {
            override fun onProgressChanged(view: WebView?, newProgress: Int) {
                if (newProgress == 100) {
                    emptyView.hide()
                }
            }
        }
        emptyView.show(true)
        // The "api/" segment is stripped from the base address before the page path is appended,
        // and the current user's token travels in the query string.
        val url = "https://web2.shop.example/api/".replace("api/", "") + "webview/interule/point_rules.html?token=${UserManager.ins.token}"
        webView.loadUrl(url)
    }

    private fun showIntegral() {
        // On older versions the call runs through a javascript: URL, while evaluateJavascript is
        // used from API 19, where it is available.
        if (Build.VERSION.SDK_INT < 18) {
            webView.loadUrl("javascript:showUserPoint('${UserManager.ins.userInfo.useinte}')")
        } else if (Build.VERSION.SDK_INT >= 19) {
            webView.evaluateJavascript("javascript:showUserPoint('${UserManager.ins.userInfo.useinte}')") {
            }
        }
    }

    override fun initData(savedInstanceState: Bundle?) {
    }
}
