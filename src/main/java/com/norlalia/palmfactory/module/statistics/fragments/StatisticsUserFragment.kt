/*
 * Shows one member's statistics for a period code: two headline figures with up and down arrows, a
 * seven-day trend line chart, a share-channel pie chart with its own legend, and a ranked table.
 * initData reads the arguments, sets the comparison captions, sets up both charts once and calls
 * autoRefresh; the refresh listener then runs getUserStatisticsData through getData. A successful
 * reply is split over showRealData, showTrend and showChannel (each chart only when its isShow
 * flag is set) and showList, which refills rankList for rankAdapter. Tapping a chart point or
 * slice fills a marker view, and clearing the selection hides it.
 */
package com.norlalia.palmfactory.module.statistics.fragments

import android.graphics.Color
import android.graphics.drawable.Drawable
import android.graphics.drawable.GradientDrawable
import android.os.Bundle
import android.util.TypedValue
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView

import com.github.mikephil.charting.components.XAxis
import com.github.mikephil.charting.data.Entry
import com.github.mikephil.charting.data.LineData
import com.github.mikephil.charting.data.LineDataSet
import com.github.mikephil.charting.data.PieData
import com.github.mikephil.charting.data.PieDataSet
import com.github.mikephil.charting.data.PieEntry
import com.github.mikephil.charting.formatter.IAxisValueFormatter
import com.github.mikephil.charting.formatter.IValueFormatter
import com.github.mikephil.charting.highlight.Highlight
import com.github.mikephil.charting.listener.OnChartValueSelectedListener
import com.github.mikephil.charting.utils.MPPointF
import com.norlalia.palmfactory.R
import com.norlalia.palmfactory.data.http.Retrofits
import com.norlalia.palmfactory.data.http.exception.ApiException
import com.norlalia.palmfactory.data.http.response.bean.ResultBean
import com.norlalia.palmfactory.data.http.subscriber.TokenSubscriber
import com.norlalia.palmfactory.module.base.adapters.quickadapter.BaseAdapterHelper
import com.norlalia.palmfactory.module.base.adapters.quickadapter.QuickAdapter
import com.norlalia.palmfactory.module.base.fragments.BaseFragment
import com.norlalia.palmfactory.module.statistics.bean.StatisticsUserResultBean
import com.norlalia.palmfactory.module.statistics.bean.StatisticsUserResultBean.ChannelListBean
import com.norlalia.palmfactory.module.statistics.bean.StatisticsUserResultBean.RankListBean
import com.norlalia.palmfactory.module.statistics.bean.StatisticsUserResultBean.TrendListBean
import com.norlalia.palmfactory.widget.recylerview.decoration.SpaceItemDecoration
import com.norlalia.palmfactory.widget.recylerview.manager.FullLinearLayoutManager
import com.qmuiteam.qmui.util.QMUIDisplayHelper
import com.qmuiteam.qmui.util.QMUIStatusBarHelper

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

import java.math.BigDecimal
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Locale

import kotlin.jvm.JvmStatic

import kotlinx.android.synthetic.main.fragment_statistics_user.*

import org.jetbrains.anko.textColor

private const val USER_ID = "userId"
private const val NAME = "name"
private const val CODE = "code"

/**
 * 单个成员数据统计
 */
class StatisticsUserFragment : BaseFragment() {
    private var userId: String? = null
    private var code: String? = null
    private var name: String? = null

    /**
     * Bound to rankList, which showList clears and refills in place.
     */
    private lateinit var rankAdapter: QuickAdapter<RankListBean>
    private val yyyyMMddFormat = SimpleDateFormat("yyyy/MM/dd", Locale.getDefault())

    private var rankList = ArrayList<RankListBean>()

    override fun layoutId(): Int {
        return R.layout.fragment_statistics_user
    }

