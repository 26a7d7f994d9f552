/*
 * Shows a user's visitor and share statistics on two pager pages, filtered by a time-type code.
 * initView reads the user id and code from the intent, builds both fragments and links the pager
 * and tab bar in both directions. initData loads the time-type list, which sets the checkbox label
 * and fills the popup menu. Picking a menu entry rewrites the shared code field and refreshes both
 * fragments, and closing the popup unchecks the checkbox.
 */
package com.norlalia.palmfactory.module.statistics.activities

import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.support.v4.app.Fragment
import android.support.v4.app.FragmentManager
import android.support.v4.app.FragmentStatePagerAdapter
import android.support.v4.view.ViewPager
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import android.widget.PopupWindow

import com.flyco.tablayout.listener.OnTabSelectListener
import com.norlalia.palmfactory.R
import com.norlalia.palmfactory.data.http.Retrofits
import com.norlalia.palmfactory.data.http.exception.ApiException
import com.norlalia.palmfactory.data.http.response.bean.ResultBean
import com.norlalia.palmfactory.data.http.subscriber.TokenSubscriber
import com.norlalia.palmfactory.module.base.activities.BaseActivity
import com.norlalia.palmfactory.module.base.adapters.quickadapter.BaseAdapterHelper
import com.norlalia.palmfactory.module.base.adapters.quickadapter.QuickAdapter
import com.norlalia.palmfactory.module.statistics.bean.TimeTypeResultBean
import com.norlalia.palmfactory.module.statistics.fragments.StatisticsShareFragment
import com.norlalia.palmfactory.module.statistics.fragments.StatisticsVisitorFragment
import com.norlalia.palmfactory.widget.recylerview.decoration.SpaceItemDecoration
import com.norlalia.palmfactory.widget.recylerview.manager.FullLinearLayoutManager

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

import kotlinx.android.synthetic.main.activity_statistics_data.*

