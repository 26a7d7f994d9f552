/*
 * Runs the share flow for one business item shown in an activity. start stores the activity, a
 * classify code and a serializable bean, then initBaseData copies that bean's id, type, title,
 * intro, logo and showtype into fields and showShare opens a bottom grid sheet. Picking an item
 * either calls the collection listener or, when showtype is 1, records the share on the server;
 * the returned share ids then build a link passed to the one-key share UI, or fetch HTML for a
 * mail chooser. All state sits in fields of one shared instance, and the activity is held only
 * weakly.
 */
package com.norlalia.palmfactory.utils

import android.content.Intent
import android.graphics.BitmapFactory
import android.net.Uri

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
import com.norlalia.palmfactory.module.example.bean.ExampleDetailBean
import com.norlalia.palmfactory.module.home.bean.CompanyDetailBean
import com.norlalia.palmfactory.module.home.bean.TeamDetailBean
import com.norlalia.palmfactory.module.login.bean.UserInfoBean
import com.norlalia.palmfactory.module.marketing.bean.ArticleDetailBean
import com.norlalia.palmfactory.module.product.bean.ProductDetailResultBean
import com.norlalia.palmfactory.module.program.bean.CatalogDetailBean
import com.norlalia.palmfactory.module.program.bean.MyCollectionBean
import com.norlalia.palmfactory.module.program.bean.MyUploadBean
import com.norlalia.palmfactory.module.program.bean.SolutionCatalogBean
import com.norlalia.palmfactory.module.share.bean.RecordShareBean
import com.norlalia.palmfactory.module.share.bean.ShareHtmlBean
import com.qmuiteam.qmui.widget.dialog.XQMUIBottomSheet

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

import java.io.Serializable
import java.lang.ref.WeakReference

import kotlin.reflect.KProperty

/**
 * The constructor is private, so callers reach the class only through the companion's instance.
 */
class ShareHelper1 private constructor() {

    /**
     * Backed by the Weak delegate, so this field alone does not keep the activity alive; reads
     * return null once it has been collected. Only start assigns it.
     */
    var activity by Weak<BaseActivity>()
        private set
    /**
     * Bean from the caller, cast in initBaseData to the class that matches classify.
     */
    private var obj: Serializable? = null
    /**
     * Parsed from the tapped sheet item's tag and stays -1 until the first pick; it is sent as
     * "type" to both requests and selects the branch in share.
     */
    private var selShareType = -1        //1邮箱 2微信 3朋友圈 4qq 5收藏
    /**
     * Copied from start's type; negative values are rejected before any cast.
     */
    private var classify = -1
    private var businessid = ""          //对应的id
    /**
     * Either fixed per classify branch or, for classify 4 and 5, copied from the bean itself.
     */
    private var businesstype  = -1       //对应的类型
    private var isCollection = true
    private var subject = ""
    private var introduction = ""
    private var logo = ""
    /**
     * Only the value 1 lets a pick be recorded and shared; classify 1, 7 and 8 take it from the
     * bean, so those items can end up blocked.
     */
    private var showtype = 2
    /**
     * Called instead of recording when the picked tag is 5; it stays null until
     * setCollectionListener is called.
     */
    private var collectionListener:CollectionListener? = null

    /**
     * Same as the four-argument start with isCollection set to true.
     */
    fun start(activity: BaseActivity, type: Int, data: Serializable){
        start(activity, type, data, true)
    }

    fun start(activity: BaseActivity, type: Int, data: Serializable, isCollection:Boolean){
        // Catches cast failures from initBaseData: for example, classify 2 with a TeamDetailBean
        // fails the ExampleMapBean cast and shows the failure toast. Sheet clicks run after start
        // returns, so this catch does not cover them.
        try {
            this.activity = activity
            this.classify = type
            this.obj = data
            this.isCollection = isCollection
            if (this.activity == null) return
            // Zero passes this check but matches no branch in initBaseData.
            if (classify < 0){
                ToastUtils.showShort("分享失败")
                return
            }
            initBaseData()
            showShare()
        }catch (e:Exception){
            ToastUtils.showShort("分享失败")
        }
    }

