/*
 * Loads customer statistics for a date range and an optional user, then shows them as summary
 * numbers, two lists and a line chart. loadData builds its request from the start and end date
 * text views and userId, runs it on an IO thread and handles the result on the main thread. It
 * refills the two adapters' backing lists and allLineData in place. showLineTrendData projects
 * allLineData into currentTrendData for the metric picked by currentTrend, and setData draws it;
 * the x-axis formatter reads dates back from currentTrendData by index. Range buttons and date
 * pickers rewrite the date views and reload, while the metric picker only redraws from cached
 * rows, so initView must fill the date views before the first load.
 */
package com.norlalia.palmfactory.module.statistics.fragments

import android.graphics.Color
import android.graphics.drawable.Drawable
import android.os.Bundle
import android.support.v4.content.ContextCompat
import android.text.TextUtils
import android.view.View
import android.widget.BaseAdapter
import android.widget.TextView

import com.blankj.utilcode.util.ToastUtils
import com.github.mikephil.charting.charts.LineChart
import com.github.mikephil.charting.components.Legend
import com.github.mikephil.charting.components.XAxis
import com.github.mikephil.charting.data.Entry
import com.github.mikephil.charting.data.LineData
import com.github.mikephil.charting.data.LineDataSet
import com.github.mikephil.charting.formatter.IAxisValueFormatter
import com.github.mikephil.charting.formatter.IFillFormatter
import com.github.mikephil.charting.interfaces.datasets.ILineDataSet
import com.github.mikephil.charting.utils.Utils
import com.norlalia.palmfactory.R
import com.norlalia.palmfactory.data.http.Retrofits
import com.norlalia.palmfactory.data.http.exception.ApiException
import com.norlalia.palmfactory.data.http.subscriber.SpellSubscriber
import com.norlalia.palmfactory.module.base.fragments.BaseFragment
import com.norlalia.palmfactory.module.marketing.pop.PopupWindowFactory
import com.norlalia.palmfactory.module.marketing.view.MyMarkerView
import com.norlalia.palmfactory.module.statistics.bean.CustomerStatisticBean
import com.norlalia.palmfactory.utils.DataUtil
import com.norlalia.palmfactory.utils.DateUtil
import com.norlalia.palmfactory.widget.DatePickerPopWin
import com.zhy.adapter.abslistview.CommonAdapter
import com.zhy.adapter.abslistview.ViewHolder

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

import java.text.NumberFormat
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Locale

import kotlinx.android.synthetic.main.fragment_customer_statistic.*

class CustomerStatisticFragment(chooseUserId: String = "") : BaseFragment(), View.OnClickListener {

    // Selects which LineaData field showLineTrendData plots, from 0 to 3. Any other value matches
    // no branch and leaves each point's data unset.
    private var currentTrend = 0
    // Backing list of the list_view_statistic adapter. The adapter keeps this same instance, so it
    // is cleared and refilled in place and then announced with notifyDataSetChanged.
    private val sourceDistributedList = ArrayList<CustomerStatisticBean.SourceDistributed>()
    // Backing list of the list_view adapter. loadData fills it only when userId is exactly "0".
    private val shareStatisticList = ArrayList<CustomerStatisticBean.ShareStatistic>()
    // The picker's chosen index shows the label at that position and also becomes currentTrend, so
    // the order must match the when branches in showLineTrendData.
    private val valueStr = arrayOf("新增浏览(人)", "访问次数", "平均浏览(秒)", "分享次数")
    // Per-day rows from the last successful response, kept so that switching the metric can redraw
    // without a new request.
    private val allLineData = ArrayList<CustomerStatisticBean.LineaData>()
    // Points currently plotted. Each entry's x value is its index here, and the axis formatter
    // looks dates up by that index, so the two must be rebuilt together.
    private val currentTrendData = ArrayList<CustomerStatisticBean.LineDataByShow>()
    // An empty value or "0" sends no userid parameter. Only "0" enables the share list.
    private var userId: String


    // setUserId may replace this value later.
    init {
        userId = chooseUserId
    }

    override fun layoutId(): Int {
        return R.layout.fragment_customer_statistic
    }

