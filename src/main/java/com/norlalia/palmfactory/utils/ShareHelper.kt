/*
 * Lets a screen share one piece of content (product, case, catalog, company entry, article and so
 * on) from a bottom grid of WeChat, Moments, Email and QQ, with an optional collect entry. start
 * caches the screen and the bean, initBaseData turns the bean into shared fields according to
 * classify, and showShare opens the sheet. A click either hands off to CollectionListener or
 * records the share on the server. The returned share ids then feed a ShareSDK share or a
 * server-built email. Every step reads the same singleton fields, so a later start overwrites what
 * pending callbacks will read.
 */
package com.norlalia.palmfactory.utils

import android.content.Intent
import android.graphics.BitmapFactory
import android.net.Uri
import android.view.View

import cn.sharesdk.framework.Platform
import cn.sharesdk.framework.PlatformActionListener
import cn.sharesdk.onekeyshare.OnekeyShare
import cn.sharesdk.tencent.qq.QQ
import cn.sharesdk.wechat.friends.Wechat
import cn.sharesdk.wechat.moments.WechatMoments

import com.blankj.utilcode.util.ToastUtils
import com.norlalia.palmfactory.R
import com.norlalia.palmfactory.data.http.Retrofits
import com.norlalia.palmfactory.data.http.exception.ApiException
import com.norlalia.palmfactory.data.http.response.bean.ResultBean
import com.norlalia.palmfactory.data.http.subscriber.TokenSubscriber
import com.norlalia.palmfactory.module.base.activities.BaseActivity
import com.norlalia.palmfactory.module.data.bean.CatalogBean
import com.norlalia.palmfactory.module.example.bean.ExampleDetailBean.ExampleMapBean
import com.norlalia.palmfactory.module.home.bean.CompanyDetailBean
import com.norlalia.palmfactory.module.home.bean.TeamDetailBean
import com.norlalia.palmfactory.module.login.bean.UserInfoBean
import com.norlalia.palmfactory.module.marketing.bean.ArticleDetailBean.ArticleInfo
import com.norlalia.palmfactory.module.product.bean.ProductDetailResultBean.ProductMapBean
import com.norlalia.palmfactory.module.program.bean.CatalogDetailBean
import com.norlalia.palmfactory.module.program.bean.MyCollectionBean.CollectionListBean
import com.norlalia.palmfactory.module.program.bean.MyUploadBean.UploadListBean
import com.norlalia.palmfactory.module.program.bean.SolutionCatalogBean.CatalogListBean
import com.norlalia.palmfactory.module.share.bean.RecordShareBean
import com.norlalia.palmfactory.module.share.bean.ShareHtmlBean
import com.qmuiteam.qmui.widget.dialog.XQMUIBottomSheet

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

import java.io.Serializable
import java.lang.ref.WeakReference
import kotlin.reflect.KProperty

/**
 * One process-wide instance; the private constructor keeps all share state in the fields below,
 * shared across screens.
 */
class ShareHelper private constructor() {
    companion object {
        @get:JvmName("instance")
        val instance = ShareHelper()

        /** The same instance, for the screens that ask for it as getInstance(). */
        fun getInstance() = instance
    }

    /**
     * Set by the caller and kept across starts; only the collect item (code 5) invokes it.
     */
    private var collectionListener: CollectionListener? = null
    /**
     * The sheet code of the clicked item (1 email, 2 WeChat, 3 Moments, 4 QQ, 5 collect); -1 until
     * the first click. It is read later by recordShare, share and getShareEmailHtml.
     */
    private var selShareType = -1
    private var classify = -1
    private var obj: Serializable? = null
    /**
     * Held through the Weak delegate below, so this singleton does not on its own keep the screen
     * from being collected.
     */
    private var activity by Weak<BaseActivity>()
    private var businessid = ""
    private var businesstype = -1
    private var subject = ""
    private var introduction = ""
    private var logo = ""
    /**
     * Sharing goes ahead only when this is 1; the starting value 2 blocks it until a classify
     * branch sets it.
     */
    private var showtype = 2
    private var isCollection = true

    /**
     * Shows the collect item by default.
     */
    fun start(activity: BaseActivity, classify: Int, obj: Serializable) {
        start(activity, classify, obj, true)
    }

