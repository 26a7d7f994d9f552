/*
 * Fills a two-page pager with visit statistics from one VisitingListBean: page 0 shows visit
 * counts and page 1 shows visit durations, each as a line-chart trend above a ranking list.
 * instantiateItem inflates a page and stores its views in the lateinit fields. It then styles the
 * chart with initTrend and passes the matching trend and rank lists to the set...TrendData and
 * init...Ran helpers, which all work through those fields. The period code decides whether the
 * trend gets data and whether x labels are weekday names or the beans' own date strings. A tap on
 * the detail text goes to the optional AccessCallback.
 */
package com.norlalia.palmfactory.module.statistics.adapter

import android.content.Context
import android.graphics.Color
import android.support.v4.view.PagerAdapter
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView

import com.github.mikephil.charting.charts.LineChart
import com.github.mikephil.charting.components.AxisBase
import com.github.mikephil.charting.components.XAxis
import com.github.mikephil.charting.data.Entry
import com.github.mikephil.charting.data.LineData
import com.github.mikephil.charting.data.LineDataSet
import com.github.mikephil.charting.formatter.IAxisValueFormatter
import com.github.mikephil.charting.highlight.Highlight
import com.github.mikephil.charting.listener.OnChartValueSelectedListener
import com.norlalia.palmfactory.R
import com.norlalia.palmfactory.module.base.adapters.quickadapter.BaseAdapterHelper
import com.norlalia.palmfactory.module.base.adapters.quickadapter.QuickAdapter
import com.norlalia.palmfactory.module.statistics.bean.StatisticsTeamResultBean
import com.norlalia.palmfactory.widget.recylerview.manager.FullLinearLayoutManager