    // Runs before initData, so both date views already hold today's date (the start is zero days
    // back from the end) and both adapters are attached before the first loadData fills their
    // lists.
    override fun initView(contentView:View){

        tv_7_day.setOnClickListener(this)
        tv_today_day.setOnClickListener(this)
        tv_30_day.setOnClickListener(this)
        view_time_start.setOnClickListener(this)
        view_time_end.setOnClickListener(this)
        view_browse_sort.setOnClickListener(this)
        tv_time_end.text = DateUtil.getCurrentYMDTime()
        tv_time_start.text = DateUtil.getLastDays(tv_time_end.text.toString(), 0)

        list_view_statistic.adapter = object : CommonAdapter<CustomerStatisticBean.SourceDistributed>(context,
                R.layout.item_customer_statistic,
                sourceDistributedList) {

            // bili is shown as text and also parsed as a percentage for the progress bar, e.g.
            // "45%" parses to 0.45, and times 100 gives progress 45.
            override fun convert(viewHolder: ViewHolder, item: CustomerStatisticBean.SourceDistributed, position: Int) {
                Math.random()
                viewHolder.setText(R.id.tv_index, item.type)
                viewHolder.setText(R.id.tv_times, item.bili)
                viewHolder.setText(R.id.tv_action_name, item.typename)
                viewHolder.setProgress(R.id.progress_bar, (formatNumber(item.bili) * 100).toInt())
            }
        }

        list_view.adapter=object : CommonAdapter<CustomerStatisticBean.ShareStatistic>(context,
                R.layout.item_share_statistaic,
                shareStatisticList) {
            override fun convert(viewHolder: ViewHolder, item: CustomerStatisticBean.ShareStatistic, position: Int) {
                // Even and odd rows get different background selectors, which alternates the row
                // shading.
                if (position % 2 == 0) {
                    viewHolder.setBackgroundRes(R.id.view_sign_record_root, R.drawable.selector_sign_item_double)
                } else {
                    viewHolder.setBackgroundRes(R.id.view_sign_record_root, R.drawable.selector_sign_item_single)
                }
                viewHolder.setText(com.emfg.dddsales.R.id.tv_name, item.realname)
                viewHolder.setText(R.id.tv_times, item.deptname)
                viewHolder.setText(com.emfg.dddsales.R.id.tv_time, item.fcount)
            }
        }

        // An empty no-data text keeps the chart blank until the first response arrives.
        line_chart.setNoDataText("")
    }

    // The first request relies on the date views that initView has already set.
    override fun initData(savedInstanceState: Bundle?) {
        loadData()
    }

    override fun lazyLoad() {

    }

