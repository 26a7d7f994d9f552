/*
 * Screen showing the current user's QR code. initView titles the top bar and wires its back button
 * to onBackPressed. initData loads the image at the stored user's cardcode into imgCode with
 * Glide.
 */
package com.norlalia.palmfactory.module.mine.activities

import android.os.Bundle
import android.widget.ImageView
import com.bumptech.glide.Glide
import com.norlalia.palmfactory.R
import com.norlalia.palmfactory.data.UserManager
import com.norlalia.palmfactory.module.base.activities.BaseActivity
import com.qmuiteam.qmui.widget.QMUITopBar

class CodeDetailActivity : BaseActivity() {

    override fun layoutId(): Int {
        return R.layout.activity_code_detail
    }

    override fun initView() {
        findViewById<QMUITopBar>(R.id.topBar).setTitle("二维码")
        findViewById<QMUITopBar>(R.id.topBar).addLeftBackImageButton().setOnClickListener { onBackPressed() }
    }

    override fun initData(bundle: Bundle?) {
        Glide.with(this)
            .load(UserManager.ins.userInfo.cardcode)
            .into(findViewById<ImageView>(R.id.imgCode))
    }
}
