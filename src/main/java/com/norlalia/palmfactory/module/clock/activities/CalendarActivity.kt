/*
 * Shows a month calendar scrolled to the date the caller passes as "selCalendar", blocks picking
 * any day later than the current moment, and hands the picked day back. initData scrolls the view,
 * registers this activity as the intercept listener, then adds a select listener. That listener
 * skips its first callback and, on any later one, sets RESULT_OK with the selection under
 * "calendar" and closes. A month-change listener keeps the header text in step with the visible
 * month.
 */
package com.norlalia.palmfactory.module.clock.activities

import android.os.Bundle
import android.view.View
import com.haibin.calendarview.Calendar
import com.haibin.calendarview.CalendarView
import com.norlalia.palmfactory.R
import com.norlalia.palmfactory.module.base.activities.BaseActivity
import kotlinx.android.synthetic.main.activity_calendar.*

class CalendarActivity : BaseActivity(), CalendarView.OnCalendarInterceptListener {
    override fun onCalendarInterceptClick(calendar: Calendar?, isClick: Boolean) {
    }

    // Dates later than now cannot be selected
    override fun onCalendarIntercept(calendar: Calendar?): Boolean {
        if (calendar == null) return false
        // Returning true marks the day as intercepted: a day whose timestamp is after this
        // instant, such as tomorrow, gives true, while past days give false.
        return calendar.timeInMillis > java.util.Calendar.getInstance().timeInMillis
    }

    override fun initView() {
        topBar.addLeftBackImageButton()
                .setOnClickListener(object : View.OnClickListener {
                    override fun onClick(v: View?) {
                        onBackPressed()
                    }
                })
        topBar.setTitle("日历")
    }

    // Shared with the select listener below: it starts true and is cleared by the first selection
    // callback.
    private var isFirst = true
    override fun initData(savedInstanceState: Bundle?) {

        // The caller must put a com.haibin Calendar under "selCalendar"; its year, month and day
        // drive the initial scroll.
        val calendar = intent.getSerializableExtra("selCalendar") as Calendar

        //年月日，滚动到指定的年月日
        calendarView.scrollToCalendar(calendar.year, calendar.month, calendar.day)

        calendarView.setOnCalendarInterceptListener(this)

        calendarView.setOnCalendarSelectListener(object : CalendarView.OnCalendarSelectListener {
            override fun onCalendarOutOfRange(calendar: com.haibin.calendarview.Calendar) {
            }

            override fun onCalendarSelect(calendar: com.haibin.calendarview.Calendar, isClick: Boolean) {
                // The first callback comes from the initial scroll, not from the user
                if (isFirst) {
                    isFirst = false
                } else {
                    // The chosen day is added to the launching intent itself, which is then
                    // returned as the result.
                    setResult(RESULT_OK, intent.putExtra("calendar", calendarView.selectedCalendar))
                    onBackPressed()
                }
            }
        })

        calendarView.setOnMonthChangeListener { year, month ->
            tvDate.text = "${year}年${month}月"
        }
    }

    override fun layoutId() = R.layout.activity_calendar


}
