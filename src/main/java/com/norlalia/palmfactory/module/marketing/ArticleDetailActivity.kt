/*
 * Shows one marketing article loaded by id, lets the user attach extra articles, products and
 * cases picked in another screen, and shares the article to WeChat after recording the share on
 * the server. initView wires the views and three list adapters, then initData requests the detail;
 * on success showHeadInfo and showDetail fill the header and load the HTML body into the WebView,
 * whose reported height is kept for the unfold toggle. The share button opens a popup built with
 * this activity as its click listener, and onClick also handles the WeChat friend and moments ids.
 * Those entries run recordShare, which posts the share with every attached item and only on a good
 * reply calls the five-argument showShare to open the share sheet. mDetail is the shared state:
 * the share entries do nothing while it is null.
 */
package com.norlalia.palmfactory.module.marketing

import android.app.Activity
import android.content.Intent
import android.graphics.BitmapFactory
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.ImageView
import android.widget.LinearLayout

import cn.sharesdk.framework.Platform
import cn.sharesdk.framework.PlatformActionListener
import cn.sharesdk.onekeyshare.OnekeyShare
import cn.sharesdk.wechat.friends.Wechat
import cn.sharesdk.wechat.moments.WechatMoments

import com.blankj.utilcode.util.ToastUtils
import com.bumptech.glide.Glide
import com.google.gson.Gson
import com.norlalia.palmfactory.R
import com.norlalia.palmfactory.data.http.Retrofits
import com.norlalia.palmfactory.data.http.exception.ApiException
import com.norlalia.palmfactory.data.http.response.bean.ResultBean
import com.norlalia.palmfactory.data.http.subscriber.TokenSubscriber
import com.norlalia.palmfactory.module.base.activities.BaseActivity
import com.norlalia.palmfactory.module.marketing.bean.ArticleDetailBean
import com.norlalia.palmfactory.module.marketing.bean.ArticleMoreBean
import com.norlalia.palmfactory.module.marketing.pop.PopupWindowFactory
import com.norlalia.palmfactory.module.share.bean.RecordShareBean
import com.norlalia.palmfactory.widget.CustomWebView
import com.qmuiteam.qmui.widget.dialog.QMUITipDialog
import com.warkiz.widget.SizeUtils
import com.zhy.adapter.abslistview.CommonAdapter
import com.zhy.adapter.abslistview.ViewHolder

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

import kotlinx.android.synthetic.main.activity_acticle_detail.*