    override fun initView(contentView: View) {
        // 数据展示
        rankAdapter = object : QuickAdapter<RankListBean>(context, R.layout.item_statistics, rankList) {
            override fun convert(helper: BaseAdapterHelper, item: RankListBean) {
                try {
                    // Rows alternate backgrounds by adapter position: even positions are white and
                    // odd positions use color_FAFBFF.
                    val itemPosition = helper.adapterPosition
                    helper.getLinearLayout(R.id.llStatistics).setBackgroundColor(if (itemPosition % 2 == 0) resources.getColor(R.color.color_FFFFFF) else resources.getColor(R.color.color_FAFBFF))
                    helper.getTextView(R.id.tvTableValueOne).text = item.businessname
                    helper.getTextView(R.id.tvTableValueTwo).text = item.viewcount.toString()
                    helper.getTextView(R.id.tvTableValueThree).text = item.time.toString()
                    helper.getTextView(R.id.tvTableValueFour).text = item.avgtime
                } catch (e: Exception) {

                }
            }
        }
        // 各种item间隔
        rvContent.isNestedScrollingEnabled = false
        rvContent.layoutManager = FullLinearLayoutManager(context, LinearLayout.VERTICAL, false)
        rvContent.addItemDecoration(SpaceItemDecoration(1))
        rvContent.adapter = rankAdapter

        refreshLayout.setOnRefreshListener {
            getData()
            // The spinner is also closed after a delay of 2000 whatever the reply; onSuccess and
            // onFailure may close it sooner.
            refreshLayout.finishRefresh(2000)
        }
        refreshLayout.setEnableLoadMore(false)

    }

    override fun initData(savedInstanceState: Bundle?) {
        arguments?.let {
            userId = it.getString(USER_ID)
            code = it.getString(CODE)
            name = it.getString(NAME)
        }

        // Each period and its previous counterpart share one caption; an unknown code gives an
        // empty caption.
        val txt = when (code) {
            "yesterday" -> "比昨日"
            "today" -> "比昨日"
            "week" -> "比上周"
            "lastweek" -> "比上周"
            "month" -> "比上月"
            "lastmonth" -> "比上月"
            else -> ""
        }

        tvPeopleNumRateTitle.text = txt
        tvTimeNumRateTitle.text = txt

        initTrend()
        initChannel()

        // The first load runs through the refresh listener, which calls getData.
        refreshLayout.autoRefresh()
    }

    /**
     * Single entry point for loading, used by the refresh listener.
     */
    private fun getData() {
        getUserStatisticsData()
    }

    companion object {
        @JvmStatic
        fun newInstance(userId: String, code: String, name: String) = StatisticsUserFragment().apply {
            arguments = Bundle().apply {
                putString(USER_ID, userId)
                putString(CODE, code)
                putString(NAME, name)
            }
        }
    }

    /**
     * 初始化渠道
     */
    private fun initChannel() {
        pieChart.legend.isEnabled = false//不显示图例
        pieChart.setUsePercentValues(true)

        pieChart.description.isEnabled = false
        pieChart.setExtraOffsets(5f, 10f, 5f, 5f)

        pieChart.setNoDataText("")
        pieChart.setNoDataTextColor(Color.TRANSPARENT)

        pieChart.isDrawHoleEnabled = true
        pieChart.setHoleColor(Color.WHITE)

        // The transparent circle is white with a radius of 0, so only the white hole of radius 60
        // shows.
        pieChart.setTransparentCircleColor(Color.WHITE)
        pieChart.setTransparentCircleAlpha(110)

        pieChart.setDrawEntryLabels(false)
        pieChart.setDrawCenterText(false)

        pieChart.setHoleRadius(60f)
        pieChart.setTransparentCircleRadius(0f)

        pieChart.rotationAngle = 0f
        pieChart.isRotationEnabled = false
        // 触摸点击是否高亮
        pieChart.isHighlightPerTapEnabled = true
        pieChart.setDrawEntryLabels(false)
        // The tap marker reads the type string that setChannelData stores as entry data, and shows
        // that channel's dot and count.
        pieChart.setOnChartValueSelectedListener(object : OnChartValueSelectedListener {
            override fun onValueSelected(e: Entry?, h: Highlight?) {
                if (e != null) {
                    val bg = GradientDrawable()
                    bg.cornerRadius = 20f
                    // A 5 dp rounded dot colored like the channel is drawn beside the marker text.
                    bg.setSize(QMUIDisplayHelper.dpToPx(5), QMUIDisplayHelper.dpToPx(5))
                    var sColor: Int = 0
                    var sType = ""

                    // Only data "1"–"6" is matched. The zero-total placeholder, whose data is
                    // 100f, leaves the dot color 0 (transparent) and an empty channel name.
                    when (e.data) {
                        "1" -> {
                            sColor = Color.parseColor("#A08BCC")
                            sType = "Email"
                        }
                        "2" -> {
                            sColor = Color.parseColor("#0580C8")
                            sType = "微信好友"
                        }
                        "3" -> {
                            sColor = Color.parseColor("#F4984E")
                            sType = "朋友圈"
                        }
                        "4" -> {
                            sColor = Color.parseColor("#D77B80")
                            sType = "QQ"
                        }
                        "5" -> {
                            sColor = Color.parseColor("#12BEAB")
                            sType = "二维码"
                        }
                        "6" -> {
                            sColor = Color.parseColor("#12BEAB")
                            sType = "小程序"
                        }
                    }
                    bg.setColor(sColor)
                    bg.setBounds(0, 0, bg.minimumWidth, bg.minimumHeight)
                    tvPieChartValue.compoundDrawablePadding = QMUIDisplayHelper.dpToPx(10)
                    tvPieChartValue.setCompoundDrawables(bg, null, null, null)
                    // Shows the raw count from e.y, cut to an integer, not a percentage.
                    tvPieChartValue.text = "$sType：${e.y.toInt()}"
                    llPieChartMarker.visibility = View.VISIBLE
                }
            }

            override fun onNothingSelected() {
                llPieChartMarker.visibility = View.GONE
            }
        })
    }