    // Each range button highlights itself, greys the other two, sets the end date to today and
    // derives the start from it before reloading. The date rows open a picker, and the sort row
    // opens the metric picker.
    override fun onClick(view: View?) {
        when (view?.id) {
            com.emfg.dddsales.R.id.tv_today_day -> {
                tv_today_day.setTextColor(Color.parseColor("#3d7eff"))
                tv_today_day.setBackgroundResource(R.drawable.shape_blue_empty_17_corner)
                tv_7_day.setTextColor(Color.parseColor("#c0c4cc"))
                tv_7_day.setBackgroundResource(R.drawable.shape_gery_17_corner)
                tv_30_day.setTextColor(Color.parseColor("#c0c4cc"))
                tv_30_day.setBackgroundResource(R.drawable.shape_gery_17_corner)
                tv_time_end.text = DateUtil.getCurrentYMDTime()
                tv_time_start.text = DateUtil.getCurrentYMDTime()
                loadData()
            }
            com.emfg.dddsales.R.id.tv_7_day -> {
                tv_today_day.setTextColor(Color.parseColor("#c0c4cc"))
                tv_today_day.setBackgroundResource(R.drawable.shape_gery_17_corner)
                tv_7_day.setTextColor(Color.parseColor("#3d7eff"))
                tv_7_day.setBackgroundResource(R.drawable.shape_blue_empty_17_corner)
                tv_30_day.setTextColor(Color.parseColor("#c0c4cc"))
                tv_30_day.setBackgroundResource(R.drawable.shape_gery_17_corner)
                tv_time_end.text = DateUtil.getCurrentYMDTime()
                // The start is computed from the end text written on the line above, so the end
                // must be set first.
                tv_time_start.text = DateUtil.getLastDays(tv_time_end.text.toString(), 7)
                loadData()
            }
            com.emfg.dddsales.R.id.tv_30_day -> {
                tv_today_day.setTextColor(Color.parseColor("#c0c4cc"))
                tv_today_day.setBackgroundResource(R.drawable.shape_gery_17_corner)
                tv_7_day.setTextColor(Color.parseColor("#c0c4cc"))
                tv_7_day.setBackgroundResource(R.drawable.shape_gery_17_corner)
                tv_30_day.setTextColor(Color.parseColor("#3d7eff"))
                tv_30_day.setBackgroundResource(R.drawable.shape_blue_empty_17_corner)
                tv_time_end.text = DateUtil.getCurrentYMDTime()
                tv_time_start.text = DateUtil.getLastDays(tv_time_end.text.toString(), 30)
                loadData()
            }
            // The picker opens on the current start text, or on today formatted as yyyy-MM-dd when
            // the view is empty.
            com.emfg.dddsales.R.id.view_time_start -> {
                val cal = Calendar.getInstance()
                // 当前日期
                val mDateFormat = SimpleDateFormat("yyyy-MM-dd", Locale.getDefault())
                var curDate = mDateFormat.format(cal.getTime())
                if (!TextUtils.isEmpty(tv_time_start.text.toString()))
                    curDate = tv_time_start.text.toString()
                chooseTime(curDate, tv_time_start)
            }

            // Same seeding as the start picker, but using the end date view.
            com.emfg.dddsales.R.id.view_time_end -> {
                val cal = Calendar.getInstance()
                // 当前日期
                val mDateFormat = SimpleDateFormat("yyyy-MM-dd", Locale.getDefault())
                var curDate = mDateFormat.format(cal.getTime())
                if (!TextUtils.isEmpty(tv_time_end.text.toString()))
                    curDate = tv_time_end.text.toString()
                chooseTime(curDate, tv_time_end)
            }

            com.emfg.dddsales.R.id.view_browse_sort -> {
                // Choosing a metric only rebuilds the chart from allLineData and sends no new
                // request.
                PopupWindowFactory.showValuePick(activity, object : PopupWindowFactory.ValueDialogPickListener {
                    override fun chooseIndex(index: Int) {
                        tv_select_statistic_type.text = valueStr[index]
                        currentTrend = index
                        showLineTrendData()
                    }
                })
            }
        }
    }

    // A start later than the end, or an end earlier than the start, is rejected with a toast,
    // leaving the text and data unchanged. Equal dates pass because only compareTo > 0 is
    // rejected. An accepted date is written to the view and reloads the data.
    private fun chooseTime(dataStr: String, timeText: TextView) {
        val mDatePicker = DatePickerPopWin.Builder(context,
                DatePickerPopWin.OnDatePickedListener { _, _, _, dateDesc ->
                    if (timeText == tv_time_start) {
                        val startTime = DateUtil.getDateByStr(dateDesc)
                        val endTime = DateUtil.getDateByStr(tv_time_end.text.toString())
                        if (startTime.compareTo(endTime) > 0) {
                            ToastUtils.showShort("开始时间不能晚于结束时间！")
                            return@OnDatePickedListener
                        }
                    }
                    if (timeText == tv_time_end) {
                        val startTime = DateUtil.getDateByStr(tv_time_start.text.toString())
                        val endTime = DateUtil.getDateByStr(dateDesc)
                        if (startTime.compareTo(endTime) > 0) {
                            ToastUtils.showShort("结束时间不能早于开始时间！")
                            return@OnDatePickedListener
                        }
                    }
                    // The text is set before loadData because loadData reads the range from the
                    // views.
                    timeText.text = dateDesc
                    loadData()
                }).textConfirm("确定")
                .textCancel("取消")
                .btnTextSize(16)// 按钮字体大小
                .viewTextSize(14)
                .colorCancel(Color.parseColor("#999999"))// 取消按钮文字颜色
                .colorConfirm(Color.parseColor("#303F9F"))// 确定按钮文字颜色
                .minYear(1900) // 最小年份
                .maxYear(2550) // 最大年份
                .dateChose(dataStr) // 日期选择
                .build()
        mDatePicker.showPopWin(activity)
    }