    /**
     * Any exception, including a ClassCastException when obj is not the bean type that
     * initBaseData expects for classify, ends in the same failure toast.
     */
    fun start(activity: BaseActivity, classify: Int, obj: Serializable, isCollection: Boolean) {
        try {
            this.activity = activity
            this.classify = classify
            this.obj = obj
            this.isCollection = isCollection
            // Reads back through the weak reference, so a collected activity makes the call return
            // without any message.
            if (this.activity == null) {
                return
            }
            // Negative classify values are refused before any cast is tried.
            if (this.classify < 0) {
                ToastUtils.showShort("分享失败")
                return
            }
            //初始化一些必要的数据
            initBaseData()
            //弹出显示
            showShare()
        } catch (e: Exception) {
            ToastUtils.showShort("分享失败")
        }
    }

    /**
     * Introduction and logo are cleared first, then only the fields named in the matching branch
     * are overwritten. The singleton keeps the rest from the previous start. Unknown values such
     * as 12 or above 15 change nothing else.
     */
    private fun initBaseData() {
        introduction = ""
        logo = ""
        when (classify) {
            // Product is one of three branches (with 7 and 8) that take showtype from the bean, so
            // the server's flag can block sharing here.
            1 -> {//产品中心
                //分享的类型
                businesstype = 1
                //该内容的id
                businessid = (obj as ProductMapBean).pid
                //分享时候的标题
                subject = (obj as ProductMapBean).productname
                //分享的简述介绍
                introduction = (obj as ProductMapBean).introduction
                //显示的图片
                logo = (obj as ProductMapBean).productlogo
                //是否可以分享  1可以
                showtype = (obj as ProductMapBean).showtype
            }
            2 -> {//应用案例
                businesstype = 2
                businessid = (obj as ExampleMapBean).eid
                subject = (obj as ExampleMapBean).title
                introduction = (obj as ExampleMapBean).introduction
                logo = (obj as ExampleMapBean).logo
                showtype = 1
            }
            // No introduction or logo is set, so both stay empty and the thumbnail falls back to
            // the launcher icon. For example, classify 3 yields businesstype 5 and an empty share
            // text.
            3 -> {//解决方案
                businesstype = 5
                businessid = (obj as CatalogListBean).id
                subject = (obj as CatalogListBean).name
                showtype = 1
            }
            // businesstype is copied from the bean instead of being fixed, so the share is
            // recorded under the item's own kind.
            4 -> {//节目资料详情
                businesstype = (obj as CatalogDetailBean).businesstype
                businessid = (obj as CatalogDetailBean).businessid
                subject = (obj as CatalogDetailBean).businessname
                logo = (obj as CatalogDetailBean).businesslogo
                showtype = 1
            }
            5 -> {//我的收藏
                businesstype = (obj as CollectionListBean).businesstype
                businessid = (obj as CollectionListBean).businessid
                subject = (obj as CollectionListBean).businessname
                logo = (obj as CollectionListBean).businesslogo
                showtype = 1
            }
            6 -> {//我的上传
                businesstype = 4
                businessid = (obj as UploadListBean).id
                subject = (obj as UploadListBean).upname
                logo = (obj as UploadListBean).uplogo
                showtype = 1
            }
            // Only id and name are set, so logo stays empty and the launcher icon is used.
            7 -> {//目录资料详情
                businesstype = 6
                businessid = (obj as CatalogBean).id
                subject = (obj as CatalogBean).name
                showtype = (obj as CatalogBean).showtype
            }
            8 -> {//目录资料列表
                businesstype = 3
                businessid = (obj as CatalogBean).id
                subject = (obj as CatalogBean).name
                logo = (obj as CatalogBean).datalogo
                showtype = (obj as CatalogBean).showtype
            }
            9 -> {//公司资料-公司简介
                businesstype = 8
                businessid = (obj as CompanyDetailBean).newsid
                subject = (obj as CompanyDetailBean).title
                introduction = (obj as CompanyDetailBean).introduction
                logo = (obj as CompanyDetailBean).logo
                showtype = 1
            }
            10 -> {//公司资料-人员简介
                businesstype = 7
                businessid = (obj as UserInfoBean).userid
                subject = (obj as UserInfoBean).username
                introduction = (obj as UserInfoBean).company
                logo = (obj as UserInfoBean).headportrait
                showtype = 1
            }
            11 -> {//公司资料-团队
                businesstype = 9
                businessid = (obj as TeamDetailBean).teamid
                subject = (obj as TeamDetailBean).title
                introduction = (obj as TeamDetailBean).introduction
                logo = (obj as TeamDetailBean).logo
                showtype = 1
            }
            // Classify 13 and 14 read a TeamDetailBean like 11 but record businesstype 11 and 12.
            13 -> {//案例列表  type-11
                businesstype = 11
                businessid = (obj as TeamDetailBean).teamid
                subject = (obj as TeamDetailBean).title
                introduction = (obj as TeamDetailBean).introduction
                logo = (obj as TeamDetailBean).logo
                showtype = 1
            }
            14 -> {//案例列表
                businesstype = 12
                businessid = (obj as TeamDetailBean).teamid
                subject = (obj as TeamDetailBean).title
                introduction = (obj as TeamDetailBean).introduction
                logo = (obj as TeamDetailBean).logo
                showtype = 1
            }
            15 -> {//文章详情
                // Uses businesstype 11, the same value as classify 13.
                businesstype = 11
                businessid = (obj as ArticleInfo).id
                subject = (obj as ArticleInfo).title
                introduction = (obj as ArticleInfo).content
                logo = (obj as ArticleInfo).img
                showtype = 1
            }
            else -> {
            }
        }
    }

