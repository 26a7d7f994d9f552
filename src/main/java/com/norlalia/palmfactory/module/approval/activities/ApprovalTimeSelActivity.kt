/*
 * Lets the user pick a date and a half-day slot, then returns both to the caller as the activity
 * result. A two-tab header shows the current choices. Tab 0 shows the calendar view and tab 1
 * shows a two-item wheel. A selection on either widget rewrites that tab's title through
 * updateTab. After the calendar's first callback, clicking a day moves to tab 1 so the slot is
 * chosen next. The confirm button puts selCalendarX and selNoon on the launching intent and
 * finishes with RESULT_OK.
 */
package com.norlalia.palmfactory.module.approval.activities

import android.app.Activity
import android.os.Bundle
import android.view.View
import android.widget.TextView

import com.bigkoo.pickerview.adapter.ArrayWheelAdapter
import com.contrarywind.listener.OnItemSelectedListener
import com.contrarywind.view.WheelView
import com.flyco.tablayout.CommonTabLayout
import com.flyco.tablayout.listener.CustomTabEntity
import com.flyco.tablayout.listener.OnTabSelectListener
import com.haibin.calendarview.CalendarView
import com.norlalia.palmfactory.R
import com.norlalia.palmfactory.module.base.activities.BaseActivity
import com.norlalia.palmfactory.module.program.bean.TabEntity
import com.qmuiteam.qmui.util.QMUIStatusBarHelper

import java.text.SimpleDateFormat
import java.util.ArrayList
import java.util.Calendar
import java.util.Locale

class ApprovalTimeSelActivity : BaseActivity() {

    /**
     * Holds exactly two entries: index 0 is the date text and index 1 is the slot text. The tab
     * listener and updateTab both rely on these positions.
     */
    private var titles = ArrayList<String>()
    private val tabEntities = java.util.ArrayList<CustomTabEntity>()
    /**
     * Used only to build the first date title from the current date.
     */
    private var selCalendar = Calendar.getInstance()
    /**
     * Stays null until the calendar reports a selection, so tapping confirm before that returns a
     * null extra.
     */
    private var selCalendarX : com.haibin.calendarview.Calendar? = null
    /**
     * Index into the wheel's list, 0 for the first label and 1 for the second. It defaults to 0 to
     * match the initial tab title.
     */
    private var selNoon = 0
    private val simpleDateFormat = SimpleDateFormat("yyyy年MM月dd日", Locale.getDefault())
    // The first selection callback comes from the calendar's initial state, not from the user
    private var isFirst = true

    override fun layoutId(): Int {
        return R.layout.activity_approval_time_sel
    }

    override fun initData(savedInstanceState: Bundle?) {

    }

    override fun initView() {
        QMUIStatusBarHelper.translucent(this, resources.getColor(R.color.color_000000))
        QMUIStatusBarHelper.setStatusBarDarkMode(this)
        findViewById<View>(R.id.space).setOnClickListener {
            onBackPressed()
        }
        // Seeds the titles in the fixed date-then-slot order that the rest of the class assumes.
        titles.add(simpleDateFormat.format(selCalendar.time))
        titles.add("上午")

        for (i in 0 until titles.size) {
            tabEntities.add(TabEntity(titles[i], 0, 0))
        }
        findViewById<CommonTabLayout>(R.id.tabLayout).setTabData(tabEntities)

        findViewById<CommonTabLayout>(R.id.tabLayout).setOnTabSelectListener(object : OnTabSelectListener{
            override fun onTabSelect(position: Int) {
                // Position 0 shows the calendar and any other position shows the wheel, so only
                // one of the two widgets is visible at a time.
                if (position == 0) {
                    findViewById<CalendarView>(R.id.calendarView).visibility = View.VISIBLE
                    findViewById<WheelView>(R.id.wheelView).visibility = View.GONE
                }else{
                    findViewById<WheelView>(R.id.wheelView).visibility = View.VISIBLE
                    findViewById<CalendarView>(R.id.calendarView).visibility = View.GONE
                }
            }

            override fun onTabReselect(position: Int) {
            }
        })

        findViewById<WheelView>(R.id.wheelView).setCyclic(false)
        val dateArrayList = java.util.ArrayList<String>()
        dateArrayList.add("上午")
        dateArrayList.add("下午")
        findViewById<WheelView>(R.id.wheelView).adapter = ArrayWheelAdapter<String>(dateArrayList)

        findViewById<WheelView>(R.id.wheelView).setOnItemSelectedListener(object : OnItemSelectedListener{
            override fun onItemSelected(index: Int) {
                selNoon = index
                // The wheel has only indices 0 and 1, so any index other than 0 gets the second
                // label.
                updateTab(1, if (index == 0) "上午" else "下午")
            }
        })

        findViewById<CalendarView>(R.id.calendarView).setOnCalendarSelectListener(object : CalendarView.OnCalendarSelectListener {
            override fun onCalendarOutOfRange(calendar: com.haibin.calendarview.Calendar?) {

            }

            override fun onCalendarSelect(calendar: com.haibin.calendarview.Calendar?, isClick: Boolean) {
                selCalendarX = calendar
                if (selCalendarX != null) {
                    // The first callback only records the date and title. Later clicked days also
                    // switch to tab 1 and show the wheel, mirroring onTabSelect's non-zero branch.
                    // Non-click selections update the title without switching tabs.
                    if (isFirst) {
                        isFirst = false
                    }else if (isClick) {
                        findViewById<CommonTabLayout>(R.id.tabLayout).currentTab = 1
                        findViewById<WheelView>(R.id.wheelView).visibility = View.VISIBLE
                        findViewById<CalendarView>(R.id.calendarView).visibility = View.GONE
                    }
                    // Runs on every non-null callback, including the first, so the header also
                    // follows the calendar's initial date.
                    updateTab(0, "${simpleDateFormat.format(calendar!!.timeInMillis)}")
                }
            }

        })

        findViewById<TextView>(R.id.tvDefine).setOnClickListener {
            // The extras are added to the intent that started this activity, and that same intent
            // is returned as the result data.
            setResult(Activity.RESULT_OK, intent.putExtra("selCalendar", selCalendarX).putExtra("selNoon", selNoon))
            finish()
        }

        findViewById<View>(R.id.space).setOnClickListener {
            onBackPressed()
        }
    }

    /**
     * Rebuilds every tab entity from titles instead of editing one, because the layout takes whole
     * tab data. The index must be 0 or 1.
     */
    private fun updateTab(index: Int, title: String) {
        titles[index] = title
        tabEntities.clear()
        for (i in 0 until titles.size) {
            tabEntities.add(TabEntity(titles[i], 0, 0))
        }
        findViewById<CommonTabLayout>(R.id.tabLayout).setTabData(tabEntities)
        findViewById<CommonTabLayout>(R.id.tabLayout).notifyDataSetChanged()
    }
}
