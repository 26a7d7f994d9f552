/*
 * Shows per-user sign-in statistics for a chosen date range in a list, and lets the user change
 * that range. The range lives only in the start and end TextViews. initView seeds them, and each
 * call to loadData reads them back as the request parameters. loadData fetches on an io thread,
 * delivers the result on the main thread, and refills the shared datas list in place so the
 * adapter built in initData redraws it. The two preset buttons and the date picker rewrite the
 * TextViews and then reload, and tapping a row opens StatisticRecordActivity for that row's user.
 */
package com.norlalia.palmfactory.module.statistics.fragments

import android.app.Activity
import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.text.TextUtils
import android.view.View
import android.widget.BaseAdapter
import android.widget.TextView

import com.blankj.utilcode.util.ToastUtils
import com.norlalia.palmfactory.R
import com.norlalia.palmfactory.data.http.Retrofits
import com.norlalia.palmfactory.data.http.exception.ApiException
import com.norlalia.palmfactory.data.http.response.bean.ResultBean
import com.norlalia.palmfactory.data.http.subscriber.TokenSubscriber
import com.norlalia.palmfactory.module.base.fragments.BaseFragment
import com.norlalia.palmfactory.module.statistics.bean.SignRecordBean
import com.norlalia.palmfactory.utils.DataUtil
import com.norlalia.palmfactory.utils.DateUtil
import com.norlalia.palmfactory.widget.DatePickerPopWin
import com.zhy.adapter.abslistview.CommonAdapter
import com.zhy.adapter.abslistview.ViewHolder

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

import java.text.SimpleDateFormat
import java.util.Calendar

import kotlinx.android.synthetic.main.fragment_sign_record.*
import org.jetbrains.anko.textColor

class SignRecordFragment : BaseFragment(), View.OnClickListener {
    /**
     * The single list instance the adapter is built on; it is cleared and refilled rather than
     * replaced, so the adapter keeps pointing at the current rows.
     */
    private val datas = arrayListOf<SignRecordBean>()

    override fun initView(contentView: View) {
        tv_7_day.setOnClickListener(this)
        tv_30_day.setOnClickListener(this)
        view_time_start.setOnClickListener(this)
        view_time_end.setOnClickListener(this)
        // The default range ends today; the start is derived from the end text just written, so
        // both dates come from the same formatter.
        tv_time_end.text = DateUtil.getCurrentYMDTime()
        tv_time_start.text = DateUtil.getLastDays(tv_time_end.text.toString(), 7)

    }

    override fun initData(savedInstanceState: Bundle?) {
        // This runs before the adapter is assigned, but the result is observed on the main thread
        // and arrives after this method returns, so list_view.adapter is already set when
        // onSuccess casts it.
        loadData()
        list_view.adapter = object : CommonAdapter<SignRecordBean>(context, R.layout.item_sign_record, datas) {
            override fun convert(viewHolder: ViewHolder?, item: SignRecordBean?, position: Int) {
                // Row backgrounds alternate by position: 0, 2, 4 get the double selector and 1, 3,
                // 5 the single one.
                if (position % 2 == 0) {
                    viewHolder?.setBackgroundRes(R.id.view_sign_record_root,R.drawable.selector_sign_item_double)
                } else {
                    viewHolder?.setBackgroundRes(R.id.view_sign_record_root,R.drawable.selector_sign_item_single)

                }
                // A missing index falls back to the 1-based row number, so position 0 shows "1".
                if (TextUtils.isEmpty(item?.index)) {
                    viewHolder?.setText(R.id.tv_index, (position + 1).toString())
                } else {
                    viewHolder?.setText(R.id.tv_index, item?.index)

                }
                viewHolder?.setText(R.id.tv_name, item?.username)
                // Kotlin's toString on a null receiver yields the text "null", so a null item
                // shows "null" in these columns.
                viewHolder?.setText(R.id.tv_times, item?.qdcs.toString())
                viewHolder?.setText(R.id.tv_time, item?.qdsc.toString())
                viewHolder?.setText(R.id.tv_error_count, item?.yccs.toString())
            }

        }
        list_view.setOnItemClickListener { parent, view, position, id ->
            val intent = Intent(context, StatisticRecordActivity::class.java)
            // The position indexes datas directly because datas is the list the adapter renders.
            intent.putExtra("customerId", datas.get(position).userid)
            intent.putExtra("customerName", datas.get(position).username)

            startActivity(intent)
        }
    }

    private fun loadData() {
        // Dates are sent exactly as displayed, so the TextViews must hold the format DateUtil
        // produces.
        val visitListCall = Retrofits.api().getCkinUserList(tv_time_start.text.toString(), tv_time_end.text.toString())
        visitListCall.compose(bindToLifecycle())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(object : TokenSubscriber<List<SignRecordBean>>() {
                    override fun onSuccess(result: ResultBean<List<SignRecordBean>>) {
                        // The list is cleared first, so an empty or null response shows an empty
                        // list plus a toast instead of rows from the previous range.
                        datas.clear()
                        if (result?.data as List<SignRecordBean>? != null && DataUtil.isNotEmpty(result.data as List<SignRecordBean>)) {
                            datas.addAll(result.data as List<SignRecordBean>)
                        } else {
                            ToastUtils.showShort("暂无数据")
                        }
                        // The adapter is notified in both branches, so the cleared or refilled
                        // list is what gets displayed.
                        val adapter = list_view.adapter
                        (adapter as BaseAdapter).notifyDataSetChanged()
                    }

                    override fun onFailure(e: ApiException) {
                        // On failure datas is left untouched, so the rows from the last successful
                        // load stay visible.
                        ToastUtils.showShort("获取数据失败")
                    }

                    override fun onTokenInvalid() {

                    }
                })
    }

