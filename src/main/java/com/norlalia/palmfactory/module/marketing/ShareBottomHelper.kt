/*
 * Singleton that runs the share flow. startShare shows a popup below the given view. A tap on
 * either WeChat target posts a share record to the API with a type code. RecordShareSubscriber
 * handles the reply and calls back into showShare, which opens the OnekeyShare dialog. On this
 * path the share dialog appears only after the server has accepted the record.
 */
package com.norlalia.palmfactory.module.marketing

import android.graphics.BitmapFactory
import android.view.View
import cn.sharesdk.onekeyshare.OnekeyShare
import com.norlalia.palmfactory.R
import com.norlalia.palmfactory.data.http.Retrofits
import com.norlalia.palmfactory.module.base.activities.BaseActivity
import com.norlalia.palmfactory.module.marketing.pop.PopupWindowFactory
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

class ShareBottomHelper private constructor() {

    companion object {
        /**
         * Created eagerly; the private constructor keeps this as the only instance.
         */
        val instance = ShareBottomHelper()
    }

    fun startShare(
        activity: BaseActivity,
        contentView: View?,
        id: String,
        title: String,
        content: String
    ) {
        PopupWindowFactory.genSharePopupWindow(activity, object : View.OnClickListener {
            override fun onClick(v: View?) {
                // v!! throws if the popup passes a null view, and taps on any other view id do
                // nothing.
                when {
                    // Type code 2 with label 微信 for friends; code 3 with 朋友圈 for the circle below.
                    v!!.id == R.id.view_wx_friend -> recordShare(
                        activity,
                        2, "微信", id, title, content
                    )
                    v.id == R.id.view_wx_circle -> recordShare(activity, 3, "朋友圈", id, title, content)
                }
            }
        }).showAsDropDown(contentView)
    }

    private fun recordShare(
        activity: BaseActivity,
        selShareType: Int,
        typeName: String,
        id: String,
        title: String,
        content: String
    ) {
        // Recipient and address go out as empty strings, and businesstype is fixed at 14.
        Retrofits.api().recordShare(
            mapOf(
                "businessid" to id,
                "businesstype" to 14,
                "theme" to title,
                "touser" to "",
                "address" to "",
                "type" to selShareType
            )
        )
            .compose(activity.bindToLifecycle())
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(
                RecordShareSubscriber(
                    this,
                    id,
                    title,
                    content,
                    typeName,
                    activity,
                    activity.loadingDialog("正在提交")
                )
            )
    }

    internal fun showShare(
        title: String?,
        detail: String?,
        url: String?,
        platform: String?,
        typeName: String?,
        img: String?,
        context: BaseActivity
    ) {
        val share = OnekeyShare()
        //分享的平台
        share.setPlatform(platform)
        //授权时不使用客户端SSO
        share.disableSSOWhenAuthorize()
        //分享的标题
        share.setTitle(title)
        //分享的标题链接
        share.setTitleUrl(url)
        //分享的描述
        share.setText(detail)
        //分享的网络链接
        share.setUrl(url)
        //分享的图片，没有则使用应用图标
        if (img != null) {
            share.setImageUrl(img)
        } else {
            val bmp = BitmapFactory.decodeResource(context.resources, R.mipmap.ic_launcher)
            share.setImageData(bmp)
        }
        // The callback gets typeName so its toast can name the chosen target.
        share.setCallback(ShareCallback(typeName))
        share.show(context)
    }
}
