/*
 * Shows a month calendar opened at the day passed in the "selCalendar" extra, blocks days later
 * than now, and hands a chosen day back to the caller. Selecting a day runs two steps:
 * refreshTopBar updates the today button, then isFirst decides whether this select only settles
 * the view or returns the library's selectedCalendar as "calendar" with RESULT_OK and closes.
 * Month changes update tvDate and the button through the same refreshTopBar.
 */
package com.norlalia.palmfactory.module.mylog.activities

import android.app.Activity
import android.os.Bundle
import android.view.View
import android.widget.Button
import com.haibin.calendarview.Calendar
import com.haibin.calendarview.CalendarView
import com.norlalia.palmfactory.R
import com.norlalia.palmfactory.module.base.activities.BaseActivity
import kotlinx.android.synthetic.main.activity_calendar.*

class CalendarMyLogActivity : BaseActivity()
  , CalendarView.OnCalendarInterceptListener{



  // Days after the current moment cannot be selected
  override fun onCalendarIntercept(calendar: Calendar?): Boolean {
    // A null day is never blocked.
    if (calendar == null) return false

    // Any day whose millisecond value is later than the current instant is intercepted, so
    // returning true makes it unselectable.
    val currentCal = java.util.Calendar.getInstance()
    val calMillis = calendar.timeInMillis
    val currentMillis = currentCal.timeInMillis
    return calMillis > currentMillis
  }

  // Left empty, so tapping a blocked day has no effect here.
  override fun onCalendarInterceptClick(calendar: Calendar?, isClick: Boolean) {
  }

  // Assigned in initView; refreshTopBar reads it, so no select or month callback may run before
  // initView.
  private lateinit var rightButton: Button
  // Skips the select callback fired by scrolling to the initial or current day
  private var isFirst: Boolean = true

  override fun initView() {
    topBar.setTitle("日历")

    topBar.addLeftBackImageButton().setOnClickListener {
      onBackPressed()
    }
    // The button starts hidden; refreshTopBar shows it once a month other than the current one is
    // displayed.
    rightButton = topBar.addRightTextButton("今天",R.id.qmui_right_text)
    rightButton.setTextColor(resources.getColor(R.color.colorAccent))
    rightButton.visibility = View.GONE
    rightButton.setOnClickListener {
      // Resetting isFirst makes the select fired by scrollToCurrent only refresh the bar instead
      // of returning a result and closing.
      isFirst = true
      calendarView.scrollToCurrent()
    }

  }

  override fun layoutId(): Int {
    return R.layout.activity_calendar
  }

  override fun initData(savedInstanceState: Bundle?) {
    // The caller must pass a library Calendar under "selCalendar"; its year, month and day pick
    // the first page shown.
    val calendar = intent.getSerializableExtra("selCalendar") as Calendar
    calendarView.scrollToCalendar(calendar.year, calendar.month, calendar.day)
    calendarView.setOnCalendarInterceptListener(this)
    calendarView.setOnCalendarSelectListener(object : CalendarView.OnCalendarSelectListener {
      override fun onCalendarOutOfRange(calendar: Calendar?) {
      }

      override fun onCalendarSelect(calendarNor: Calendar?, isClick: Boolean) {
        if (calendarNor != null) {
          val cal = java.util.Calendar.getInstance()
          cal.timeInMillis = calendarNor.timeInMillis
          refreshTopBar(calendarNor.year,calendarNor.month)
        }

        // Only a select after the first one, or after the today button's reset, returns a result.
        if (isFirst) {
          isFirst = false
        } else {
          val intent = intent
          setResult(Activity.RESULT_OK, intent.putExtra("calendar", calendarView.selectedCalendar))
          onBackPressed()
        }
      }
    })
    calendarView.setOnMonthChangeListener(object : CalendarView.OnMonthChangeListener{
      override fun onMonthChange(year: Int, month: Int) {
        // The month here is 1-based, which refreshTopBar relies on.
        tvDate.text = "${year}年${month}月"
        refreshTopBar(year,month)
      }
    })

  }

  // The "today" button is only shown while another month is displayed
  private fun refreshTopBar(year:Int, month: Int){
    val currentCal = java.util.Calendar.getInstance()
    // java.util.Calendar.MONTH is 0-based, so adding 1 matches: in March MONTH is 2, 2+1 equals
    // month 3, and the button hides.
    if (currentCal.get(java.util.Calendar.YEAR) == year && currentCal.get(java.util.Calendar.MONTH)+1 == month){
      rightButton.visibility = View.GONE
    }else{
      rightButton.visibility = View.VISIBLE
    }
  }
}
