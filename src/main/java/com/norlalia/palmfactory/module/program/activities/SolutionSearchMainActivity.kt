/*
 * Search screen for the two solution lists: the "selIndex" extra picks the title and the search
 * fragment shown in the content area, SolutionSearchFragment for 0 or MySolutionSearchFragment
 * otherwise. The query is not handed to that fragment directly. Pressing the keyboard's search
 * action posts a SolutionSearchEvent with the index and the trimmed text on RxBus.
 */
package com.norlalia.palmfactory.module.program.activities

import android.os.Bundle
import android.view.KeyEvent
import android.view.inputmethod.EditorInfo
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast
import com.norlalia.palmfactory.R
import com.norlalia.palmfactory.module.base.activities.BaseActivity
import com.norlalia.palmfactory.module.program.fragments.MySolutionSearchFragment
import com.norlalia.palmfactory.module.program.fragments.SolutionSearchFragment
import com.norlalia.palmfactory.rxbus.RxBus
import com.norlalia.palmfactory.rxbus.event.SolutionSearchEvent

class SolutionSearchMainActivity : BaseActivity() {

    /**
     * titles has two entries, so selIndex must be 0 or 1 for titles[index] to stay in range.
     */
    private val titles = arrayOf("我的收藏", "我的云盘")

    /**
     * Read inside the editor listener when search is pressed, so each posted event is tagged with
     * the list this screen opened on.
     */
    private var index: Int = 0

    override fun layoutId(): Int {
        return R.layout.activity_solution_search_main
    }

    override fun initView() {
        findViewById<FrameLayout>(R.id.flBack).setOnClickListener {
            onBackPressed()
        }
        initTabBar()
    }

    override fun initData(bundle: Bundle?) {
        index = intent.getIntExtra("selIndex", 0)
        findViewById<TextView>(R.id.tvTitle).text = titles[index]
        val fragment = if (index == 0) SolutionSearchFragment() else MySolutionSearchFragment()
        switchFragment(fragment, R.id.flContent)
    }

    private fun initTabBar() {
        findViewById<FrameLayout>(R.id.flBack).setOnClickListener {
            onBackPressed()
        }
        // Clearing the box posts no event; only the search action does.
        findViewById<ImageView>(R.id.imgDelete).setOnClickListener {
            findViewById<EditText>(R.id.edtSearch).setText("")
        }
        findViewById<EditText>(R.id.edtSearch).setOnEditorActionListener(object : TextView.OnEditorActionListener {
            override fun onEditorAction(v: TextView, actionId: Int, event: KeyEvent?): Boolean {
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    // Blank or whitespace-only input shows a toast and posts nothing; "  pump " is
                    // posted as "pump".
                    if (findViewById<EditText>(R.id.edtSearch).text.toString().trim().isEmpty()) {
                        Toast.makeText(this@SolutionSearchMainActivity, "请输入名称进行搜索", Toast.LENGTH_SHORT).show()
                    } else {
                        RxBus.get().post(SolutionSearchEvent(index, findViewById<EditText>(R.id.edtSearch).text.toString().trim()))
                    }
                    // The search action is consumed whether or not an event was posted; other
                    // actions return false and keep their default handling.
                    return true
                }
                return false
            }

        })
    }

}