    /**
     * 设置渠道数据
     */
    private fun setChannelData(channelList: List<ChannelListBean>) {
        val entries = ArrayList<PieEntry>()
        val colors = ArrayList<Int>()

        // Legend rows from the previous reply are removed before new ones are added.
        llLegend.removeAllViews()
        llLegend.requestLayout()
        var sum = 0F
        // The sum is the base for each legend percentage and decides whether the grey zero ring is
        // drawn.
        for (i in channelList.indices) {
            sum += channelList[i].count
        }
        for (i in channelList.indices) {

            //将item中百分比，type，count封装到相应的对象中，type 1：Email，2：微信好友，3：朋友圈，4：QQ，5：二维码，6：小程序
            // 总数为0时百分比按0处理
            val b = if (sum > 0) BigDecimal((channelList[i].count / sum).times(100).toDouble()) else BigDecimal.ZERO
            // Rounds half up to a whole percent. Three channels with count 1 each (sum 3) give
            // 33.33 each, so each shows 33% and the legend totals 99%.
            val newPer = b.setScale(0, BigDecimal.ROUND_HALF_UP)

            // The type goes into the entry's data as a string, which the tap listener in
            // initChannel matches against "1" to "6".
            entries.add(PieEntry(channelList[i].count.toFloat(), "", null, channelList[i].type.toString()))
            //添加表示色的文本框
            val txt = TextView(context)
            txt.textColor = resources.getColor(R.color.primaryText)
            val lp = ViewGroup.LayoutParams(QMUIDisplayHelper.dpToPx(100), ViewGroup.LayoutParams.WRAP_CONTENT)
            txt.layoutParams = lp
            txt.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 12f)
            val bg = GradientDrawable()
            bg.cornerRadius = 20f
            bg.setSize(QMUIDisplayHelper.dpToPx(5), QMUIDisplayHelper.dpToPx(5))
            var sColor = 0
            var sType = ""
            // Types 1 to 6 set the dot color and the legend text; any other type keeps color 0 and
            // empty text, but its legend row is still added.
            when (channelList[i].type) {
                1 -> {
                    sColor = Color.parseColor("#A08BCC")
                    sType = "Email $newPer%"
                }
                2 -> {
                    sColor = Color.parseColor("#0580C8")
                    sType = "微信好友 $newPer%"
                }
                3 -> {
                    sColor = Color.parseColor("#F4984E")
                    sType = "朋友圈 $newPer%"
                }
                4 -> {
                    sColor = Color.parseColor("#D77B80")
                    sType = "QQ $newPer%"
                }
                5 -> {
                    sColor = Color.parseColor("#12BEAB")
                    sType = "二维码 $newPer%"
                }
                6 -> {//小程序
                    sColor = Color.parseColor("#12BEAB")
                    sType = "小程序 $newPer%"
                }
            }
            colors.add(sColor)
            txt.text = sType
            bg.setColor(sColor)
            bg.setBounds(0, 0, bg.minimumWidth, bg.minimumHeight)
            txt.compoundDrawablePadding = QMUIDisplayHelper.dpToPx(10)
            txt.setCompoundDrawables(bg, null, null, null)
            llLegend.addView(txt)
        }