class StatisticsDataActivity : BaseActivity() {
    private var userId: String = ""
    private lateinit var viewFragment: StatisticsVisitorFragment
    private lateinit var shareFragment: StatisticsShareFragment
    // Holds the selected time type. "week" is only a default: initView replaces it with the intent
    // extra, and each pick in the popup updates it.
    internal var code = "week"
    private val titles = arrayOf("访客", "分享")
    private val fragments = ArrayList<Fragment>()
    // Stays empty until getTimeType succeeds. Each popup reads this list at the moment it opens.
    private var timeTypeList: List<TimeTypeResultBean.TimeTypeBean> = ArrayList()
    override fun initView() {
        flBack.setOnClickListener { onBackPressed() }
        // Both extras must be present. A null from getStringExtra cannot go into these non-null
        // String fields and throws at runtime.
        code = intent.getStringExtra("code")
        userId = intent.getStringExtra("userId")
        // Both fragments start with the intent's user id and code. Later code changes reach them
        // only through refreshFragment.
        viewFragment = StatisticsVisitorFragment.newInstance(userId, code)
        shareFragment = StatisticsShareFragment.newInstance(userId, code)
        fragments.add(viewFragment)
        fragments.add(shareFragment)

        vpContent.adapter = ViewPagerAdapter(supportFragmentManager)
        // With only two pages, a limit of 1 keeps the other page alive. The held fragment
        // instances therefore stay attached while refreshFragment calls them.
        vpContent.offscreenPageLimit = 1
        vpContent.currentItem = 0
        vpContent.addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
            override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {

            }

            // Keeps the tab indicator on the page the user swiped to. onTabSelect below does the
            // reverse.
            override fun onPageSelected(position: Int) {
                tabLayout.currentTab = position
            }

            override fun onPageScrollStateChanged(state: Int) {
            }
        })
        tabLayout.setViewPager(vpContent)
        tabLayout.setOnTabSelectListener(object : OnTabSelectListener {
            override fun onTabSelect(position: Int) {
                vpContent.currentItem = position
            }

            override fun onTabReselect(position: Int) {
            }
        })
        // Only a change to checked opens the popup. The popup's dismiss listener unchecks the box,
        // so that change does nothing here.
        cbTimeType.setOnCheckedChangeListener { _, isChecked ->
            if (isChecked){
                showPopup(cbTimeType)
            }
        }
    }

    override fun layoutId(): Int {
        return R.layout.activity_statistics_data
    }

    override fun initData(bundle: Bundle?) {
        getTimeType()
    }

    private fun getTimeType() {
        Retrofits.api().statisticTimeType
                .compose(bindToLifecycle())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(object : TokenSubscriber<TimeTypeResultBean>() {
                    override fun onSuccess(result: ResultBean<TimeTypeResultBean>?) {
                        // A missing data object leaves the label and the checkbox visibility as
                        // they were.
                        if (result?.data != null) {
                            timeTypeList = result.data!!.list
                            // An empty list hides the checkbox, so the popup can't be opened.
                            cbTimeType.visibility = if (timeTypeList.isNotEmpty()) {
                                View.VISIBLE
                            } else {
                                View.GONE
                            }

                            // The first entry whose code equals the current code gives the label.
                            // For example, with code "week" and an entry whose code is "week", the
                            // checkbox shows that entry's name. If nothing matches, the layout's
                            // text stays.
                            for (item in timeTypeList) {
                                if (code == item.code) {
                                    cbTimeType.text = item.name
                                    break
                                }
                            }
                        }
                    }

                    // Errors and token expiry are ignored, so the checkbox keeps its layout state.
                    override fun onFailure(e: ApiException) {

                    }

                    override fun onTokenInvalid() {

                    }
                })
    }

    // Returns the label, which is the selected time type's name once one has matched or been
    // picked.
    fun getTimeTypeName(): String {
        return cbTimeType.text.toString()
    }

    private fun showPopup(v: View) {
        val context = this
        val contentView = LayoutInflater.from(context).inflate(R.layout.time_type_menu_content, null, false)
        // The content is full screen and focusable. Tapping the content outside the list dismisses
        // the popup, as set below.
        val popupWindow = PopupWindow(contentView,
                FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT, true)
        popupWindow.setBackgroundDrawable(ColorDrawable(0x0000000))
        popupWindow.isOutsideTouchable = true
        popupWindow.isTouchable = true
        popupWindow.animationStyle = R.style.AnimationPreview
        // Runs on every dismissal, by item pick or outside tap, so the checkbox can be checked
        // again to reopen the popup.
        popupWindow.setOnDismissListener {
            cbTimeType.isChecked = false
        }

        contentView.setOnClickListener {
            popupWindow.dismiss()
        }
        val rvTimeType = contentView.findViewById<View>(R.id.rvTimeType) as RecyclerView
        val timeTypeAdapter = object : QuickAdapter<TimeTypeResultBean.TimeTypeBean>(context,
                R.layout.item_time_type, timeTypeList) {
            override fun convert(helper: BaseAdapterHelper, item: TimeTypeResultBean.TimeTypeBean) {
                // Highlights the entry matching the current code. Rows are redrawn from code each
                // time a popup is built.
                if (code == item.code) {
                    helper.getTextView(R.id.tvType).setTextColor(this.context.resources.getColor(R.color.colorAccent))
                } else {
                    helper.getTextView(R.id.tvType).setTextColor(this.context.resources.getColor(R.color.color_626366))
                }
                helper.getTextView(R.id.tvType).text = item.name
                helper.itemView.setOnClickListener {
                    // The code is updated before refreshFragment, so both fragments receive the
                    // new value. A null item code throws here.
                    code = item.code!!
                    cbTimeType.text = item.name
                    refreshFragment()
                    popupWindow.dismiss()
                }
            }
        }
        rvTimeType.apply {
            // Nested scrolling is off and a full-height layout manager is used, so the list lays
            // out all rows.
            isNestedScrollingEnabled = false
            addItemDecoration(SpaceItemDecoration(1))
            layoutManager = FullLinearLayoutManager(context)
            adapter = timeTypeAdapter
        }
        // Anchors the popup under the checkbox, 20 pixels lower.
        popupWindow.showAsDropDown(v, 0, 20)
    }

    // Needs initView to have run, because both fragment fields are lateinit.
    internal fun refreshFragment() {
        viewFragment.refresh(userId, code)
        shareFragment.refresh(userId, code)
    }

    // Returns the stored fragment instances, not new ones. fragments and titles must have the same
    // length, two here, since the titles are looked up by the same position.
    private inner class ViewPagerAdapter(fm: FragmentManager) : FragmentStatePagerAdapter(fm) {

        override fun getCount(): Int {
            return fragments.size
        }

        override fun getPageTitle(position: Int): CharSequence {
            return titles[position]
        }

        override fun getItem(position: Int): Fragment {
            return fragments[position]
        }
    }
}
