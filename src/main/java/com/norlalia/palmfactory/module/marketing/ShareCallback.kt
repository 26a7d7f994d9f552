/*
 * Receives OnekeyShare results and shows a toast naming the share target, only when the share
 * completes; cancel and error produce no feedback.
 */
package com.norlalia.palmfactory.module.marketing

import cn.sharesdk.framework.Platform
import cn.sharesdk.framework.PlatformActionListener
import com.blankj.utilcode.util.ToastUtils

class ShareCallback(private val typeName: String?) : PlatformActionListener {
    override fun onComplete(platform: Platform?, action: Int, res: HashMap<String, Any>?) {
        ToastUtils.showShort("分享到${typeName}成功")
    }

    override fun onCancel(platform: Platform?, action: Int) {
    }

    override fun onError(platform: Platform?, action: Int, t: Throwable?) {
    }


}