    /**
     * Only introduction and logo are cleared first, so a branch that never sets them leaves them
     * empty. For example, classify 3 sets businesstype 5 and subject from the name, and the empty
     * logo later falls back to the launcher icon.
     */
    private fun initBaseData() {
        introduction = ""
        logo = ""
        when(classify){
            1->{
                businesstype = 1
                businessid = (obj as ProductDetailResultBean.ProductMapBean).pid
                subject = (obj as ProductDetailResultBean.ProductMapBean).productname
                introduction = (obj as ProductDetailResultBean.ProductMapBean).introduction
                logo = (obj as ProductDetailResultBean.ProductMapBean).productlogo
                showtype = (obj as ProductDetailResultBean.ProductMapBean).showtype
            }
            2->{
                businesstype = 2
                businessid = (obj as ExampleDetailBean.ExampleMapBean).eid
                subject = (obj as ExampleDetailBean.ExampleMapBean).title
                introduction = (obj as ExampleDetailBean.ExampleMapBean).introduction
                logo = (obj as ExampleDetailBean.ExampleMapBean).logo
                showtype = 1
            }
            // No introduction or logo is read here, so both stay empty.
            3 ->{
                businesstype = 5
                businessid = (obj as SolutionCatalogBean.CatalogListBean).id
                subject = (obj as SolutionCatalogBean.CatalogListBean).name
                showtype = 1
            }
            // Type, id, name and logo all come from the bean, so the item can be of any business
            // type the server put in it.
            4->{
                businesstype = (obj as CatalogDetailBean).businesstype
                businessid = (obj as CatalogDetailBean).businessid
                subject = (obj as CatalogDetailBean).businessname
                logo = (obj as CatalogDetailBean).businesslogo
                showtype = 1
            }
            5->{
                businesstype = (obj as MyCollectionBean.CollectionListBean).businesstype
                businessid = (obj as MyCollectionBean.CollectionListBean).businessid
                subject = (obj as MyCollectionBean.CollectionListBean).businessname
                logo = (obj as MyCollectionBean.CollectionListBean).businesslogo
                showtype = 1
            }
            6->{
                businesstype = 4
                businessid = (obj as MyUploadBean.UploadListBean).id
                subject = (obj as MyUploadBean.UploadListBean).upname
                logo = (obj as MyUploadBean.UploadListBean).uplogo
                showtype = 1
            }
            // A CatalogBean maps to type 6 here and to type 3 in branch 8; only branch 8 copies a
            // logo.
            7->{
                val tabBean = obj as CatalogBean
                businesstype = 6
                businessid = tabBean.id
                subject = tabBean.name
                showtype = tabBean.showtype
            }
            8->{
                val tabBean = obj as CatalogBean
                businesstype = 3
                businessid = tabBean.id
                subject = tabBean.name
                logo = tabBean.datalogo
                showtype = tabBean.showtype
            }
            9->{
                val tabBean = obj as CompanyDetailBean
                businesstype = 8
                businessid = tabBean.newsid
                subject = tabBean.title
                introduction = tabBean.introduction
                logo = tabBean.logo
                showtype = 1
            }
            10->{
                val tabBean = obj as UserInfoBean
                businesstype = 7
                businessid = tabBean.userid
                subject = tabBean.username
                introduction = tabBean.company
                logo = tabBean.headportrait
                showtype = 1
            }
            11 ->{
                businesstype = 9
                businessid = (obj as TeamDetailBean).teamid
                subject = (obj as TeamDetailBean).title
                introduction = (obj as TeamDetailBean).introduction
                logo = (obj as TeamDetailBean).logo
                showtype = 1
            }
            // Classify 13 and 15 both produce businesstype 11, but from different bean classes.
            13 ->{
                businesstype = 11
                businessid = (obj as TeamDetailBean).teamid
                subject = (obj as TeamDetailBean).title
                introduction = (obj as TeamDetailBean).introduction
                logo = (obj as TeamDetailBean).logo
                showtype = 1
            }
            14 ->{
                businesstype = 12
                businessid = (obj as TeamDetailBean).teamid
                subject = (obj as TeamDetailBean).title
                introduction = (obj as TeamDetailBean).introduction
                logo = (obj as TeamDetailBean).logo
                showtype = 1
            }
            15 ->{
                businesstype = 11
                businessid = (obj as ArticleDetailBean.ArticleInfo).id
                subject = (obj as ArticleDetailBean.ArticleInfo).title
                introduction = (obj as ArticleDetailBean.ArticleInfo).content
                logo = (obj as ArticleDetailBean.ArticleInfo).img
                showtype = 1
            }
        }
    }

