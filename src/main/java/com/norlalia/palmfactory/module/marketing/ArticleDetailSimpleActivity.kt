/*
 * Shows one knowledge-library article and lets the user share it to WeChat. initView reads the
 * article id and image from the launching intent and wires the share button and WebView. initData
 * fetches the article, and showDetail fills the title, meta line and HTML body. Tapping share
 * opens a popup. Its WeChat item first records the share on the server, and only then opens the
 * OneKeyShare sheet through showShare, because the link it sends needs ids from that server
 * response.
 */
package com.norlalia.palmfactory.module.marketing

import android.graphics.BitmapFactory
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.TextView

import cn.sharesdk.framework.Platform
import cn.sharesdk.framework.PlatformActionListener
import cn.sharesdk.onekeyshare.OnekeyShare
import cn.sharesdk.wechat.friends.Wechat

import com.blankj.utilcode.util.ToastUtils
import com.norlalia.palmfactory.R
import com.norlalia.palmfactory.data.http.Retrofits
import com.norlalia.palmfactory.data.http.exception.ApiException
import com.norlalia.palmfactory.data.http.response.bean.ResultBean
import com.norlalia.palmfactory.data.http.subscriber.TokenSubscriber
import com.norlalia.palmfactory.module.base.activities.BaseActivity
import com.norlalia.palmfactory.module.marketing.bean.KnowledgeDetailBean
import com.norlalia.palmfactory.module.marketing.pop.PopupWindowFactory
import com.norlalia.palmfactory.module.share.bean.RecordShareBean
import com.norlalia.palmfactory.widget.CustomWebView
import com.qmuiteam.qmui.widget.QMUITopBar
import com.qmuiteam.qmui.widget.dialog.QMUITipDialog

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

import kotlinx.android.synthetic.main.activity_acticle_detail_simple.*