    //------------------------------第三方-----------------------------       2  3  4
    private fun showShare(title: String, detail: String, url: String, platform: String, typeName: String) {
        // setPlatform names a single platform, so the share goes to that one target chosen in the
        // sheet.
        val share = OnekeyShare()
        share.setPlatform(platform)
        share.disableSSOWhenAuthorize()
        share.setTitle(title)
        share.setTitleUrl(url)
        share.setText(detail)
        share.setUrl(url)
        //设置缩略图
        if (logo.isEmpty()) {
            share.setImageData(BitmapFactory.decodeResource(activity!!.resources, R.mipmap.ic_launcher))
        } else {
            share.setImageUrl(logo)
        }
        //分享回调
        share.callback = object : PlatformActionListener {
            // The toast goes through runOnUiThread so it is shown on the main thread whatever
            // thread the callback arrives on.
            override fun onComplete(platform: Platform, i: Int, hashMap: HashMap<String, Any>) {
                //分享成功的回调
                activity?.runOnUiThread { ToastUtils.showShort("分享到${typeName}成功") }
            }

            override fun onError(platform: Platform, i: Int, throwable: Throwable) {
                //分享错误的回调
            }

            override fun onCancel(platform: Platform, i: Int) {
                //分享取消的回调
            }
        }
        // 启动分享GUI
        share.show(activity)
    }

    //------------------------------第三方-----------------------------     1
    private fun sendEmail(title: String, content: String, emailUrl: String, typeName: String) {
        // ACTION_SENDTO with a mailto: URI limits the chooser to mail apps.
        val email = Intent(Intent.ACTION_SENDTO)
        email.type = "plain/text"
        email.data = Uri.parse("mailto:")
        // Called with an empty string from getShareEmailHtml.
        email.putExtra(Intent.EXTRA_EMAIL, emailUrl)
        email.putExtra(Intent.EXTRA_SUBJECT, title)
        email.putExtra(Intent.EXTRA_TEXT, content)
        activity?.startActivity(Intent.createChooser(email, "请选择邮件发送内容"))
        // The success toast is shown as soon as the chooser starts; the result of the mail app is
        // not awaited.
        ToastUtils.showShort("分享到${typeName}成功")
    }

    /**
     * Email        分享方式   1  -> 记录分享，并返回内容
     * 微信好友        分享方式   2
     * 朋友圈         分享方式   3
     */
    private fun showShare() {
        // The third addItem argument is the code that the click handler compares against 1 to 5.
        val builder = XQMUIBottomSheet.BottomGridSheetBuilder(activity)
        builder.addItem(R.drawable.ic_share_wechat, "微信好友", 2, 0)
        builder.addItem(R.drawable.ic_share_pengyou, "朋友圈", 3, 0)
        builder.addItem(R.drawable.ic_share_email, "Email", 1, 0)
        builder.addItem(R.drawable.ic_share_qq, "QQ", 4, 0)
        // start(activity, classify, obj, false) leaves the collect item out.
        if (isCollection) {
            builder.addItem(R.drawable.ic_share_collect, "收藏", 5, 1)
        }
        builder.setOnSheetItemClickListener(object : XQMUIBottomSheet.BottomGridSheetBuilder.OnSheetItemClickListener {
            override fun onClick(dialog: XQMUIBottomSheet, itemView: View) {
                dialog.dismiss()
                // The view tag is parsed as an Int and matched against the codes passed to addItem
                // above.
                selShareType = itemView.tag.toString().toInt()
                if (selShareType == 5) {
                    collectionListener?.onCollection()//收藏
                } else {
                    // Any code from 1 to 4 first goes through the server record; share() runs only
                    // after a successful reply.
                    if (showtype == 1) {
                        //记录分享信息
                        recordShare()
                    } else {
                        ToastUtils.showShort(R.string.cant_share)
                    }
                }
            }
        }).build().show()
    }

