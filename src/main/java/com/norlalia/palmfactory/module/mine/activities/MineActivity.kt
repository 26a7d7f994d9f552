/*
 * Shows the "我的" screen: a top bar with a title and back button, and nothing to load in initData.
 * Closing it, by any route, plays a custom exit animation.
 */
package com.norlalia.palmfactory.module.mine.activities

import android.os.Bundle

import com.norlalia.palmfactory.R
import com.norlalia.palmfactory.module.base.activities.BaseActivity
import com.qmuiteam.qmui.widget.QMUITopBar

class MineActivity : BaseActivity() {
    override fun layoutId(): Int {
        return R.layout.activity_mine
    }

    override fun initView() {
        findViewById<QMUITopBar>(R.id.topBar).setTitle("我的")
        findViewById<QMUITopBar>(R.id.topBar).addLeftBackImageButton().setOnClickListener {
            onBackPressed()
        }
    }

    override fun finish() {
        super.finish()
        // Runs on every finish, including the back button, so the screen always leaves with the
        // stay/close animation pair.
        overridePendingTransition(R.anim.stay_activity, R.anim.close_activity)
    }

    override fun initData(savedInstanceState: Bundle?) {
    }
}