    // Reconfigures the chart on every redraw. max becomes the top of the left axis with the bottom
    // fixed at 0, the right axis is hidden and touch stays on for the marker view.
    private fun setLineChartData(max: Float) {
        val description = line_chart.description
        description.isEnabled = false
        line_chart.setTouchEnabled(true)
        line_chart.setScaleEnabled(false)
        val mv = MyMarkerView(context, R.layout.custom_marker_view)
        // Set the marker to the chart
        mv.setChartView(line_chart)
        line_chart.marker = mv

        val xAxis = line_chart.xAxis // 获取x轴
        xAxis.setGridColor(Color.parseColor("#FFFFFF"))
        xAxis.position = XAxis.XAxisPosition.BOTTOM // 设置x轴（title）的位置
        xAxis.textColor = Color.parseColor("#aaadb3")
        xAxis.setTextSize(11f)
        // Turns an x value into a list index, so a point at x 2 is labelled with the MM-dd form of
        // currentTrendData[2].date. Values past the last index get an empty label.
        xAxis.valueFormatter = IAxisValueFormatter { value, _ ->
            val index = value.toInt()
            if (index < currentTrendData.size) {
                DateUtil.getMMdd(currentTrendData[index].date)
            } else ""
        }

        val leftAxis = line_chart.axisLeft // 获取left y轴
        val rightAxis = line_chart.axisRight // 获取right y轴
        rightAxis.isEnabled = false
        leftAxis.enableGridDashedLine(5f, 10f, 0f)
        leftAxis.textColor = Color.parseColor("#aaadb3")
        leftAxis.setTextSize(11f)
        leftAxis.axisMaximum = max
        leftAxis.axisMinimum = 0f
        line_chart.animateX(1000)

        val legend = line_chart.legend // 设置比例图样
        legend.form = Legend.LegendForm.LINE // 样式
    }

    // The parameter shadows the field, and showLineTrendData passes the field itself. If the chart
    // already has a dataset, its values are swapped; otherwise a styled cubic dataset is created.
    private fun setData(max: Float, currentTrendData: ArrayList<CustomerStatisticBean.LineDataByShow>) {

        setLineChartData(max)

        if (line_chart.data != null) {
            // 清除数据
            line_chart.clearValues()
        }

        val values = ArrayList<Entry>()
        for (i in 0 until currentTrendData.size) {
            // Each point's y is the metric value and its x is its index, which matches the axis
            // formatter.
            val b = currentTrendData[i].data.toFloat()
            values.add(Entry(i.toFloat(), b))
        }

        val dataSets = ArrayList<ILineDataSet>()

        if (line_chart.data != null && line_chart.data.dataSetCount > 0) {
            val set1: LineDataSet
            set1 = line_chart.data.getDataSetByIndex(0) as LineDataSet
            set1.setValues(values)
            set1.notifyDataSetChanged()
            line_chart.data.notifyDataChanged()
            line_chart.notifyDataSetChanged()

        } else {
            // create a dataset and give it a type
            val set1 = LineDataSet(values, null)
            set1.mode = LineDataSet.Mode.CUBIC_BEZIER
            set1.setDrawIcons(false)
            set1.enableDashedLine(10f, 0f, 0f)
            set1.setColor(Color.parseColor("#D83D7EFF"))
            set1.setDrawCircles(false)
            set1.setLineWidth(4.0f)
            set1.setCircleRadius(5f)
            set1.setDrawCircleHole(false)
            set1.setDrawValues(false)
            set1.setDrawFilled(true)
            // The fill reaches down to the left axis minimum, which setLineChartData has set to 0.
            set1.fillFormatter = IFillFormatter { dataSet, dataProvider ->
                line_chart.axisLeft
                        .axisMinimum
            }
            // On SDK 18 and above the fill uses the gradient drawable; below that a solid colour
            // is used.
            if (context != null && Utils.getSDKInt() >= 18) {
                val drawable: Drawable? = if (context != null) {
                    val context = this.context
                            ?: throw NullPointerException()
                    ContextCompat.getDrawable(context, R.drawable.line_chart_fade)
                } else
                    null
                set1.setFillDrawable(drawable)
            } else {
                set1.setFillColor(Color.parseColor("#FF3D7EFF"))
            }
            dataSets.add(set1) // add the datasets
        }
        // create a data object with the dataset

        val data = LineData(dataSets)
        // set data
        line_chart.data = data

        line_chart.invalidate()
    }

