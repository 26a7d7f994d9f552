/*
 * Shows a month calendar of one customer's sign status and moves between months. initData writes
 * the month label and the year-month key from calendar, has DateUtil.genCalendarData fill datas
 * from calendar, then loadData fetches that month's records and copies each matching status onto
 * the cell with the same dateStr before redrawing the grid. The two month buttons rebuild calendar
 * from currentMonth, shift it by one month, clear datas and run initData again. calendar,
 * currentMonth and datas are shared across these steps, so initData must have run before either
 * month button is used.
 */
package com.norlalia.palmfactory.module.statistics.fragments

import android.graphics.Color
import android.os.Bundle
import android.widget.BaseAdapter
import android.widget.TextView

import com.blankj.utilcode.util.ToastUtils
import com.norlalia.palmfactory.R
import com.norlalia.palmfactory.data.http.Retrofits
import com.norlalia.palmfactory.data.http.exception.ApiException
import com.norlalia.palmfactory.data.http.response.bean.ResultBean
import com.norlalia.palmfactory.data.http.subscriber.TokenSubscriber
import com.norlalia.palmfactory.module.base.activities.BaseActivity
import com.norlalia.palmfactory.module.statistics.bean.CalendarBean
import com.norlalia.palmfactory.module.statistics.bean.SignRecordMonthBean
import com.norlalia.palmfactory.utils.DataUtil
import com.norlalia.palmfactory.utils.DateUtil
import com.zhy.adapter.abslistview.CommonAdapter
import com.zhy.adapter.abslistview.ViewHolder

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

import kotlinx.android.synthetic.main.activity_statistic_record_month.*

import java.util.Calendar

class StatisticRecordMonthActivity : BaseActivity() {

    private var customerId = ""

    /**
     * Cells of the grid, shared with the adapter and refilled by genCalendarData on every month
     * change.
     */
    private val datas = mutableListOf<CalendarBean>()

    /**
     * Holds which month is shown; Calendar.MONTH is zero-based, so the visible month number is
     * MONTH + 1.
     */
    private var calendar = Calendar.getInstance()

    /**
     * Key sent to the server in year-month form without zero padding, e.g. a MONTH index of 2
     * gives a month part of 3, not 03.
     */
    private var currentMonth = ""

    override fun initView() {
        topBar.addLeftImageButton(R.drawable.back_black, R.id.qmui_topbar_item_left_back).setOnClickListener {
            finish()
        }

        // customerId is a non-null String, so a launch without this extra throws here.
        customerId = intent.getStringExtra("customerId")
        topBar.setTitle(intent.getStringExtra("customerName"))

        tv_before_month.setOnClickListener {
            // Parses currentMonth, so while it is still the initial empty string toInt would
            // throw; year and month are reset from it before shifting.
            calendar.set(Calendar.YEAR, currentMonth.split("-")[0].toInt())
            calendar.set(Calendar.MONTH, currentMonth.split("-")[1].toInt() - 1)
            // Calendar.add carries across years, e.g. MONTH 0 minus one becomes MONTH 11 of the
            // previous year.
            calendar.add(Calendar.MONTH, -1)
            datas.clear()
            initData(null)
        }

        tv_last_month.setOnClickListener {
            calendar.set(Calendar.YEAR, currentMonth.split("-")[0].toInt())
            calendar.set(Calendar.MONTH, currentMonth.split("-")[1].toInt() - 1)
            // Same steps as the other button but one month ahead; MONTH 11 plus one becomes MONTH
            // 0 of the next year.
            calendar.add(Calendar.MONTH, 1)
            datas.clear()
            initData(null)
        }

        grid_view.adapter = object : CommonAdapter<CalendarBean>(this@StatisticRecordMonthActivity, R.layout.item_calendar_text, datas) {
            override fun convert(viewHolder: ViewHolder?, item: CalendarBean?, position: Int) {
                viewHolder?.setText(R.id.text, item?.showStr)
                // Only cells whose dayOfMonth is 0 get a status colour; all others, and null
                // items, get no background and grey text.
                if (item != null && item.dayOfMonth == 0) {
                    // Status "0" clears the background; "1" to "4" each pick a drawable with white
                    // text; any other status leaves the recycled view's previous background and
                    // colour.
                    if ("0" == item.status) {
                        viewHolder?.getView<TextView>(R.id.text)?.background = null
                        viewHolder?.setTextColor(R.id.text, Color.parseColor("#08132D"))
                    } else if ("1" == item.status) {
                        viewHolder?.setBackgroundRes(R.id.text, R.drawable.shape_calendar_normal)
                        viewHolder?.setTextColor(R.id.text, Color.parseColor("#ffffff"))
                    } else if ("2" == item.status) {
                        viewHolder?.setBackgroundRes(R.id.text, R.drawable.shape_calendar_exception)
                        viewHolder?.setTextColor(R.id.text, Color.parseColor("#ffffff"))
                    } else if ("3" == item.status) {
                        viewHolder?.setBackgroundRes(R.id.text, R.drawable.shape_calendar_late)
                        viewHolder?.setTextColor(R.id.text, Color.parseColor("#ffffff"))
                    } else if ("4" == item.status) {
                        viewHolder?.setBackgroundRes(R.id.text, R.drawable.shape_calendar_leave_early)
                        viewHolder?.setTextColor(R.id.text, Color.parseColor("#ffffff"))
                    }
                } else {
                    viewHolder?.getView<TextView>(R.id.text)?.background = null
                    viewHolder?.setTextColor(R.id.text, Color.parseColor("#c0c4cc"))
                }
            }
        }
    }

    override fun initData(bundle: Bundle?) {
        tv_current_month.text = "${calendar.get(Calendar.MONTH) + 1}月"

        currentMonth = "${calendar.get(Calendar.YEAR)}-${calendar.get(Calendar.MONTH) + 1}"

        DateUtil.genCalendarData(calendar, datas)

        loadData()
    }

    private fun loadData() {
        Retrofits.api().getUserCkinInfoByMoth(currentMonth, customerId)
                .compose(bindToLifecycle())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(object : TokenSubscriber<List<SignRecordMonthBean>>() {
                    override fun onSuccess(t: ResultBean<List<SignRecordMonthBean>>?) {
                        // Each record is matched against every cell by fdate == dateStr; a record
                        // with no matching cell is ignored, and when two records share a date the
                        // later one wins. The cell takes the first element of fstatus.
                        if (t?.data != null && DataUtil.isNotEmpty(t.data)) {
                            for (record in t.data) {
                                for (day in datas) {
                                    if (record.fdate == day.dateStr) {
                                        day.status = record.fstatus[0]
                                    }
                                }
                            }
                        } else {
                            // On empty data the cells keep the status genCalendarData gave them;
                            // the grid is still redrawn.
                            ToastUtils.showShort("暂无数据")
                        }
                        (grid_view.adapter as BaseAdapter).notifyDataSetChanged()
                    }

                    override fun onTokenInvalid() {
                    }

                    // A failure only toasts; the grid keeps the generated cells but is not
                    // notified.
                    override fun onFailure(e: ApiException) {
                        ToastUtils.showShort("获取数据失败")
                    }
                })
    }

    override fun layoutId(): Int {
        return R.layout.activity_statistic_record_month
    }

}