        val dataSet = PieDataSet(entries, "")
        // Slice values would print as whole counts, but the value text is made transparent below,
        // so only the tap marker shows numbers.
        dataSet.valueFormatter = IValueFormatter { value, entry, dataSetIndex, viewPortHandler -> "${value.toInt()}" }
        dataSet.setDrawIcons(false)

        dataSet.iconsOffset = MPPointF(0f, 40f)
        dataSet.selectionShift = 5f
        dataSet.colors = colors

        val data = PieData(dataSet)
        data.setValueTextSize(11f)
        data.setValueTextColor(Color.TRANSPARENT)

        //----------------------为零时------------------
        if (sum <= 0) {
            colors.clear()
            colors.add(Color.parseColor("#E9EAF2"))

            entries.clear()
            entries.add(PieEntry(100f, "", null, 100f))
        }

        pieChart.data = data
        // Clears the previous selection before the new data is drawn.
        pieChart.highlightValues(null)
        pieChart.invalidate()
    }

    /**
     * 初始化7日趋势
     */
    private fun initTrend() {
        lineChart.description = null
        lineChart.setNoDataText("")
        lineChart.setNoDataTextColor(Color.TRANSPARENT)
        lineChart.setDrawGridBackground(false)
        lineChart.setDrawBorders(false)

        lineChart.legend.isEnabled = false

        // X values are list indices, so a granularity of 1 keeps one label for each day index.
        lineChart.xAxis.granularity = 1f
        lineChart.xAxis.textColor = Color.GRAY
        lineChart.xAxis.setDrawGridLines(true)
        lineChart.xAxis.position = XAxis.XAxisPosition.BOTTOM
        lineChart.xAxis.axisLineColor = Color.TRANSPARENT
        lineChart.axisLeft.textColor = Color.parseColor("#FFA1A2A7")
        lineChart.axisLeft.enableGridDashedLine(3f, 8f, 1f)
        lineChart.axisLeft.axisLineColor = Color.TRANSPARENT
        lineChart.axisRight.isEnabled = false

        lineChart.xAxis.setAvoidFirstLastClipping(true)
        // Both y axes start at 0.
        lineChart.axisLeft.axisMinimum = 0f
        lineChart.axisRight.axisMinimum = 0f

        // Only horizontal zoom is allowed.
        lineChart.setScaleYEnabled(false)

        lineChart.setOnChartValueSelectedListener(object : OnChartValueSelectedListener {
            override fun onValueSelected(e: Entry?, h: Highlight?) {
                if (e != null) {
                    llLineChartMarker.visibility = View.VISIBLE
                    // The entry data holds the day's date, set by setTrendData.
                    tvLineChartDate.text = e.data.toString()
                    tvLineChartValue.text = String.format("新增访客：%s", e.y.toInt())
                }
            }

            override fun onNothingSelected() {
                llLineChartMarker.visibility = View.GONE
            }
        })
    }

    private fun setTrendData(trendList: List<TrendListBean>) {

        // The highest daily count sets the y-axis label count, capped at 5: a maximum of 12 gives
        // 5 labels and a maximum of 3 gives 3.
        var max = getLabelCount(trendList)

        lineChart.axisLeft.setLabelCount(if (max > 5) 5 else max)
        lineChart.axisLeft.setZeroLineColor(Color.TRANSPARENT)

        val values = ArrayList<Entry>()
        for (i in trendList.indices) {
            val x = i.toFloat()
            val y = trendList[i].count.toFloat()
            // x is the list index, and the date goes along as entry data for the tap marker.
            values.add(Entry(x, y, trendList[i].date))
        }

        val set1 = LineDataSet(values, "")

        set1.valueTextSize = 9F
        // Point values are hidden; the tap marker shows them instead.
        set1.setValueTextColor(Color.TRANSPARENT)

        set1.color = Color.parseColor("#FFC65E")//曲线颜色
        set1.fillColor = Color.parseColor("#D8FFC65E")//阴影，需要开启了阴影 setDrawFilled(true)
        set1.setDrawFilled(true)//是否开启阴影

        set1.setCircleColor(Color.parseColor("#FFC65E"))//点颜色
        set1.lineWidth = 1F //设置折线宽度
        set1.circleRadius = 3F //圆点的半径
        set1.highLightColor = Color.GRAY //设置比线高亮的颜色

        // Maps an index on the x axis back to its date; values outside the list get an empty
        // label.
        lineChart.xAxis.valueFormatter = IAxisValueFormatter { value, axis ->
            if (trendList.size <= value || value < 0) {
                ""
            } else {
                trendList[value.toInt()].date
            }
        }
        val dataSets = ArrayList<LineDataSet>().apply {
            add(set1)
        }.toList()
        val data = LineData(dataSets)

        lineChart.data = data

        lineChart.invalidate()

    }

    /**
     * Returns the largest count, or 0 for an empty list.
     */
    private fun getLabelCount(trendList: List<TrendListBean>): Int {
        var max = 0
        trendList.forEach {
            if (max < it.count) {
                max = it.count
            }
        }
        return max
    }

    /**
     * 获取数据统计
     * */
    private fun getUserStatisticsData() {
        // Requests the member's data for userId and code; bindToLifecycle ties the call to the
        // fragment's lifecycle, and the callbacks run on the main thread.
        Retrofits.api().getUserStatisticsDataV3(userId, code)
                .compose(bindToLifecycle())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(object : TokenSubscriber<StatisticsUserResultBean>() {
                    override fun onFailure(e: ApiException?) {
                        // The synthetic view reference is null once the view is gone, so the
                        // callback stops here.
                        if (refreshLayout == null) {
                            return
                        }
                        refreshLayout.finishRefresh()
                    }

                    override fun onTokenInvalid() {
                        logout()
                    }

                    override fun onSuccess(result: ResultBean<StatisticsUserResultBean>?) {
                        if (refreshLayout == null) {
                            return
                        }
                        refreshLayout.finishRefresh()
                        if (result?.data != null) {

                            // A date that fails to parse only skips the caption; the rest of the
                            // reply is still shown.
                            try {
                                //起止日期格式 yyyy/MM/dd，同一年时省略年份
                                val start = result.data.timeMap.startTime
                                val end = result.data.timeMap.endTime
                                val sCd = Calendar.getInstance()
                                sCd.time = yyyyMMddFormat.parse(start)
                                if (Calendar.getInstance().get(Calendar.YEAR) == sCd.get(Calendar.YEAR)) {
                                    tvSelectDate.text = "${start.substring(start.indexOf("/") + 1, start.length)}-${end.substring(end.indexOf("/") + 1, end.length)}"
                                } else {
                                    tvSelectDate.text = "$start-$end"
                                }
                            } catch (e: Exception) {

                            }
                            //显示指标数据
                            showRealData(result)
                            //7日趋势
                            if (result.data.isShowTrend) {
                                ll7DayTrend.visibility = View.VISIBLE
                                showTrend(result)
                            } else {
                                ll7DayTrend.visibility = View.GONE
                            }
                            //渠道分析
                            if (result.data.isShowChannel) {
                                ll7DayChannel.visibility = View.VISIBLE
                                showChannel(result)
                            } else {
                                ll7DayChannel.visibility = View.GONE
                            }
                            //列表
                            showList(result)
                        }
                    }
                })
    }

    /**
     * 显示渠道数据
     */
    private fun showChannel(result: ResultBean<StatisticsUserResultBean>) {
        // A null or empty channel list still goes through setChannelData as an empty list, which
        // draws the grey zero ring and clears the legend.
        if (result.data.channelList != null && !result.data.channelList.isEmpty()) {
            setChannelData(result.data.channelList)
        } else {
            setChannelData(ArrayList())
        }
    }

    /**
     * 显示7日趋势数据
     */
    private fun showTrend(result: ResultBean<StatisticsUserResultBean>) {
        // A null or empty trend still goes through as an empty list, which replaces the previous
        // line data.
        if (result.data.trendList != null && !result.data.trendList.isEmpty()) {
            setTrendData(result.data.trendList)
        } else {
            setTrendData(ArrayList())
        }
    }

    /**
     * 显示实时数据
     * */
    private fun showRealData(result: ResultBean<StatisticsUserResultBean>) {
        // Nothing is updated when realData is null, so the previous figures stay.
        if (result.data.realData != null) {
            val drawPeopleNum: Drawable
            // A minus sign in the rate gives the green down arrow. Otherwise a new-visitor count
            // of 0 or below also gives down, and newnum must parse as a number. Only a positive
            // count gets the red up arrow.
            if (result.data.realData.sequential.contains("-")) {
                drawPeopleNum = resources.getDrawable(R.drawable.ic_down)
                tvPeopleNumRate.setTextColor(Color.parseColor("#7ED321"))
            } else {
                if (result.data.realData.newnum.toDouble() <= 0) {
                    drawPeopleNum = resources.getDrawable(R.drawable.ic_down)
                    tvPeopleNumRate.setTextColor(Color.parseColor("#7ED321"))
                } else {
                    drawPeopleNum = resources.getDrawable(R.drawable.ic_up)
                    tvPeopleNumRate.setTextColor(Color.parseColor("#F42850"))
                }
            }
            // Bounds have to be set for setCompoundDrawables to draw the icon.
            drawPeopleNum.setBounds(0, 0, drawPeopleNum.minimumWidth, drawPeopleNum.minimumHeight)
            tvPeopleNumRate.compoundDrawablePadding = QMUIDisplayHelper.dpToPx(5)
            tvPeopleNumRate.setCompoundDrawables(drawPeopleNum, null, null, null)

            val drawTimeNum: Drawable
            // Same arrow rule for the average time: a minus in avgsequential or an avgtime of 0 or
            // below shows down.
            if (result.data.realData.avgsequential.contains("-")) {
                drawTimeNum = resources.getDrawable(R.drawable.ic_down)
                tvTimeNumRate.setTextColor(Color.parseColor("#7ED321"))
            } else {
                if (result.data.realData.avgtime.toDouble() <= 0) {
                    drawTimeNum = resources.getDrawable(R.drawable.ic_down)
                    tvTimeNumRate.setTextColor(Color.parseColor("#7ED321"))
                } else {
                    drawTimeNum = resources.getDrawable(R.drawable.ic_up)
                    tvTimeNumRate.setTextColor(Color.parseColor("#F42850"))
                }
            }
            drawTimeNum.setBounds(0, 0, drawTimeNum.minimumWidth, drawTimeNum.minimumHeight)
            tvTimeNumRate.compoundDrawablePadding = QMUIDisplayHelper.dpToPx(5)
            tvTimeNumRate.setCompoundDrawables(drawTimeNum, null, null, null)

            //----------------------------设置显示值------------------
            tvPeopleNum.text = result.data.realData.newnum
            tvPeopleNumRate.text = result.data.realData.sequential

            tvTimeNum.text = result.data.realData.avgtime
            tvTimeNumRate.text = result.data.realData.avgsequential
        }
    }

    /** 列表 **/
    private fun showList(result: ResultBean<StatisticsUserResultBean>) {
        // Cleared first, so each reply replaces the whole table; a null or empty rankList shows
        // the empty top-5 text instead.
        rankList.clear()
        if (result.data.rankList != null && !result.data.rankList.isEmpty()) {
            rankList.addAll(result.data.rankList)
            tvTop5Empty.visibility = View.GONE
        } else {
            rankList.addAll(ArrayList())
            tvTop5Empty.visibility = View.VISIBLE
        }

        rankAdapter.notifyDataSetChanged()
    }

    override fun lazyLoad() {
        // Switches the host activity's status bar to light mode when this page is lazily loaded.
        QMUIStatusBarHelper.setStatusBarLightMode(activity)
    }

}