    // Replaces the user and reloads at once. loadData reads the date views, so this must only be
    // called after the view exists.
    fun setUserId(chooseUserId: String) {
        userId = chooseUserId
        loadData()
    }

    private fun loadData() {
        // Dates are sent exactly as the views display them.
        val params = HashMap<String, String>()
        params["startTime"] = tv_time_start.text.toString()
        params["endTime"] = tv_time_end.text.toString()
        // An empty value or "0" omits userid from the request.
        if (!TextUtils.isEmpty(userId) && "0" != userId) {
            params["userid"] = userId
        }
        Retrofits.api()
                .customerStatistic(params)
                .compose(bindToLifecycle())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(object : SpellSubscriber<CustomerStatisticBean>(loadingDialog("加载中...")) {
                    override fun onRequestResult(result: CustomerStatisticBean?) {
                        // All three lists are cleared before the result is checked, so a null
                        // result leaves empty lists and a blank chart.
                        sourceDistributedList.clear()
                        shareStatisticList.clear()
                        allLineData.clear()
                        if (result != null) {
                            showGeneralAnalysis(result.data)
                            if (DataUtil.isNotEmpty(result.lydata)) {
                                view_source.visibility = View.VISIBLE
                                sourceDistributedList.addAll(result.lydata)
                            } else {
                                view_source.visibility = View.GONE
                            }
                            // The share section appears only when the list is non-empty and userId
                            // is exactly "0". An empty userId hides it even though that request
                            // also omits userid.
                            if (DataUtil.isNotEmpty(result.fxdata) && "0" == userId) {
                                view_share.visibility = View.VISIBLE
                                shareStatisticList.addAll(result.fxdata)
                            } else {
                                view_share.visibility = View.GONE
                            }
                            // The line rows are kept whenever the result is non-null, without an
                            // emptiness check.
                            allLineData.addAll(result.linedata);
                        } else {
                            ToastUtils.showShort("暂无数据")
                            view_source.visibility = View.GONE
                            view_share.visibility = View.GONE
                        }
                        // SourceDistributed
                        (list_view_statistic.adapter as BaseAdapter).notifyDataSetChanged()
                        (list_view.adapter as BaseAdapter).notifyDataSetChanged()
                        // The chart is redrawn with the current metric, so a metric chosen earlier
                        // stays in effect after a reload.
                        showLineTrendData()
                    }

                    // On error nothing is cleared. The adapters keep their previous rows, the
                    // sections are hidden, and the chart keeps its last drawing.
                    override fun onRequestError(e: ApiException?) {
                        ToastUtils.showShort("获取数据失败")
                        view_source.visibility = View.GONE
                        view_share.visibility = View.GONE
                    }
                })
    }

    // Rebuilds currentTrendData from allLineData for the current metric while tracking the largest
    // value, which sets the axis top.
    private fun showLineTrendData() {
        currentTrendData.clear()
        var maxData = 0
        allLineData.forEach {
            var data = CustomerStatisticBean.LineDataByShow()
            when (currentTrend) {
                0 -> {
                    data.data = it.llrs
                }
                1 -> {
                    data.data = it.fwcs
                }
                2 -> {
                    data.data = it.llsj
                }
                3 -> {
                    data.data = it.fxcs
                }
            }
            data.date = it.date
            currentTrendData.add(data)
            if (data.data > maxData) {
                maxData = data.data
            }
        }
        // leave 20% headroom above the highest value, at least 3
        val showTopData = (maxData * 0.2f).toInt() + maxData
        this.setData(if (showTopData == 0) 3f else showTopData.toFloat(), currentTrendData)
    }

    // Fills the four summary text views from the response's data field.
    private fun showGeneralAnalysis(generalAnalysis: CustomerStatisticBean.GeneralAnalysis) {
        tv_zxll.text = generalAnalysis.xzllr
        tv_fwcs.text = generalAnalysis.fwcs
        tv_pjll.text = generalAnalysis.fwsj
        tv_fxcs.text = generalAnalysis.fxcs
    }

    // Parses with the default locale's percent format, which divides by 100 ("45%" gives 0.45). A
    // string that format cannot parse makes parse throw.
    private fun formatNumber(percent: String): Float {
        val format = NumberFormat.getPercentInstance()
        return format.parse(percent).toFloat()
    }
}