    //分享微信、朋友圈
    private fun showShare(title:String, detail:String, url:String?,platform:String, typeName:String){
        // Builds one share for the platform name passed in, with the title, text and link filled
        // from the current fields.
        val oks = OnekeyShare()
        oks.setPlatform(platform)
        oks.disableSSOWhenAuthorize()
        // title标题，印象笔记、邮箱、信息、微信、人人网和QQ空间使用
        oks.setTitle(title)
        // titleUrl是标题的网络链接，仅在人人网和QQ空间使用
        oks.setTitleUrl(url)
        // text是分享文本，所有平台都需要这个字段
        oks.setText(detail)
        // url在微信、微博，Facebook等平台中使用
        oks.setUrl(url)
        // An empty logo, as left by classify 3 and 7, makes the launcher icon the share image;
        // otherwise the image is loaded from the logo URL.
        if (logo.isEmpty()){
            oks.setImageData(BitmapFactory.decodeResource(activity!!.resources,
                    R.mipmap.ic_launcher))
        }else{
            oks.setImageUrl(logo)
        }
        // Cancel and error are silent; only completion shows a toast, posted to the UI thread
        // through the activity and skipped if the activity is gone.
        oks.setCallback(object :PlatformActionListener{
            override fun onCancel(platform: Platform?, i: Int) {

            }

            override fun onError(platform: Platform?, i: Int, throwable: Throwable?) {

            }

            override fun onComplete(platform: Platform?, i: Int, hashMap: HashMap<String, Any>?) {
                activity?.runOnUiThread({
                    ToastUtils.showShort("分享到" + typeName + "成功")
                })
            }
        })

        // 启动分享GUI
        oks.show(activity)
    }

    //发送邮件
    private fun sendEmail(title:String, content:String?, emailUrl:String?, typeName: String){
        // Builds a mailto: send intent and shows it through a chooser.
        val intent = Intent(Intent.ACTION_SENDTO)
        intent.type = "plain/text"
        intent.data = Uri.parse("mailto:")
        intent.putExtra(Intent.EXTRA_EMAIL, emailUrl)
        intent.putExtra(Intent.EXTRA_SUBJECT, title)
        intent.putExtra(Intent.EXTRA_TEXT, content)
        activity?.startActivity(Intent.createChooser(intent, "请选择邮件发送内容"))
        // The success toast appears as soon as the chooser opens; what the mail app then does is
        // not observed.
        ToastUtils.showShort("分享到${typeName}成功")
    }

    //显示 选择分享类型弹窗
    private fun showShare(){
        // The sheet offers two items; their third argument is passed along with the title and
        // icon.
        val dialog = XQMUIBottomSheet.BottomGridSheetBuilder(activity)
                 .addItem(R.drawable.ic_share_wechat, "微信好友", 2, 0)
                 .addItem(R.drawable.ic_share_pengyou, "朋友圈", 3, 0)
                 .setOnSheetItemClickListener { dialog, itemView ->
                     dialog.dismiss()
                     // The tag must parse as an integer; the result decides both the server "type"
                     // value and the branch taken in share.
                     selShareType = itemView.tag.toString().toInt()
                     // Picking 5 records nothing; with no listener set, the tap only closes the
                     // sheet.
                     if (selShareType == 5){
                         collectionListener?.onCollection()
                     }else {
                         //仅正常类型记录并分享，其他类型提示不能分享
                         if (showtype == 1){
                             recordShare()
                         }else{
                             ToastUtils.showShort(R.string.cant_share)
                         }
                     }
                 }
                 .build()
        dialog.show()
    }

