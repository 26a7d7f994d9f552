/*
 * Shows a version screen: a top bar with a title and a back button that calls onBackPressed, and
 * two text views that both show the same version string.
 */
package com.norlalia.palmfactory.module.setting.activities

import android.os.Bundle
import com.norlalia.palmfactory.R
import com.norlalia.palmfactory.module.base.activities.BaseActivity
import kotlinx.android.synthetic.main.activity_version_info.*

class VersionInfoActivity : BaseActivity() {
    override fun initView() {
        topBar.setTitle("版本信息")
        topBar.addLeftBackImageButton().setOnClickListener { onBackPressed() }
    }

    override fun initData(savedInstanceState: Bundle?) {
        // The version is a literal here and is not read from package info, so "1.6.1" becomes
        // "V1.6.1" in both views.
        val versionTxt = String.format("V%s", "1.6.1")
        tvVersion.text = versionTxt
        tvVersionName.text = versionTxt
    }

    override fun layoutId(): Int {
        return R.layout.activity_version_info
    }
}