class ArticleDetailActivity : BaseActivity(), View.OnClickListener,
    CustomWebView.CustomWebViewHeightListener {

    // The three adapters use the same row layout and are each bound to one backing list below, so
    // rows are refreshed by changing that list and then calling notifyDataSetChanged.
    private lateinit var productAdapter: CommonAdapter<ArticleMoreBean>
    private lateinit var artileAdapter: CommonAdapter<ArticleMoreBean>
    private lateinit var caseAdapter: CommonAdapter<ArticleMoreBean>

    // articleId and img come from the launching Intent; getStringExtra yields null for a missing
    // extra, and img is used only as the share image.
    private var articleId: String? = null
    private var img: String? = null
    // Forwarded to AddArticleActivity; initView overwrites this default with the intent extra, so
    // it can end up null.
    private var hotType: String? = "1"
    private var loadingDialog: QMUITipDialog? = null
    // Set in showDetail once the detail request succeeds; recordShare dereferences it with !!,
    // which is why onClick guards the share entries with mDetail?.apply.
    var mDetail: ArticleDetailBean.ArticleInfo? = null
    // Backing lists shared with the adapters; their order (articles, products, cases) fixes the
    // part numbering in recordShare.
    private val articleList = arrayListOf<ArticleMoreBean>()
    private val productList = arrayListOf<ArticleMoreBean>()
    private val caseList = arrayListOf<ArticleMoreBean>()
    // Last height reported by the WebView, used when unfolding; 200 applies until the first report
    // arrives.
    private var webViewHeight: Int = 200

    override fun initView() {
        topBar.setTitle("文章详情")
        topBar.addLeftBackImageButton().setOnClickListener {
            finish()
        }
        articleId = intent.getStringExtra("articleId")
        img = intent.getStringExtra("img")
        hotType = intent.getStringExtra("hotType")
        tv_unfold.setOnClickListener(this)
        tv_share.setOnClickListener(this)
        view_more_article_add.setOnClickListener(this)
        view_more_product_add.setOnClickListener(this)
        view_more_simple_add.setOnClickListener(this)
        artileAdapter =
            object : CommonAdapter<ArticleMoreBean>(this, R.layout.item_more_article, articleList) {
                override fun convert(viewHolder: ViewHolder?, item: ArticleMoreBean?, position: Int) {
                    // The cover and marker views are forced non-null, so the row layout must
                    // contain iv_cover and iv_choose_state; the selection marker is hidden because
                    // these rows only display items.
                    Glide.with(applicationContext).load(item?.img).into(viewHolder?.getView<ImageView>(R.id.iv_cover)!!)
                    viewHolder?.setText(R.id.tv_title, item?.title)
                    viewHolder?.setText(R.id.tv_time, item?.createtime)
                    viewHolder?.getView<View>(R.id.iv_choose_state)!!.visibility = View.GONE
                }
            }
        lv_article.adapter = artileAdapter
        // The placeholder view is shown by the ListView while the list is empty.
        lv_article.emptyView = tv_empty_article_view
        productAdapter =
            object : CommonAdapter<ArticleMoreBean>(this, R.layout.item_more_article, productList) {
                override fun convert(viewHolder: ViewHolder?, item: ArticleMoreBean?, position: Int) {
                    Glide.with(applicationContext).load(item?.img).into(viewHolder?.getView<ImageView>(R.id.iv_cover)!!)
                    viewHolder?.setText(R.id.tv_title, item?.title)
                    viewHolder?.setText(R.id.tv_time, item?.createtime)
                    viewHolder?.getView<View>(R.id.iv_choose_state)!!.visibility = View.GONE
                }
            }
        lv_product.adapter = productAdapter
        lv_product.emptyView = tv_empty_product_view
        caseAdapter =
            object : CommonAdapter<ArticleMoreBean>(this, R.layout.item_more_article, caseList) {
                override fun convert(viewHolder: ViewHolder?, item: ArticleMoreBean?, position: Int) {
                    Glide.with(applicationContext).load(item?.img).into(viewHolder?.getView<ImageView>(R.id.iv_cover)!!)
                    viewHolder?.setText(R.id.tv_title, item?.title)
                    viewHolder?.setText(R.id.tv_time, item?.createtime)
                    viewHolder?.getView<View>(R.id.iv_choose_state)!!.visibility = View.GONE
                }
            }
        lv_case.adapter = caseAdapter
        lv_case.emptyView = tv_empty_case_view
        // The loading dialog opened in initData stays up until the HTML body has rendered, not
        // just until the request returns.
        webView.webViewClient = object : WebViewClient() {
            override fun onPageFinished(view: WebView?, url: String?) {
                super.onPageFinished(view, url)
                loadingDialog?.apply {
                    if (isShowing) dismiss()
                }
            }
        }
    }

    override fun initData(savedInstanceState: Bundle?) {
        // Kept in a field so the page-finished callback and every subscriber branch can close the
        // same dialog.
        loadingDialog = loadingDialog("加载中...")
        loadingDialog!!.show()
        // bindToLifecycle ties the request to this activity's lifecycle; the request runs on the
        // io scheduler and callbacks arrive on the main thread.
        Retrofits.api().getCompanyLibraryDetail(articleId).compose(bindToLifecycle())
            .subscribeOn(
                Schedulers.io()
            )
            .observeOn(
                AndroidSchedulers.mainThread()
            )
            .subscribe(object : TokenSubscriber<ArticleDetailBean>() {
                override fun onSuccess(result: ResultBean<ArticleDetailBean>?) {
                    // The dialog is not dismissed on this path; onPageFinished closes it after the
                    // body loads.
                    if (result?.data != null) {
                        result.data!!.apply {
                            showHeadInfo(userDetail)
                            showDetail(libraryDetail)
                        }
                    } else {
                        ToastUtils.showShort("获取详情失败")
                        loadingDialog?.apply {
                            if (isShowing) dismiss()
                        }
                    }
                }

                override fun onFailure(e: ApiException) {
                    ToastUtils.showShort("获取详情失败")
                    loadingDialog?.apply {
                        if (isShowing) dismiss()
                    }
                }

                // On an invalid token only the dialog is closed, with no toast.
                override fun onTokenInvalid() {
                    loadingDialog?.apply {
                        if (isShowing) dismiss()
                    }
                }
            })
    }

    private fun showHeadInfo(headInfo: ArticleDetailBean.UserHeadInfo) {
        Glide.with(applicationContext).load(headInfo.headportrait).into(iv_head)
        tv_name.text = headInfo.username
        tv_identity.text = headInfo.rolename
        tv_company_name.text = headInfo.companyname
    }

    private fun showDetail(detail: ArticleDetailBean.ArticleInfo) {
        tv_title.text = detail.title
        mDetail = detail
        tv_time.text = "${detail.libraryname}  ${detail.createtime}"
        // The listener is attached before loadDataWithBaseURL so the height of this content is
        // reported.
        webView.setOnMyWebViewHeightListener(this)
        // With a null base URL the HTML is loaded as a UTF-8 string, so relative links inside the
        // content have no base to resolve against.
        webView.loadDataWithBaseURL(null, detail.content, "text/html", "utf-8", null)
    }

    override fun webViewHeightListener(minHeight: Int) {
        // Only stored here; the new value takes effect the next time the body is unfolded.
        webViewHeight = minHeight
    }

    override fun onClick(v: View?) {
        // The values 1, 2 and 3 passed to addMoreArticle are both the attachment type and the
        // request code matched in onActivityResult.
        when (v?.id) {
            R.id.tv_unfold -> {
                unfoldOrFoldWebView(v)
            }
            R.id.tv_share -> {
                showShare()
            }
            R.id.view_more_article_add -> {
                addMoreArticle(1)
            }
            R.id.view_more_product_add -> {
                addMoreArticle(2)
            }
            R.id.view_more_simple_add -> {
                addMoreArticle(3)
            }
            // Share types 2 and 3 are the codes documented in recordShare's request map.
            R.id.view_wx_friend -> {
                mDetail?.apply {
                    recordShare(2, Wechat.NAME, "微信")
                }
            }
            R.id.view_wx_circle -> {
                mDetail?.apply {
                    recordShare(3, WechatMoments.NAME, "朋友圈")
                }
            }
        }
    }

    private fun recordShare(selShareType: Int, platform: String, typeName: String) {
        // Parts are numbered from 1 across all three lists in order; for example two articles, one
        // product and no case give (1, a1, 1), (2, a2, 1), (3, p1, 2), and the list is sent as a
        // JSON string under parList.
        val partList = arrayListOf<PartBean>()
        var partId = 1
        articleList.forEach {
            partList.add(PartBean(partId, it.id, 1))
            partId++
        }
        productList.forEach {
            partList.add(PartBean(partId, it.id, 2))
            partId++
        }
        caseList.forEach {
            partList.add(PartBean(partId, it.id, 3))
            partId++
        }

        // businesstype 11 matches the btype in the share link built on success; isopen is 1 when
        // the company switch is on and 2 otherwise.
        Retrofits.api().recordShare(
            mapOf(
                "businessid" to mDetail!!.id,
                "businesstype" to 11,
                "theme" to mDetail!!.title,//主题
                "touser" to "",//接收人
                "address" to "",//地址
                "type" to selShareType,//分享方式（2：微信 3：朋友圈）
                "isopen" to if (swtich_company_show.isChecked) 1 else 2,//是否在发起人主页展示	1：是 2：否
                "parList" to Gson().toJson(partList)

            )
        ).compose(bindToLifecycle())
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(object : TokenSubscriber<RecordShareBean>(loadingDialog("正在提交")) {
                override fun onSuccess(result: ResultBean<RecordShareBean>?) {
                    // A reply counts as success only with status 200 in the body and a non-null
                    // payload; anything else shows the failure toast.
                    if (result != null && result.status == 200 && result.data != null) {
                        ToastUtils.showShort("提交成功")
                        // The link combines the article id with the shareid and shareuserid
                        // returned by the server, so each share gets its own tracked link.
                        val shareUrl =
                            "https://web2.share.example/api/wxshare/shareType?bid=${mDetail!!.id}&btype=11&shareid=${result.data!!.shareid}&shareuserid=${result.data!!.shareuserid}"
                        val start = mDetail!!.content.indexOf("<p>")
                        val end = mDetail!!.content.indexOf("</p>")
                        // The title is read back from the TextView filled in showDetail.
                        val shareTitle = tv_title.text.toString()
                        // strip HTML entities, tags and leftover markup for the share text
                        val shareContent =
                            mDetail!!.content.replace("&[a-zA-Z]{1,10};".toRegex(), "")
                                .replace("<[^>]*>".toRegex(), "")
                                .replace("[(/>)<]".toRegex(), "")
                                .replace("img{max-width:100% !important; width:auto; height:auto;}", "")
                                .replace("\n", "")
                                .replace(" ", "")

                        // The share sheet opens only after the server recorded the share; the
                        // target platform was chosen by the entry tapped in onClick.
                        showShare(
                            shareTitle, shareContent, shareUrl,
                            platform, typeName
                        )
                    } else {
                        ToastUtils.showShort("提交失败")
                    }
                }

                override fun onFailure(e: ApiException) {
                    ToastUtils.showShort("提交失败")
                }

                override fun onTokenInvalid() {
                }
            })
    }

    private fun unfoldOrFoldWebView(view: View) {
        // The button's tag holds the state: null means folded and "unFold" means unfolded, and
        // each click flips it.
        if (view.tag == null) {
            //展开
            val lp = LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                webViewHeight + 50
            )
            // New LayoutParams replace the old ones, so the 16dp side margins must be set again on
            // each toggle; the unfolded height is the reported height plus 50, e.g. 200 gives 250.
            lp.setMargins(
                SizeUtils.dp2px(applicationContext, 16f), 0,
                SizeUtils.dp2px(applicationContext, 16f), 0
            )
            webView.layoutParams = lp
            (view_mask as View).visibility = View.GONE
            tv_unfold.text = "收起全文"
            view.tag = "unFold"
        } else {
            //收起
            val lp = LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                SizeUtils.dp2px(applicationContext, 100f)
            )
            lp.setMargins(
                SizeUtils.dp2px(applicationContext, 16f), 0,
                SizeUtils.dp2px(applicationContext, 16f), 0
            )
            webView.layoutParams = lp
            // Folding returns to a fixed 100dp height and shows the mask over the cut-off text
            // again.
            view_mask.visibility = View.VISIBLE
            tv_unfold.text = "展开全文"
            view.tag = null
        }
    }

    private fun showShare() {
        PopupWindowFactory.setScreenAlpha(this, 0.5f)
        // Passing this as the listener routes the popup's WeChat entries to onClick; the window is
        // dimmed to half alpha first.
        val popupWindow = PopupWindowFactory.genSharePopupWindow(this, this)
        // The popup is anchored to the first child of the content frame.
        popupWindow.showAsDropDown((findViewById<View>(android.R.id.content) as? ViewGroup)?.getChildAt(0))
    }

    private fun addMoreArticle(type: Int) {
        val intent = Intent(this, AddArticleActivity::class.java)
        intent.putExtra("type", type)
        intent.putExtra("hotType", hotType)
        // type doubles as the request code, so onActivityResult can tell which list the picked
        // items belong to.
        startActivityForResult(intent, type)
    }


    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Cancelled or failed picks leave all lists unchanged.
        if (resultCode == Activity.RESULT_OK) {
            when (requestCode) {
                1 -> {
                    // Assumes the picker returns an ArrayList under "result"; items are appended,
                    // and the label shows the size of the returned batch out of three.
                    val result = data?.getSerializableExtra("result") as ArrayList<ArticleMoreBean>
                    articleList.addAll(result)
                    artileAdapter.notifyDataSetChanged()
                    tv_article_num.text = "(${result.size}/3)"
                }
                2 -> {
                    val result = data?.getSerializableExtra("result") as ArrayList<ArticleMoreBean>
                    productList.addAll(result)
                    productAdapter.notifyDataSetChanged()
                    tv_product_num.text = "(${result.size}/3)"
                }
                3 -> {
                    val result = data?.getSerializableExtra("result") as ArrayList<ArticleMoreBean>
                    caseList.addAll(result)
                    caseAdapter.notifyDataSetChanged()
                    tv_case_num.text = "(${result.size}/3)"
                }
            }
        }
    }

    // Builds a one-platform share with the recorded link as both title link and content link;
    // disableSSOWhenAuthorize turns off the client SSO authorization path.
    fun showShare(title: String, detail: String, url: String, platform: String, typeName: String) {
        val oks = OnekeyShare()
        oks.setPlatform(platform)
        oks.disableSSOWhenAuthorize()
        oks.setTitle(title)
        oks.setTitleUrl(url)
        oks.setText(detail)
        oks.setUrl(url)
        // fall back to the app icon when no cover image was passed
        if (!img.isNullOrEmpty()) {
            oks.setImageUrl(img)
        } else {
            oks.setImageData(BitmapFactory.decodeResource(resources, R.mipmap.ic_launcher))
        }
        // ShareSDK callbacks may arrive off the main thread, hence runOnUiThread for the toast;
        // errors and cancels are ignored silently.
        oks.setCallback(object : PlatformActionListener {
            override fun onComplete(platform: Platform, i: Int, hashMap: HashMap<String, Any>) {
                this@ArticleDetailActivity.runOnUiThread {
                    ToastUtils.showShort("分享到${typeName}成功")
                }
            }

            override fun onError(platform: Platform, i: Int, throwable: Throwable) {
            }

            override fun onCancel(platform: Platform, i: Int) {
            }
        })
        oks.show(this)
    }

    override fun layoutId(): Int {
        // The synthetic view references used throughout this activity come from this layout.
        return R.layout.activity_acticle_detail
    }
}
