package com.norlalia.palmfactory.module.tbs.activities

import android.os.Bundle
import com.bumptech.glide.Glide
import com.norlalia.palmfactory.R
import com.norlalia.palmfactory.module.base.activities.BaseActivity
import kotlinx.android.synthetic.main.activity_single_picture.*
import java.io.File

/**
 * Shows the local picture named by the "path" extra full screen, zoomable; a tap closes it.
 */
class SinglePictureActivity : BaseActivity() {
    override fun layoutId(): Int {
        return R.layout.activity_single_picture
    }

    override fun initView() {
        imgPicture.setOnClickListener { finish() }
    }

    override fun initData(state: Bundle?) {
        Glide.with(this).load(File(intent.getStringExtra("path"))).into(imgPicture)
    }
}
