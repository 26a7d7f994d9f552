/*
 * Shows two approval lists, all and waiting, as pages of a ViewPager under a tab bar, and opens a
 * bottom sheet to start a new reimbursement or leave request. titles, tabEntities and fragments
 * are parallel lists filled in initView, so index i in each refers to the same page. The tab
 * listener moves the pager and the page listener moves the tab, which keeps both on the same index
 * whichever one the user touches.
 */
package com.norlalia.palmfactory.module.approval.activities

import android.os.Bundle
import android.support.v4.app.Fragment
import android.support.v4.app.FragmentManager
import android.support.v4.app.FragmentStatePagerAdapter
import android.support.v4.view.ViewPager
import com.flyco.tablayout.listener.CustomTabEntity
import com.flyco.tablayout.listener.OnTabSelectListener
import com.norlalia.palmfactory.R
import com.norlalia.palmfactory.module.approval.fragment.AllApprovalFragment
import com.norlalia.palmfactory.module.approval.fragment.WaitApprovalFragment
import com.norlalia.palmfactory.module.base.activities.BaseActivity
import com.norlalia.palmfactory.module.program.bean.TabEntity
import com.qmuiteam.qmui.util.QMUIStatusBarHelper
import com.qmuiteam.qmui.widget.dialog.QMUIBottomSheet
import kotlinx.android.synthetic.main.activity_approval_main.*

class ApprovalMainActivity : BaseActivity() {

    // Its length must match fragments. The adapter counts pages from fragments but reads titles by
    // the same index, so an extra fragment would overrun this array.
    private val titles = arrayOf("全部", "待审批")
    private val tabEntities = ArrayList<CustomTabEntity>()
    private val fragments = ArrayList<Fragment>()

    override fun layoutId(): Int {
        return R.layout.activity_approval_main
    }

    override fun initData(bundle: Bundle?) {
    }

    override fun initView() {
        //设置状态栏为深色模式并透明
        QMUIStatusBarHelper.setStatusBarDarkMode(this)
        QMUIStatusBarHelper.translucent(this)
        topBar.setTitle("审批")
        topBar.addLeftBackImageButton().setOnClickListener {
            onBackPressed()
        }

        // Added in this order so that position 0 is AllApprovalFragment and position 1 is
        // WaitApprovalFragment, matching titles.
        fragments.add(AllApprovalFragment())
        fragments.add(WaitApprovalFragment())

        for (i in titles.indices) {
            tabEntities.add(TabEntity(titles[i], 0, 0))
        }

        //创建适配器并设置预加载页数
        vpContent.adapter = ViewPagerAdapter(supportFragmentManager)
        // With only two pages, a limit of 1 keeps the neighbouring page alive, so both fragments
        // stay created.
        vpContent.offscreenPageLimit = 1

        //将Tab选项卡数组填充至Tab栏中
        tabLayout.setTabData(tabEntities)

        //Tab选项卡的切换监听器
        tabLayout.setOnTabSelectListener(object : OnTabSelectListener {
            override fun onTabSelect(position: Int) {
                //选中时跳转，与页面滑动绑定
                vpContent.currentItem = position
            }

            override fun onTabReselect(position: Int) {

            }
        })

        //页面滑动的切换监听器
        vpContent.addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
            override fun onPageSelected(position: Int) {
                //滑动时跳转，与Tab选项卡选中绑定
                tabLayout.currentTab = position
            }

            override fun onPageScrollStateChanged(state: Int) {

            }

            override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {

            }
        })

        //设置默认显示第一个页面
        vpContent.currentItem = 0

        btnLaunch.setOnClickListener {
            showBottomSheetList()
        }

    }

    // Returns the fragment instances held in the activity's list rather than building new ones, so
    // each page keeps the same fragment object.
    private inner class ViewPagerAdapter internal constructor(fm: FragmentManager) : FragmentStatePagerAdapter(fm) {

        override fun getPageTitle(position: Int): CharSequence {
            return titles[position]
        }

        override fun getItem(position: Int): Fragment {
            return fragments[position]
        }

        override fun getCount(): Int {
            return fragments.size
        }
    }

    private fun showBottomSheetList() {
        QMUIBottomSheet.BottomListSheetBuilder(this)
            .addItem("报销")
            .addItem("请假")
            .addItem("取消")
            .setOnSheetItemClickListener { dialog, _, position, _ ->
                dialog.dismiss()
                // Positions follow the addItem order: 0 opens ReimburseActivity, 1 opens
                // LeaveActivity, and 2 (取消) only dismisses the sheet.
                when (position) {
                    0 -> startActivity(ReimburseActivity::class.java)
                    1 -> startActivity(LeaveActivity::class.java)
                }
            }
            .build()
            .show()
    }

}
