/*
 * Shows one customer's clock records for a single day and lets the user step one day back or
 * forward. initView reads the customer extras, sets currentDate to today, binds an adapter over
 * datas and wires the day buttons. Each day button clears datas, shifts currentDate and calls
 * initData, which fetches that day's records on an IO thread and fills datas on the main thread.
 * requestSeq ties each response to the request that made it, so a slow reply for an older day
 * cannot overwrite the list. The calendar button opens the month view for the same customer.
 */
package com.norlalia.palmfactory.module.statistics.fragments

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.BaseAdapter

import com.blankj.utilcode.util.ToastUtils
import com.norlalia.palmfactory.R
import com.norlalia.palmfactory.data.http.Retrofits
import com.norlalia.palmfactory.data.http.exception.ApiException
import com.norlalia.palmfactory.data.http.response.bean.ResultBean
import com.norlalia.palmfactory.data.http.subscriber.TokenSubscriber
import com.norlalia.palmfactory.module.base.activities.BaseActivity
import com.norlalia.palmfactory.module.clock.bean.ClockRecordBean
import com.norlalia.palmfactory.utils.DataUtil
import com.norlalia.palmfactory.utils.DateUtil
import com.zhy.adapter.abslistview.CommonAdapter
import com.zhy.adapter.abslistview.ViewHolder

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

import kotlinx.android.synthetic.main.activity_statistic_record.*

class StatisticRecordActivity : BaseActivity() {

    private var customerId: String = ""
    private var customerName: String = ""
    // Backing list shared with the adapter; it is changed in place and the adapter is told to
    // redraw, so it must not be replaced by another list.
    private val datas = mutableListOf<ClockRecordBean>()

    // Day being shown, kept in the yyyy-MM-dd pattern that every formatDateByStr call here parses
    // it with.
    private var currentDate = ""
    // Counts day requests so that only the latest one updates the list.
    private var requestSeq = 0

    override fun initView() {
        topBar.addLeftImageButton(R.drawable.back_black, R.id.qmui_topbar_item_left_back).setOnClickListener {
            finish()
        }
        topBar.addRightImageButton(R.drawable.calendar_icon, R.id.top_bar_calendar_view_btn).setOnClickListener {
            startActivity(Intent(this@StatisticRecordActivity, StatisticRecordMonthActivity::class.java).apply {
                putExtra("customerId", customerId)
                putExtra("customerName", customerName)
            })
        }

        // Both extras go into non-null String fields, so starting this screen without either extra
        // throws at these assignments.
        customerId = intent.getStringExtra("customerId")
        customerName = intent.getStringExtra("customerName")
        topBar.setTitle(customerName)

        currentDate = DateUtil.getCurrentYMDTime()

        list_view.adapter = object : CommonAdapter<ClockRecordBean>(this@StatisticRecordActivity, R.layout.item_statistic_record, datas) {
            override fun convert(holder: ViewHolder, item: ClockRecordBean, position: Int) {
                // A ckintype of 1 hides the line above the dot and shows the one below; any other
                // value does the reverse and also picks the other label appended to ckintime.
                if (item.ckintype == 1) {
                    holder.getView<View>(R.id.view_start_line).visibility = View.INVISIBLE
                    holder.getView<View>(R.id.view_end_line).visibility = View.VISIBLE
                } else {
                    holder.getView<View>(R.id.view_start_line).visibility = View.VISIBLE
                    holder.getView<View>(R.id.view_end_line).visibility = View.INVISIBLE
                }
                holder.setText(R.id.tv_sign_time, "${item.ckintime}${if(item.ckintype == 1) "签到" else "签退"}")
                // The status text is the same fixed string for every record.
                holder.setText(R.id.tv_status, "正常")
                holder.setText(R.id.tv_address, item.address)
            }

        }

        tv_last_day.setOnClickListener {
            // datas is emptied before the new request, but the adapter is notified only in
            // onSuccess, so the old rows stay drawn until a reply arrives.
            datas.clear()
            currentDate = DateUtil.getLastDays(currentDate, 1)
            tv_current_day.text = DateUtil.formatDateByStr(currentDate, "yyyy-MM-dd", "MM月dd日 " + DateUtil.getWeek(currentDate))
            initData(null)
        }

        tv_next_day.setOnClickListener {
            datas.clear()
            currentDate = DateUtil.getNextDays(currentDate, 1)
            tv_current_day.text = DateUtil.formatDateByStr(currentDate, "yyyy-MM-dd", "MM月dd日 " + DateUtil.getWeek(currentDate))
            initData(null)
        }

        tv_current_day.text = DateUtil.formatDateByStr(currentDate, "yyyy-MM-dd", "MM月dd日 " + DateUtil.getWeek(currentDate))
    }

    override fun initData(bundle: Bundle?) {
        // Each call takes the next number; both callbacks compare it with requestSeq and return
        // early once a newer call has started. Example: two quick taps give seq 2 and 3; if the
        // reply for 2 arrives after call 3 began, 2 != 3 and it is dropped.
        val seq = ++requestSeq
        Retrofits.api().clockRecord(currentDate, customerId)
                .compose(bindToLifecycle())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(object : TokenSubscriber<List<ClockRecordBean>>() {
                    override fun onSuccess(t: ResultBean<List<ClockRecordBean>>?) {
                        if (seq != requestSeq) return
                        // A null or empty data list hides the list, shows the no-data image and
                        // toasts instead of adding rows.
                        if (t?.data != null  && DataUtil.isNotEmpty(t.data)) {
                            list_view.visibility = View.VISIBLE
                            iv_no_data.visibility = View.GONE
                            datas.addAll(t.data)
                        } else {
                            list_view.visibility = View.GONE
                            iv_no_data.visibility = View.VISIBLE
                            ToastUtils.showShort("暂无数据")
                        }
                        (list_view.adapter as BaseAdapter).notifyDataSetChanged()
                    }

                    override fun onTokenInvalid() {
                    }

                    // A failure hides the list and shows the no-data image without notifying the
                    // adapter.
                    override fun onFailure(e: ApiException?) {
                        if (seq != requestSeq) return
                        list_view.visibility = View.GONE
                        iv_no_data.visibility = View.VISIBLE
                        ToastUtils.showShort("获取数据失败")
                    }
                })
    }

    override fun layoutId(): Int {
        return R.layout.activity_statistic_record
    }

}
