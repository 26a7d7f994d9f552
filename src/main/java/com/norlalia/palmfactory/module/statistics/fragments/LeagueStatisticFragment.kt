/*
 * Shows a list of names with their in and out counts over a date range, loaded from the server.
 * When the view is built, the end date is set to today and the start date 7 days earlier. initData
 * reads the range from the two date TextViews, sends the request and attaches a list adapter
 * backed by `datas`. A successful response refills `datas` and refreshes the list. Tapping the 7
 * or 30 day buttons resets the range, and picking a start or end date checks it against the other
 * date; either way the data then reloads.
 */
package com.norlalia.palmfactory.module.statistics.fragments

import android.graphics.Color
import android.os.Bundle
import android.text.TextUtils
import android.view.View
import android.widget.BaseAdapter
import android.widget.LinearLayout
import android.widget.ListView
import android.widget.TextView

import com.blankj.utilcode.util.ToastUtils
import com.norlalia.palmfactory.R
import com.norlalia.palmfactory.data.http.Retrofits
import com.norlalia.palmfactory.data.http.exception.ApiException
import com.norlalia.palmfactory.data.http.response.bean.ResultBean
import com.norlalia.palmfactory.data.http.subscriber.TokenSubscriber
import com.norlalia.palmfactory.module.base.fragments.BaseFragment
import com.norlalia.palmfactory.module.statistics.bean.LeagueStatisticBean
import com.norlalia.palmfactory.utils.DataUtil
import com.norlalia.palmfactory.utils.DateUtil
import com.norlalia.palmfactory.widget.DatePickerPopWin
import com.zhy.adapter.abslistview.CommonAdapter
import com.zhy.adapter.abslistview.ViewHolder

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

import java.text.SimpleDateFormat
import java.util.ArrayList
import java.util.Calendar

import kotlinx.android.synthetic.main.fragment_in_time.*

class LeagueStatisticFragment : BaseFragment(), View.OnClickListener {

    // The one list the adapter reads. onSuccess clears and refills it in place rather than
    // replacing it, so every adapter built over it sees the new rows after notifyDataSetChanged.
    private val datas = ArrayList<LeagueStatisticBean.LeagueListItem>()

    override fun layoutId(): Int = R.layout.fragment_in_time

    // Left empty because loading is done in initData instead.
    override fun lazyLoad() {
    }

    override fun initView(contentView: View) {
        view!!.findViewById<TextView>(R.id.tv_7_day).setOnClickListener(this)
        view!!.findViewById<TextView>(R.id.tv_30_day).setOnClickListener(this)
        view!!.findViewById<LinearLayout>(R.id.view_time_start).setOnClickListener(this)
        view!!.findViewById<LinearLayout>(R.id.view_time_end).setOnClickListener(this)

        // End must be set first because the start date on the next line is computed from the end
        // field's text, going back 7 days through DateUtil.getLastDays.
        view!!.findViewById<TextView>(R.id.tv_time_end).text = DateUtil.getCurrentYMDTime()
        view!!.findViewById<TextView>(R.id.tv_time_start).text = DateUtil.getLastDays(view!!.findViewById<TextView>(R.id.tv_time_end).text.toString(), 7)

    }

    override fun initData(savedInstanceState: Bundle?) {
        // The range comes from whatever the two date TextViews show at call time, so every caller
        // updates those texts before calling. bindToLifecycle ties the request to the fragment's
        // lifecycle. The network call runs on the io scheduler and the callbacks run on the main
        // thread, where the views can be touched.
        Retrofits.api().getLeagueStatistic(view!!.findViewById<TextView>(R.id.tv_time_start).text.toString(),
                view!!.findViewById<TextView>(R.id.tv_time_end).text.toString())
                .compose(bindToLifecycle())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(object : TokenSubscriber<LeagueStatisticBean>() {
                    override fun onSuccess(result: ResultBean<LeagueStatisticBean>?) {
                        // Clearing first means a null or empty response leaves the list empty and
                        // shows the no-data toast, instead of keeping the previous range's rows.
                        datas.clear()
                        if (result?.data != null && DataUtil.isNotEmpty(result.data.ieagueList)) {
                            datas.addAll(result.data.ieagueList)
                        } else {
                            ToastUtils.showShort("暂无数据")
                        }
                        (view?.findViewById<ListView>(R.id.list_view_in_time)?.adapter as BaseAdapter).notifyDataSetChanged()

                    }

                    // When the token is invalid, nothing is shown and the list keeps its current
                    // rows.
                    override fun onTokenInvalid() {
                    }

                    override fun onFailure(e: ApiException) {
                        ToastUtils.showShort("获取数据失败")
                    }
                })
        // The adapter is set right after subscribing, and a new one is built on each call. The
        // main-thread scheduler posts the callbacks to run later, so this assignment runs before
        // onSuccess casts the list's adapter to BaseAdapter.
        view!!.findViewById<ListView>(R.id.list_view_in_time).adapter = object : CommonAdapter<LeagueStatisticBean.LeagueListItem>(context, R.layout.item_league_statistic, datas) {
            override fun convert(viewHolder: ViewHolder?, item: LeagueStatisticBean.LeagueListItem?, position: Int) {
                viewHolder?.setText(R.id.tv_company_name, item?.name)
                // Counts are shown with the 次 suffix added to the number.
                viewHolder?.setText(R.id.tv_in_count, item?.inNum.toString() + "次")
                viewHolder?.setText(R.id.tv_out_count, item?.outNum.toString() + "次")
            }

        }

    }

