/*
 * Hosts an X5WebView in llContent under a top bar, loading the URL and title from the "path" and
 * "title" extras. Back navigation walks the page history before closing. The lifecycle overrides
 * pause, resume and tear down the web view together with the activity.
 */
package com.norlalia.palmfactory.module.tbs.activities

import android.os.Bundle
import android.widget.RelativeLayout
import com.norlalia.palmfactory.R
import com.norlalia.palmfactory.module.base.activities.BaseActivity
import com.norlalia.palmfactory.module.tbs.view.X5WebView
import kotlinx.android.synthetic.main.activity_tbs_reader.*

class TbsBrowserActivity : BaseActivity() {

    private lateinit var webView: X5WebView


    override fun layoutId(): Int {
        return R.layout.activity_tbs_reader
    }

    override fun initView() {
        // Created in initView, so webView exists before initData and the lifecycle methods use it.
        webView = X5WebView(this, null)

        val params = RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT)
        llContent.addView(webView, params)

        topBar.addLeftBackImageButton().setOnClickListener {
            this@TbsBrowserActivity.onBackPressed()
        }
    }

    override fun initData(state: Bundle?) {
        val title: String = intent.extras.getString("title", "")
        val path: String = intent.extras.getString("path", "")

        topBar.setTitle(title)
        webView.loadUrl(path.toString())

    }

    override fun onBackPressed() {
        // Back steps through the web history first; the activity closes only when there is no
        // history left.
        if (webView.canGoBack()) {
            webView.goBack()
        } else
            super.onBackPressed()
    }

    override fun onPause() {
        webView.onPause()
        webView.pauseTimers()
        super.onPause()
    }

    override fun onResume() {
        webView.onResume()
        webView.resumeTimers()
        super.onResume()
    }

    override fun onDestroy() {
        webView.stopLoading()
        webView.destroy()
        super.onDestroy()
    }


}