class ArticleDetailSimpleActivity : BaseActivity(), View.OnClickListener,
        CustomWebView.CustomWebViewHeightListener {




    // Shared by the detail load. initData creates and shows it, and it is dismissed when the page
    // finishes rendering or on any failure path, so on success it stays up through both the fetch
    // and the HTML render.
    private var loadingDialog: QMUITipDialog? = null

    // Stays null until the detail request succeeds, so the share items check it before calling
    // recordShare, which dereferences it with !!.
    var mDetail: KnowledgeDetailBean? = null

    override fun initView() {
        findViewById<QMUITopBar>(R.id.topBar).run {
            setTitle("文章详情")
            addLeftBackImageButton().setOnClickListener { finish() }
        }
        // A missing extra leaves the value null; a null img makes showShare fall back to the
        // launcher icon.
        articleId = intent.getStringExtra("articleId")
        img = intent.getStringExtra("img")
        tv_share.setOnClickListener(this)
        // Closing the dialog here, rather than in onSuccess, keeps it visible until the loaded
        // HTML has actually been rendered.
        webView.setWebViewClient(object : WebViewClient() {
            override fun onPageFinished(view: WebView?, url: String?) {
                super.onPageFinished(view, url)
                if (loadingDialog != null && loadingDialog!!.isShowing) loadingDialog!!.dismiss()
            }
        })
    }

    override fun initData(bundle: Bundle?) {
        // Every outcome closes this dialog: empty data, API failure, invalid token, or
        // onPageFinished after showDetail loads the body.
        loadingDialog = loadingDialog("加载中...")
        loadingDialog!!.show()
        // bindToLifecycle ties the request to the activity's lifecycle; observing on the main
        // thread lets the callbacks touch views directly.
        Retrofits.api().getKnowledgeLibraryDetail(articleId)
                .compose(bindToLifecycle())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(object : TokenSubscriber<KnowledgeDetailBean>() {
                    override fun onSuccess(result: ResultBean<KnowledgeDetailBean>?) {
                        // A successful response whose data is null is treated the same as a
                        // failure.
                        if (result?.data != null) {
                            showDetail(result.data!!)
                        } else {
                            ToastUtils.showShort("获取详情失败")
                            if (loadingDialog != null && loadingDialog!!.isShowing) loadingDialog!!.dismiss()
                        }

                    }

                    override fun onFailure(e: ApiException) {
                        ToastUtils.showShort("获取详情失败")
                        if (loadingDialog != null && loadingDialog!!.isShowing) loadingDialog!!.dismiss()
                    }

                    override fun onTokenInvalid() {
                        if (loadingDialog != null && loadingDialog!!.isShowing) loadingDialog!!.dismiss()
                    }

                })

    }

    private fun showDetail(detail: KnowledgeDetailBean) {
        tv_title.text = detail.title
        mDetail = detail
        tv_time.text = "${detail.companyname}  ${detail.createtime}"
        webView.setOnMyWebViewHeightListener(this)
        // The body is rendered from a string with a null base URL; the height listener is
        // registered before loading so it covers this content.
        webView.loadDataWithBaseURL(null, detail.content, "text/html", "utf-8", null)


    }

    // Keeps the minimum height reported by CustomWebView; webViewHeight starts at 200 until the
    // first report.
    override fun webViewHeightListener(minHeight: Int) {
        webViewHeight = minHeight
    }

    private var webViewHeight = 200

    override fun onClick(v: View?) {
        when (v?.id) {
            com.emfg.dddsales.R.id.tv_share -> {
                val window = PopupWindowFactory.genSharePopupWindow(this, this)
                val view = findViewById<View>(android.R.id.content)
                // The popup is anchored below the first child of the content root; this activity
                // is passed to the factory so the popup's items can route their clicks back to
                // onClick.
                window.showAsDropDown((view as? ViewGroup)?.getChildAt(0))
            }
            // 2 and 3 are the share type codes sent to the server as "type", matching the doc
            // comment on recordShare.
            R.id.view_wx_friend -> if (mDetail != null) recordShare(2, "微信")
            R.id.view_wx_circle -> if (mDetail != null) recordShare(3, "朋友圈")

        }
    }

    /**
     * 记录分享,
     * 传入  2:微信 3:朋友圈
     */
    private fun recordShare(selShareType: Int, typeName: String?) {
        // businesstype is fixed at 12, the same value used as btype in the share link; touser and
        // address are sent empty.
        Retrofits.api().recordShare(mapOf("businessid" to mDetail!!.id,
                "businesstype" to 12, "theme" to mDetail!!.title, "touser" to "", "address" to "", "type" to selShareType))
                .compose(bindToLifecycle())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(object : TokenSubscriber<RecordShareBean>(loadingDialog("正在提交")) {
                    override fun onSuccess(result: ResultBean<RecordShareBean>?) {
                        // Both status 200 and non-null data are required, because the share link
                        // is built from the shareid and shareuserid in the response.
                        if (result?.status == 200 && result.data != null) {
                            ToastUtils.showShort("提交成功")
                            // The link combines the article id, business type 12 and the two ids
                            // returned by the record call.
                            val shareUrl = "https://web2.example/api/wxshare/shareType?bid=${mDetail!!.id}&btype=12&shareid=${result.data!!.shareid}&shareuserid=${result.data!!.shareuserid}"
                                    .replace("http:", "https:")
                            // Reads the title back from tv_title, which showDetail filled with
                            // detail.title.
                            val title = (findViewById<TextView>(R.id.tv_title)).text.toString()
                            // Reduces the HTML body to a plain-text share summary by removing
                            // entities of 1–10 letters, tags, stray "( / > ) <" characters, one
                            // inline CSS rule, newlines and all spaces; "<p>Hi&nbsp;there</p>"
                            // becomes "Hithere".
                            val content = mDetail!!.content.replace(Regex("\\&[a-zA-Z]{1,10};"), "")
                                    .replace(Regex("<[^>]*>"), "").replace(Regex("[(/>)<]"), "")
                                    .replace("img{max-width:100% !important; width:auto; height:auto;}", "")
                                    .replace("\n", "").replace(" ", "")
                            showShare(title,content, shareUrl, Wechat.NAME,typeName)
                        } else {
                            ToastUtils.showShort("提交失败")
                        }
                    }

                    override fun onFailure(e: ApiException) {
                        ToastUtils.showShort("提交失败")
                    }

                    // An invalid token during recording shows nothing and opens no share sheet.
                    override fun onTokenInvalid() {
                    }
                })
    }


    // Sets up a OneKeyShare for a single platform, using the same url as both the title link and
    // the shared link, and detail as the share text.
    fun showShare(title: String?, detail: String?, url: String, platform: String?,typeName:String?) {
        val oks = OnekeyShare()
        oks.setPlatform(platform)
        //关闭sso授权
        oks.disableSSOWhenAuthorize()


        oks.setTitle(title)
        oks.setTitleUrl(url)
        oks.setText(detail)

        oks.setUrl(url)

        // img comes from the launching intent; without it, the launcher icon is decoded and sent
        // as bitmap data.
        if (img != null)
            oks.setImageUrl(img)
        else
        oks.setImageData(BitmapFactory.decodeResource(this.resources,R.mipmap.ic_launcher))


        oks.setCallback(object : PlatformActionListener {
            override fun onCancel(p0: Platform?, p1: Int) {

            }

            override fun onComplete(p0: Platform?, p1: Int, p2: HashMap<String, Any>?) {
                // The completion callback can arrive off the main thread, so the toast is posted
                // through runOnUiThread; cancel and error stay silent.
                this@ArticleDetailSimpleActivity.runOnUiThread(object : Runnable {
                    override fun run() {
                        ToastUtils.showShort("分享到${typeName}成功")
                    }
                })
            }

            override fun onError(p0: Platform?, p1: Int, p2: Throwable?) {

            }

        })
        // The sheet only opens here, after all fields and the callback are set.
        oks.show(this)
    }


    override fun layoutId(): Int = R.layout.activity_acticle_detail_simple

    private var articleId: String? = null
    private var img: String? = null
}
