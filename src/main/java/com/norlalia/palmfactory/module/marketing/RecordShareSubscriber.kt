/*
 * Handles the server reply to a share-recording request. A 200 status with data shows a success
 * toast, builds a share link from the business id and the returned share and user ids, and passes
 * it back to ShareBottomHelper.showShare. Any other reply, or an ApiException, shows a failure
 * toast instead. The loading dialog passed in is handed straight to TokenSubscriber.
 */
package com.norlalia.palmfactory.module.marketing

import cn.sharesdk.wechat.friends.Wechat
import com.blankj.utilcode.util.ToastUtils
import com.norlalia.palmfactory.data.http.exception.ApiException
import com.norlalia.palmfactory.data.http.response.bean.ResultBean
import com.norlalia.palmfactory.data.http.subscriber.TokenSubscriber
import com.norlalia.palmfactory.module.base.activities.BaseActivity
import com.norlalia.palmfactory.module.share.bean.RecordShareBean
import com.qmuiteam.qmui.widget.dialog.QMUITipDialog

class RecordShareSubscriber(
    private val helper: ShareBottomHelper,
    private val id: String,
    private val title: String,
    private val content: String,
    private val typeName: String,
    private val activity: BaseActivity,
    dialog: QMUITipDialog
) :
    TokenSubscriber<RecordShareBean>(dialog) {

    override fun onTokenInvalid() {
    }

    override fun onSuccess(result: ResultBean<RecordShareBean>?) {
        // A null result, a non-200 status and null data all take the failure branch.
        if (result != null && (result.status == 200 && result.data != null)) {
            ToastUtils.showShort("提交成功")
            // btype=14 matches the businesstype 14 that recordShare sends.
            var url: String =
                "https://web2.shop.example/api/wxshare/shareType?bid=" + id + "&btype=14&shareid=" + result.data.shareid + "&shareuserid=" + result.data.shareuserid
            url = url.replace("http:", "https:")
            // No image is passed, so showShare uses the launcher icon; typeName only feeds the
            // success toast text.
            helper.showShare(title, content, url, Wechat.NAME, typeName, null, activity)
        } else {
            ToastUtils.showShort("提交失败")
        }
    }

    override fun onFailure(e: ApiException) {
        ToastUtils.showShort("提交失败")
    }
}