    //记录分享数据
    private fun recordShare(){
        // Sends the current fields as the share record, with touser and address left empty. It is
        // bound to the activity's lifecycle, runs on the IO scheduler and delivers results on the
        // main thread, with a loading dialog while it waits.
        Retrofits.api()
                .recordShare(mapOf(
                        Pair("businessid" , businessid),
                        Pair("businesstype", businesstype),
                        Pair("theme", subject),
                        Pair("touser", ""),
                        Pair("address", ""),
                        Pair("type", selShareType)
                ))
                .compose(activity!!.bindToLifecycle())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(object : TokenSubscriber<RecordShareBean>(activity!!.loadingDialog("正在提交")){
                    // An invalid token gets no handling here.
                    override fun onTokenInvalid() {
                    }

                    override fun onSuccess(t: ResultBean<RecordShareBean>?) {
                        // Success needs a non-null result, status 200 and non-null data; anything
                        // else gives the failure toast and stops the share.
                        if (t == null || t.status != 200 || t.data == null){
                            ToastUtils.showShort("提交失败")
                        }else{
                            ToastUtils.showShort("提交成功")
                            share(t.data!!)
                        }
                    }

                    override fun onFailure(e: ApiException) {
                        ToastUtils.showShort("提交失败")
                    }
                })
    }

    //获取分享链接，并显示分享对话框
    private fun share(bean: RecordShareBean){
        // Values are joined without URL encoding: businessid "42", businesstype 1, shareid "s1"
        // and shareuserid "u9" give a query of bid=42&btype=1&shareid=s1&shareuserid=u9.
        var shareUrl = "https://web2.example/api/wxshare/shareType?bid=" +
                businessid + "&btype=" + businesstype +
                "&shareid=" + bean.shareid + "&shareuserid=" + bean.shareuserid
        // The replace is case-sensitive and changes every "http:" in the whole string, including
        // any inside the inserted ids.
        shareUrl = shareUrl.replace("http:", "https:", false)
        // Email ignores shareUrl and makes a second request; values other than 1 to 4 do nothing
        // after the record succeeds.
        when (selShareType) {
            1 -> {  //邮件
                getShareEmailHtml(bean)
            }
            2 -> { //微信好友
                showShare(subject, introduction, shareUrl, Wechat.NAME, "微信")
            }
            3 -> { //朋友圈
                showShare(subject, introduction, shareUrl, WechatMoments.NAME, "朋友圈")
            }
            4 -> {  //QQ
                showShare(subject, introduction, shareUrl, QQ.NAME, "QQ")
            }
        }
    }

    //获取Html代码并 分享邮件
    private fun getShareEmailHtml(bean: RecordShareBean){
        // Requests mail HTML with the ids returned by recordShare plus the current fields; null
        // data is ignored silently and a failure shows the API message.
        Retrofits.api()
                .shareEmailHTML(mapOf(
                        Pair("bid" , businessid),
                        Pair("btype", businesstype),
                        Pair("title", subject),
                        Pair("shareuserid", bean.shareuserid),
                        Pair("shareid", bean.shareid),
                        Pair("type", selShareType)
                ))
                .compose(activity!!.bindToLifecycle())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(object : TokenSubscriber<ShareHtmlBean>(activity!!.loadingDialog()){
                    override fun onTokenInvalid() {

                    }

                    override fun onSuccess(t: ResultBean<ShareHtmlBean>?) {
                        t?.data?.let {
                            sendEmail(subject, it.emailStr, "", "邮箱")
                        }
                    }

                    override fun onFailure(e: ApiException) {
                        ToastUtils.showShort(e.msg)
                    }
                })
    }

    /**
     * The shared instance keeps a strong reference to the listener, which replaces any earlier one
     * and carries over to later shares.
     */
    fun setCollectionListener(listener:CollectionListener){
        collectionListener = listener
    }

    interface CollectionListener{
        fun onCollection()
    }

    /**
     * The initializer runs once when the delegate is created and defaults to null; each set wraps
     * the new value in a fresh WeakReference.
     */
    class Weak<T>(initializer: () -> T? = { null }) {
    
        var weakReference: WeakReference<T?> = WeakReference(initializer.invoke())
    
        operator fun getValue(thisRef: Any?, property: KProperty<*>): T? {
            return this.weakReference.get()
        }
    
        operator fun setValue(thisRef: Any?, property: KProperty<*>, value: T?) {
            weakReference = WeakReference(value)
        }
    }
    
    /**
     * Since one instance serves every caller, a second start before the record request returns
     * changes the id, type and subject that share and getShareEmailHtml then read.
     */
    companion object {
        /**
         * One shared helper; introduction and logo are cleared for each share, other fields keep
         * values from the previous share unless the current classify branch overwrites them.
         */
        val instance: ShareHelper1 = ShareHelper1()
    }

}
