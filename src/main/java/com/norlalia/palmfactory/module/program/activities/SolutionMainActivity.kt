/*
 * Opens one of two solution lists chosen by the "selIndex" intent extra, titled from titles at the
 * same index. The index is passed on as "selIndex" when search is tapped, so the search screen
 * opens on the matching list.
 */
package com.norlalia.palmfactory.module.program.activities

import android.content.Intent
import android.os.Bundle
import android.widget.FrameLayout
import android.widget.TextView
import com.norlalia.palmfactory.R
import com.norlalia.palmfactory.module.base.activities.BaseActivity
import com.norlalia.palmfactory.module.program.fragments.MySolutionFragment
import com.norlalia.palmfactory.module.program.fragments.SolutionFragment

class SolutionMainActivity : BaseActivity() {

    private val titles = arrayOf("我的收藏", "我的云盘")

    /**
     * Read when search is tapped, not when the listener is set, so it carries the value loaded in
     * initData.
     */
    private var index: Int = 0

    override fun layoutId(): Int {
        return R.layout.activity_solution_main
    }

    override fun initView() {
        findViewById<FrameLayout>(R.id.flBack).setOnClickListener {
            onBackPressed()
        }
        findViewById<FrameLayout>(R.id.flSearch).setOnClickListener {
            startActivity(Intent(this, SolutionSearchMainActivity::class.java).putExtra("selIndex", index))
        }
    }

    override fun initData(bundle: Bundle?) {
        index = intent.getIntExtra("selIndex", 0)
        findViewById<TextView>(R.id.tvTitle).text = titles[index]
        // Zero picks SolutionFragment; any other value picks MySolutionFragment.
        val fragment = if (index == 0) SolutionFragment() else MySolutionFragment()
        switchFragment(fragment, R.id.flContent)
    }
}