    /**
     * 记录分享信息
     */
    private fun recordShare() {
        // touser and address go out empty, and type carries the chosen channel code.
        // bindToLifecycle ties the request to the activity, and results come back on the main
        // thread.
        Retrofits.api()
                .recordShare(mapOf("businessid" to businessid, "businesstype" to businesstype, "theme" to subject, "touser" to "", "address" to "", "type" to selShareType))
                .compose(activity!!.bindToLifecycle())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(object : TokenSubscriber<RecordShareBean>(activity!!.loadingDialog("正在提交")) {
                    override fun onSuccess(result: ResultBean<RecordShareBean>?) {
                        // A reply counts as success only with status 200 and non-null data;
                        // anything else shows the failure toast.
                        if (result != null && result.status == 200 && result.data != null) {
                            ToastUtils.showShort("提交成功")
                            share(result.data!!)//分享第三方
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

    private fun share(bean: RecordShareBean) {
        // The link carries the business id and type plus the shareid and shareuserid from the
        // record reply. The replace turns any "http:" in the built string into "https:", including
        // one inside an interpolated field.
        val url = ("https://web2.app.example/api/wxshare/shareType?bid=$businessid&btype=$businesstype&shareid=${bean.shareid}&shareuserid=${bean.shareuserid}").replace("http:", "https:")
        // Code 5 never reaches this point, because the click handler routes it to the collection
        // listener.
        when (selShareType) {
            1 -> {//邮箱分享   1
                getShareEmailHtml(bean)//记录分享并且返回样式内容
            }
            2 -> {//微信好友   2
                showShare(subject, introduction, url, Wechat.NAME, "微信")
            }
            3 -> {//微信朋友圈 3
                showShare(subject, introduction, url, WechatMoments.NAME, "朋友圈")
            }
            4 -> {//QQ好友  4
                showShare(subject, introduction, url, QQ.NAME, "QQ")
            }
        }
    }

    /**
     * 获取分享到邮箱的HTML样式
     */
    private fun getShareEmailHtml(bean: RecordShareBean) {
        // A second request sends the recorded share ids and title, and the server returns the mail
        // body as emailStr.
        Retrofits.api()
                .shareEmailHTML(mapOf("bid" to businessid, "btype" to businesstype, "title" to subject, "shareuserid" to bean.shareuserid, "shareid" to bean.shareid, "type" to selShareType))
                .compose(activity!!.bindToLifecycle())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(object : TokenSubscriber<ShareHtmlBean>(activity!!.loadingDialog()) {
                    override fun onSuccess(result: ResultBean<ShareHtmlBean>?) {
                        // With null data nothing is sent and no toast is shown.
                        if (result?.data != null) {
                            sendEmail(subject, result.data!!.emailStr, "", "邮箱")
                        }
                    }

                    override fun onFailure(e: ApiException) {
                        ToastUtils.showShort(e.msg)
                    }

                    override fun onTokenInvalid() {

                    }
                })
    }

    fun setCollectionListener(listener: CollectionListener) {
        this.collectionListener = listener
    }

    interface CollectionListener {
        fun onCollection()
    }

    /**
     * A property delegate that stores its value only in a WeakReference, so reads give null once
     * the referent is collected.
     */
    class Weak<T>(initializer: () -> T?) {
        /**
         * The initializer runs once, at construction.
         */
        var weakReference = WeakReference<T?>(initializer.invoke())

        /**
         * Starts empty, as the activity field does.
         */
        constructor() : this({ null })

        operator fun getValue(thisRef: Any?, property: KProperty<*>) = weakReference.get()

        /**
         * Each assignment replaces the reference object; null clears it.
         */
        operator fun setValue(thisRef: Any?, property: KProperty<*>, value: T?) {
            weakReference = WeakReference<T?>(value)
        }
    }
}