class AccessAdapter(
        private var code: String,
        private var isShowVisiting: Boolean,
        private var bean: StatisticsTeamResultBean.VisitingListBean
) : PagerAdapter() {

    /**
     * These view fields are reassigned each time a page is inflated, so they point at the most
     * recently built page; the helpers below must run after those assignments within the same
     * instantiateItem call.
     */
    private lateinit var tvTitle: TextView
    private lateinit var llTeamOverview: LinearLayout
    private lateinit var lineChart: LineChart

    private lateinit var rvRanking: RecyclerView
    private lateinit var tvAccessDetail: TextView

    private lateinit var rankPeopleAdapter: QuickAdapter<StatisticsTeamResultBean.VisitingListBean.PeopleRankBean>
    private lateinit var rankTimeAdapter: QuickAdapter<StatisticsTeamResultBean.VisitingListBean.TimeRankBean>

    /**
     * Seven weekday labels, Monday first, indexed by a trend point's list position when the period
     * code is "week" or "lastweek".
     */
    private val weeks = arrayOf("周一", "周二", "周三", "周四", "周五", "周六", "周日")
    private var position = 0

    /**
     * Implemented by the host to react when the detail text on either page is tapped.
     */
    interface AccessCallback {
        fun onClickAccessDetail()
    }

    private var callback: AccessCallback? = null

    fun setCallback(callback: AccessCallback) {
        this.callback = callback
    }

    /**
     * instantiateItem returns the page view itself as its key object, so plain equality matches a
     * view to its key.
     */
    override fun isViewFromObject(view: View, obj: Any): Boolean {
        return view == obj
    }

    /**
     * Fixed at two pages: index 0 for visit counts, any other index for visit durations.
     */
    override fun getCount(): Int {
        return 2
    }

    /**
     * The position parameter shadows the field of the same name, so the titles, the branch below
     * and the marker text all follow the page being built.
     */
    override fun instantiateItem(container: ViewGroup, position: Int): ViewGroup {
        val accessView = LayoutInflater.from(container.context)
                .inflate(R.layout.item_access_chart, container, false) as LinearLayout
        tvTitle = accessView.findViewById(R.id.tvTitle)
        llTeamOverview = accessView.findViewById(R.id.llTeamOverview)
        lineChart = accessView.findViewById(R.id.lineChart)
        val markerLayout = accessView.findViewById<LinearLayout>(R.id.llLineChartMarker)
        val markerDate = accessView.findViewById<TextView>(R.id.tvLineChartDate)
        val markerValue = accessView.findViewById<TextView>(R.id.tvLineChartValue)
        rvRanking = accessView.findViewById(R.id.rvRanking)
        tvAccessDetail = accessView.findViewById(R.id.tvAccessDetail)

        val trendTitle = accessView.findViewById<TextView>(R.id.tvLineChartTypeTitle)
        trendTitle.text = if (position == 0) "日拜访人数" else "日拜访时长"
        val rankTitle = accessView.findViewById<TextView>(R.id.tvRankTypeTitle)
        rankTitle.text = if (position == 0) "拜访人数排行" else "拜访时长排行"

        // The tap is dropped when no callback has been set.
        tvAccessDetail.setOnClickListener {
            this.callback?.onClickAccessDetail()
        }

        // Styling runs for every page, even one whose trend stays hidden, before any data is
        // assigned.
        initTrend()
        // For one-day periods the trend area stays hidden and gets neither a selection listener
        // nor data. Longer periods show it only when isShowVisiting is set.
        if (code == "today" || code == "yesterday") {
            llTeamOverview.visibility = View.GONE
        } else {
            llTeamOverview.visibility = if (isShowVisiting) View.VISIBLE else View.GONE
            lineChart.setOnChartValueSelectedListener(object : OnChartValueSelectedListener {
                override fun onNothingSelected() {
                    markerLayout.visibility = View.GONE
                }

                // The marker shows the label stored in the entry's data (weekday name or date) and
                // the y value truncated to an integer, so a duration of 2.7 reads as "2h".
                override fun onValueSelected(e: Entry?, h: Highlight?) {
                    e?.let {
                        markerLayout.visibility = View.VISIBLE
                        markerDate.text = it.data.toString()
                        val value = if (position == 0) "拜访人数：%s" else "拜访时长：%sh"
                        markerValue.text = String.format(value, it.y.toInt())
                    }
                }

            })
        }

        this.position = position
        if (position == 0) {
            tvTitle.text = "拜访人数"
            if (code != "today" && code != "yesterday") {
                bean.peopleTrend?.let { list ->
                    setPeopleTrendData(list)
                }
            }

            bean.peopleRank?.let {
                initPeopleRan(container.context, it)
            }
        } else {
            tvTitle.text = "拜访时长"
            if (code != "today" && code != "yesterday") {
                bean.timeTrend?.let { list ->
                    setTimeTrendData(list)
                }
            }

            bean.timeRank?.let {
                initTimeRan(container.context, it)
            }
        }

        // The view is added to the container here, as PagerAdapter expects from instantiateItem;
        // destroyItem later removes this same object.
        container.addView(accessView);
        return accessView
    }

    override fun destroyItem(container: ViewGroup, position: Int, obj: Any) {
        container.removeView(obj as ViewGroup)
    }

    private fun initTrend() {
        lineChart.description = null
        // Empty text in a transparent colour keeps a chart without data blank instead of showing a
        // placeholder message.
        lineChart.setNoDataText("")
        lineChart.setNoDataTextColor(Color.TRANSPARENT)
        lineChart.setDrawGridBackground(false)
        lineChart.setDrawBorders(false)
        val legend = lineChart.legend
        legend.isEnabled = false
        lineChart.xAxis.run {
            granularity = 1f
            textColor = Color.GRAY
            lineChart.xAxis.setDrawGridLines(true)
            position = XAxis.XAxisPosition.BOTTOM // X轴底部显示
        }
        lineChart.xAxis.axisLineColor = Color.TRANSPARENT // X轴颜色
        lineChart.axisLeft.run {
            textColor = Color.parseColor("#FFA1A2A7")
            lineChart.axisLeft.enableGridDashedLine(3f, 8f, 1f)
            axisLineColor = Color.TRANSPARENT
        }
        lineChart.axisRight.isEnabled = false
        lineChart.xAxis.setAvoidFirstLastClipping(true)

        // Both axes start at zero and vertical zoom is off, so counts and durations are always
        // drawn from a zero baseline.
        lineChart.axisLeft.axisMinimum = 0f
        lineChart.axisRight.axisMinimum = 0f
        lineChart.setScaleYEnabled(false)
    }

    private fun setPeopleTrendData(list: List<StatisticsTeamResultBean.VisitingListBean.PeopleTrendBean>) {
        // The largest count sets the number of y labels, capped at 5: counts 2, 7 and 3 give a
        // maximum of 7, so 5 labels; counts 1 and 2 give 2 labels; an empty list or all-zero
        // counts passes 0.
        val rate = getPeopleTrendLabelCount(list)
        lineChart.axisLeft.setLabelCount(if (rate > 5) 5 else rate)
        lineChart.axisLeft.zeroLineColor = Color.GRAY

        // Each point's x is its list index and its y the count; the entry's data carries the label
        // that the selection marker later displays.
        val values = ArrayList<Entry>()
        for (i in 0 until list.size) {
            // Weekday names are attached only when the list fits in seven slots and the period is
            // a week; otherwise the bean's date string becomes the label.
            if (list.size <= 7 && (code == "week" || code == "lastweek")) {
                values.add(Entry(i.toFloat(), list[i].count.toFloat(), weeks[i]))
            } else {
                values.add(Entry(i.toFloat(), list[i].count.toFloat(), list[i].date))
            }
        }

        val set = LineDataSet(values, "")
        set.valueTextSize = 9f
        set.valueTextColor = Color.TRANSPARENT
        set.color = Color.parseColor("#0A9AEF")
        set.fillColor = Color.parseColor("#D80A9AEF")
        set.setDrawFilled(true)
        set.setCircleColor(Color.parseColor("#0A9AEF"))
        set.lineWidth = 1f
        set.circleRadius = 3f
        set.highLightColor = Color.GRAY

        // Turns an x value back into a label: values outside 0 until list.size give an empty
        // string, and fractional values are truncated, so 3.5 on a five-item list reads item 3.
        lineChart.xAxis.valueFormatter = object : IAxisValueFormatter {
            override fun getFormattedValue(value: Float, axis: AxisBase?): String {
                return if (list.size <= value || value < 0) "" else {
                    if (code == "week" || code == "lastweek") weeks[value.toInt()] else list[value.toInt()].date
                }
            }
        }

        val dataSets = ArrayList<LineDataSet>()
        dataSets.add(set)
        val data = LineData(dataSets.toList())
        // Assigning data replaces whatever the chart held before, and invalidate makes it redraw
        // with the new set.
        lineChart.data = data
        lineChart.invalidate()
    }

    private fun setTimeTrendData(list: List<StatisticsTeamResultBean.VisitingListBean.TimeTrendBean>) {
        val rate = getTimeTrendLabelCount(list)
        lineChart.axisLeft.setLabelCount(if (rate > 5) 5 else rate)
        // Unlike the count chart, the duration chart keeps its zero line invisible.
        lineChart.axisLeft.zeroLineColor = Color.TRANSPARENT

        val values = ArrayList<Entry>()
        for (i in 0 until list.size) {
            // Entries always carry day as their label; the weekday substitution for week periods
            // happens only in the axis formatter below, not in the marker.
            values.add(Entry(i.toFloat(), list[i].timelong.toFloat(), list[i].day))
        }

        val set = LineDataSet(values, "")
        set.valueTextSize = 9f
        set.valueTextColor = Color.TRANSPARENT
        set.color = Color.parseColor("#FFC65E")
        set.fillColor = Color.parseColor("#D8FFC65E")
        set.setDrawFilled(true)
        set.setCircleColor(Color.parseColor("#FFC65E"))
        set.lineWidth = 1f
        set.circleRadius = 3f
        set.highLightColor = Color.GRAY

        lineChart.xAxis.valueFormatter = object : IAxisValueFormatter {
            override fun getFormattedValue(value: Float, axis: AxisBase?): String {
                return if (list.size <= value || value < 0) "" else {
                    if (code == "week" || code == "lastweek") weeks[value.toInt()] else list[value.toInt()].day
                }
            }
        }

        val dataSets = ArrayList<LineDataSet>()
        dataSets.add(set)
        val data = LineData(dataSets.toList())
        lineChart.data = data
        lineChart.invalidate()
    }

    /**
     * Returns the largest count in the list, or 0 when the list is empty or no count is positive.
     */
    private fun getPeopleTrendLabelCount(list: List<StatisticsTeamResultBean.VisitingListBean.PeopleTrendBean>): Int {
        var rate = 0
        for (bean in list) {
            if (rate < bean.count) {
                rate = bean.count
            }
        }
        return rate
    }

    /**
     * Works like the count version but on timelong; the running maximum is stored after toInt, so
     * a top value of 3.6 gives 3 labels.
     */
    private fun getTimeTrendLabelCount(list: List<StatisticsTeamResultBean.VisitingListBean.TimeTrendBean>): Int {
        var rate = 0
        for (bean in list) {
            if (rate < bean.timelong) {
                rate = bean.timelong.toInt()
            }
        }
        return rate
    }

    private fun initPeopleRan(context: Context,
                        list: List<StatisticsTeamResultBean.VisitingListBean.PeopleRankBean>) {
        // Each call builds a fresh adapter over the given list and installs it, so the ranking
        // shows only the list passed in last.
        rankPeopleAdapter = object : QuickAdapter<StatisticsTeamResultBean.VisitingListBean.PeopleRankBean>(context, R.layout.item_statistics_people_ran, list) {
            override fun convert(helper: BaseAdapterHelper, item: StatisticsTeamResultBean.VisitingListBean.PeopleRankBean) {
                // Any exception while binding a row is caught and ignored, so that row keeps
                // whatever fields were set before the failure.
                try {
                    val tvUserName = helper.getTextView(R.id.tvUserName)
                    tvUserName.text = item.username

                    val progressBar = helper.getProgressBar(R.id.progressBar)
                    // The share is scaled by 100 and truncated, so a percentage of 0.456 sets
                    // progress 45.
                    progressBar.progress = (100 * item.percentage).toInt()

                    val tvNum = helper.getTextView(R.id.tvNum)
                    tvNum.text = item.count.toString()
                } catch (e: Exception) {

                }
            }
        }
        rvRanking.isNestedScrollingEnabled = false
        // Nested scrolling is off for the ranking list, and the list uses FullLinearLayoutManager
        // in place of the default layout manager.
        rvRanking.layoutManager = FullLinearLayoutManager(context)
        rvRanking.adapter = rankPeopleAdapter
    }

    private fun initTimeRan(context: Context,
                        list: List<StatisticsTeamResultBean.VisitingListBean.TimeRankBean>) {
        // Mirrors the people ranking but binds realname and timelong from TimeRankBean and uses
        // the time ranking row layout.
        rankTimeAdapter = object : QuickAdapter<StatisticsTeamResultBean.VisitingListBean.TimeRankBean>(context, R.layout.item_statistics_time_ran, list) {
            override fun convert(helper: BaseAdapterHelper, item: StatisticsTeamResultBean.VisitingListBean.TimeRankBean) {
                try {
                    val tvUserName = helper.getTextView(R.id.tvUserName)
                    tvUserName.text = item.realname

                    val progressBar = helper.getProgressBar(R.id.progressBar)
                    progressBar.progress = (100 * item.percentage).toInt()

                    val tvNum = helper.getTextView(R.id.tvNum)
                    // Unlike the people ranking, the number column shows timelong as given,
                    // without any formatting.
                    tvNum.text = item.timelong
                } catch (e: Exception) {

                }
            }
        }
        rvRanking.isNestedScrollingEnabled = false
        rvRanking.layoutManager = FullLinearLayoutManager(context)
        rvRanking.adapter = rankTimeAdapter
    }
}