    override fun lazyLoad() {
    }

    override fun onClick(view: View?) {
        when (view?.id) {
            // This highlights the 7-day preset, greys out the 30-day one, re-anchors the end date
            // to today and reloads; the 30-day branch mirrors it with the styles swapped.
            R.id.tv_7_day -> {
                tv_7_day.textColor = Color.parseColor("#3d7eff")
                tv_7_day.setBackgroundResource(R.drawable.shape_blue_empty_17_corner)
                tv_30_day.textColor = Color.parseColor("#c0c4cc")
                tv_30_day.setBackgroundResource(R.drawable.shape_gery_17_corner)
                tv_time_end.text = DateUtil.getCurrentYMDTime()
                tv_time_start.text = DateUtil.getLastDays(tv_time_end.text.toString(), 7)
                loadData()
            }
            R.id.tv_30_day -> {
                tv_7_day.textColor = Color.parseColor("#c0c4cc")
                tv_7_day.setBackgroundResource(R.drawable.shape_gery_17_corner)
                tv_30_day.textColor = Color.parseColor("#3d7eff")
                tv_30_day.setBackgroundResource(R.drawable.shape_blue_empty_17_corner)
                tv_time_end.text = DateUtil.getCurrentYMDTime()
                tv_time_start.text = DateUtil.getLastDays(tv_time_end.text.toString(), 30)
                loadData()
            }
            // The picker opens on the current start date, or on today's date formatted as
            // yyyy-MM-dd when the field is empty.
            R.id.view_time_start -> {
                val ca = Calendar.getInstance()
                val sdf = SimpleDateFormat("yyyy-MM-dd")
                var time = sdf.format(ca.time)
                if (!TextUtils.isEmpty(tv_time_start.text.toString())) {
                    time = tv_time_start.text.toString()
                }
                chooseTime(time, tv_time_start)
            }
            R.id.view_time_end -> {
                val ca = Calendar.getInstance()
                val sdf = SimpleDateFormat("yyyy-MM-dd")
                var time = sdf.format(ca.time)
                if (!TextUtils.isEmpty(tv_time_end.text.toString())) {
                    time = tv_time_end.text.toString()
                }
                chooseTime(time, tv_time_end)
            }
        }
    }


    /**
     * dataStr is the date the picker starts on. timeText is compared by identity to decide which
     * end of the range is being edited, and that decides which pair of dates gets validated.
     */
    private fun chooseTime(dataStr: String, timeText: TextView) {
        val pickerPopWin = DatePickerPopWin.Builder(context, object : DatePickerPopWin.OnDatePickedListener {
            override fun onDatePickCompleted(year: Int, month: Int, day: Int, dateDesc: String?) {
                if (timeText === tv_time_start) {
                    val start = DateUtil.getDateByStr(dateDesc)
                    val end = DateUtil.getDateByStr(tv_time_end.text.toString())
                    // compareTo greater than zero means the start would fall after the end. Equal
                    // dates pass, so a one-day range such as 2020-05-01 to 2020-05-01 is accepted.
                    val compareTime = start.compareTo(end)
                    if (compareTime > 0) {
                        ToastUtils.showShort("开始时间不能晚于结束时间！")
                        // Returning here keeps both the displayed date and the loaded data
                        // unchanged.
                        return
                    }
                }
                if (timeText === tv_time_end) {
                    val start = DateUtil.getDateByStr(tv_time_start.text.toString())
                    val end = DateUtil.getDateByStr(dateDesc)
                    val compareTime = start.compareTo(end)
                    if (compareTime > 0) {
                        ToastUtils.showShort("结束时间不能早于开始时间！")
                        return
                    }
                }
                // The chosen text is written, and the data reloaded, only after the range check
                // passes.
                timeText.text = dateDesc
                loadData()
            }
        }).textConfirm("确定") //text of confirm button
                .textCancel("取消") //text of cancel button
                .btnTextSize(16) // button text size
                .viewTextSize(14) // pick view text size
                .colorCancel(Color.parseColor("#999999")) //color of cancel button
                .colorConfirm(Color.parseColor("#303F9F"))//color of confirm button
                .minYear(1900) //min year in loop
                .maxYear(2550) // max year in loop
                .dateChose(dataStr) // date chose when init popwindow
                .build()
        // The picker is shown over the host activity.
        pickerPopWin.showPopWin(activity as Activity?)

    }

    /**
     * Supplies the layout whose views are bound through the synthetic imports used above.
     */
    override fun layoutId() = R.layout.fragment_sign_record
}