    override fun onClick(view: View?) {
        when (view?.id) {
            // The selected button gets blue text and background and the other turns grey. The
            // range then resets to today back to 7 days, and the data reloads.
            R.id.tv_7_day -> {
                tv_7_day.setTextColor(Color.parseColor("#3d7eff"))
                tv_7_day.setBackgroundResource(R.drawable.shape_blue_empty_17_corner)
                tv_30_day.setTextColor(Color.parseColor("#c0c4cc"))
                tv_30_day.setBackgroundResource(R.drawable.shape_gery_17_corner)
                tv_time_end.text = DateUtil.getCurrentYMDTime()
                tv_time_start.text = DateUtil.getLastDays(tv_time_end.text.toString(), 7)
                initData(null)
            }
            // Same as the 7 day case but reversed: this button turns blue, and the start goes back
            // 30 days from today.
            R.id.tv_30_day -> {
                tv_7_day.setTextColor(Color.parseColor("#c0c4cc"))
                tv_7_day.setBackgroundResource(R.drawable.shape_gery_17_corner)
                tv_30_day.setTextColor(Color.parseColor("#3d7eff"))
                tv_30_day.setBackgroundResource(R.drawable.shape_blue_empty_17_corner)
                tv_time_end.text = DateUtil.getCurrentYMDTime()
                tv_time_start.text = DateUtil.getLastDays(tv_time_end.text.toString(), 30)
                initData(null)
            }
            R.id.view_time_start -> {

                this.let {
                    // default to today when no start date is shown
                    val cal = Calendar.getInstance()
                    val sdf = SimpleDateFormat("yyyy-MM-dd")
                    var default = sdf.format(cal.getTime())
                    if (!TextUtils.isEmpty(tv_time_start.text.toString())) {
                        default = tv_time_start.text.toString()
                    }

                    // Passes the date now shown so the picker opens on it rather than always on
                    // today.
                    chooseTime(default, tv_time_start)

                }
            }
            R.id.view_time_end -> {
                this.let {
                    // default to today when no end date is shown
                    val cal = Calendar.getInstance()
                    val sdf = SimpleDateFormat("yyyy-MM-dd")
                    var default = sdf.format(cal.getTime())
                    if (!TextUtils.isEmpty(tv_time_end.text.toString())) {
                        default = tv_time_end.text.toString()
                    }

                    chooseTime(default, tv_time_end)

                }
            }

        }
    }

    // Opens a date picker set to dataStr. On confirm, timeText is compared by reference with the
    // two fields to choose the rule. A start later than the end, or an end earlier than the start,
    // is refused with a toast, and the shown text stays unchanged. compareTo rejects only a strict
    // order, so a start equal to the end is accepted.
    private fun chooseTime(dataStr: String, timeText: TextView) {
        DatePickerPopWin.Builder(context, object : DatePickerPopWin.OnDatePickedListener {
            override fun onDatePickCompleted(year: Int, month: Int, day: Int, dateStr: String) {
                if (timeText == tv_time_start) {
                    if (DateUtil.getDateByStr(dateStr).compareTo(
                                    DateUtil.getDateByStr(tv_time_end.text.toString())) > 0) {
                        ToastUtils.showShort("开始时间不能晚于结束时间！")
                        return
                    }
                }
                if (timeText == tv_time_end) {
                    if (DateUtil.getDateByStr(tv_time_start.text.toString()).compareTo(
                                    DateUtil.getDateByStr(dateStr)) > 0) {
                        ToastUtils.showShort("结束时间不能早于开始时间！")
                        return
                    }

                }

                // The new date is written before initData because initData reads the range from
                // the TextViews.
                timeText.text = dateStr

                initData(null)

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
                .showPopWin(activity)

    }

}
