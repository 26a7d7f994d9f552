/*
 * Draws a trend line chart of eight fixed values, each labelled by date, and also holds a general
 * helper for drawing one or more styled lines. initData calls setLineChartData, which gives the
 * labels and values to MPChartManager to set up and fill trend_linechart. setLineChart wraps a
 * single series into the list form that setLinesChart takes. setLinesChart configures the axes,
 * legend and zoom, then setLinesChartData turns each series into Entries. It either updates the
 * chart's existing datasets or builds new ones, colouring them from the two arrays by dataset
 * position.
 */
package com.norlalia.palmfactory.nmodule.home.fragment

import android.graphics.Color
import android.os.Bundle
import android.view.View

import com.github.mikephil.charting.charts.LineChart
import com.github.mikephil.charting.components.Legend
import com.github.mikephil.charting.components.XAxis
import com.github.mikephil.charting.components.YAxis
import com.github.mikephil.charting.data.Entry
import com.github.mikephil.charting.data.LineData
import com.github.mikephil.charting.data.LineDataSet
import com.github.mikephil.charting.formatter.IAxisValueFormatter
import com.github.mikephil.charting.formatter.IValueFormatter
import com.github.mikephil.charting.interfaces.datasets.ILineDataSet
import com.norlalia.palmfactory.R
import com.norlalia.palmfactory.module.base.fragments.BaseFragment
import com.norlalia.palmfactory.utils.MPChartManager

import java.util.ArrayList

class ReportTrendLineChartFragment : BaseFragment() {
    /**
     * Passed to MPChartManager.setLineChartData. Nothing in this class assigns it, so it stays
     * false.
     */
    private var isScale = false

    /**
     * Default line and circle colours, used when setLinesChart receives null lineColors. Dataset i
     * takes LINE_COLORS[i % 3].
     */
    private val LINE_COLORS = intArrayOf(
        Color.rgb(140, 210, 118),
        Color.rgb(159, 143, 186),
        Color.rgb(233, 197, 23)
    )
    /**
     * Fill colours under a line. They are applied only when exactly one series is drawn.
     */
    private val LINE_FILL_COLORS = intArrayOf(
        Color.rgb(222, 239, 228),
        Color.rgb(246, 234, 208),
        Color.rgb(235, 228, 248)
    )
    override fun layoutId(): Int {
        return R.layout.fragment_report_statistics_trend
    }

    override fun initView(contentView: View) {



    }

    override fun initData(savedInstanceState: Bundle?) {
        setLineChartData()
    }

    override fun lazyLoad() {
    }
    /**
     * The two lists are parallel, so label k belongs to value k. Adding to one list without the
     * other misaligns the x labels.
     */
    fun setLineChartData() {
        val xAxisList = ArrayList<String>()
        xAxisList.add("09-01")
        xAxisList.add("09-02")
        xAxisList.add("09-03")
        xAxisList.add("09-04")
        xAxisList.add("09-05")
        xAxisList.add("09-06")
        xAxisList.add("09-07")
        xAxisList.add("09-08")
        val yAxisList = ArrayList<Float>()
        yAxisList.add(34f)
        yAxisList.add(300f)
        yAxisList.add(70f)
        yAxisList.add(180f)
        yAxisList.add(15f)
        yAxisList.add(700f)
        yAxisList.add(700f)
        yAxisList.add(700f)

        // Requires the fragment's view to exist. The same view is looked up again for the next
        // call, and initLineChart runs first so the axes are set before setLineChartData loads the
        // values.
        val lineChart:LineChart = view!!.findViewById(R.id.trend_linechart)
        MPChartManager.initLineChart(activity,lineChart,xAxisList,yAxisList)
        MPChartManager.setLineChartData(activity, view!!.findViewById(R.id.trend_linechart), yAxisList,isScale, "近7日趋势")


    }

    /**
     * Returns the array itself, not a copy, so a caller that writes into it changes the colours
     * this fragment draws with.
     */
    fun getLINE_COLORS(): IntArray {
        return LINE_COLORS
    }

    /**
     * Also returns the live array, so writes by a caller affect later fills.
     */
    fun getLINE_FILL_COLORS(): IntArray {
        return LINE_FILL_COLORS
    }

    /**
     * line chart
     *
     * @param lineChart
     * @param xAxisValue    x axis value
     * @param yAxisValue    y axis value
     * @param title         chart title
     * @param showSetValues whether to show values on pile
     */
    fun setLineChart(
        lineChart: LineChart, xAxisValue: List<String>, yAxisValue: List<Float>, title: String,
        showSetValues: Boolean
    ) {
        // Wraps the single series and title into one-element lists, so setLinesChart builds one
        // dataset and that dataset gets a fill. Passing null lineColors selects LINE_COLORS.
        val yXAxisValues: MutableList<List<Float>> = ArrayList()
        yXAxisValues.add(yAxisValue)
        val titles: MutableList<String> = ArrayList()
        titles.add(title)
        setLinesChart(lineChart, xAxisValue, yXAxisValues, titles, showSetValues, null)
    }

    /**
     * @param lineChart
     * @param xAxisValue    x axis value
     * @param yXAxisValues  y axis value
     * @param titles        chart title
     * @param showSetValues whether to show values on pile
     * @param lineColors    the colors of each line
     */
    fun setLinesChart(
        lineChart: LineChart, xAxisValue: List<String>, yXAxisValues: List<List<Float>>,
        titles: List<String>, showSetValues: Boolean, lineColors: IntArray?
    ) {
        // Turns off the chart's description text.
        val description = lineChart.description
        description.isEnabled = false
// scaling can now only be done on x- and y-axis separately
        lineChart.setPinchZoom(true)
// dragging is enabled
        lineChart.setDragEnabled(true)
        //==========x轴===============
        val xAxisFormatter: IAxisValueFormatter = MPChartManager.MyXFormatter(xAxisValue)
        val xAxis = lineChart.xAxis
        xAxis.position = XAxis.XAxisPosition.BOTTOM
        xAxis.setDrawGridLines(true) //是否显示x轴上每个点对应的线
        xAxis.setGranularityEnabled(true)
        // The division is integer division and happens before the conversion. With 8 labels, 8/6
        // gives 1, so the granularity is 1 and the zoom is 1. With 12 labels the result is 2. With
        // fewer than 6 labels it is 0, which sets both the granularity and the x zoom factor to 0.
        val n = (xAxisValue.size / 6).toFloat()
        xAxis.granularity = n //最小间隔
        // Requests one label per x value.
        xAxis.labelCount = xAxisValue.size
        // Scales the x axis by n from the origin and leaves y unscaled. With n = 2, about half of
        // the points are visible at once.
        lineChart.zoom(n, 1f, 0f, 0f) //放大x轴可见点的个数

        xAxis.setDrawLabels(true)
        // The formatter turns each x index back into its label from xAxisValue.
        xAxis.valueFormatter = xAxisFormatter //x轴自定义值

        //==========左侧Y轴================
        val axisLeft = lineChart.axisLeft
        axisLeft.position = YAxis.YAxisLabelPosition.OUTSIDE_CHART
        axisLeft.setDrawGridLines(true) //设置y轴上面每个值对应的线是否显示 此处显示
        // When values are drawn on the points, the left axis labels are hidden so the numbers are
        // not shown twice.
        if (showSetValues) {
            axisLeft.setDrawLabels(false)
        } //显示数值时不显示y轴上的值

        //==============右侧Y轴===============
        val axisRight = lineChart.axisRight
        // 不显示右侧Y轴
        axisRight.isEnabled = false

        //=============图例====================
        val legend = lineChart.legend //图例设置
        // 图例显示框在x轴中间位置
        legend.horizontalAlignment = Legend.LegendHorizontalAlignment.CENTER
        // 显示位置 上方
        legend.verticalAlignment = Legend.LegendVerticalAlignment.TOP
        // 是否横向显示
        legend.orientation = Legend.LegendOrientation.HORIZONTAL
        // 是否绘制在图表里面
        legend.setDrawInside(false)
        // 设置图例上的文字方向由左至右
        legend.direction = Legend.LegendDirection.LEFT_TO_RIGHT
        // 图例标记的形状
        legend.form = Legend.LegendForm.LINE
        // 字的大小
        legend.textSize = 12f

        //========================================
        setLinesChartData(lineChart, yXAxisValues, titles, showSetValues, lineColors)
        ///============附加属性===================
        lineChart.setExtraOffsets(10f, 30f, 20f, 10f) //设置图表四周的额外偏移
        // The animation runs along x over 1500 milliseconds. It starts after the data is set, so
        // it animates the filled chart.
        lineChart.animateX(1500)
    }

    private fun setLinesChartData(
        lineChart: LineChart,
        yXAxisValues: List<List<Float>>,
        titles: List<String>,
        showSetValues: Boolean,
        lineColors: IntArray?
    ) {
        /*
         * LineDataSets are managed in a LineData object. It holds all data for the chart.
         * LineDataSets hold all data that belongs to a dataset. This includes Entries and
		 * styling information (e.g. color, width, ...)
		 */
        val yValueList: MutableList<List<Entry>> = ArrayList()
        // Each series becomes Entries whose x is the index j, so point j lines up with
        // xAxisValue[j] through the formatter. For example, values [34, 300] become (0, 34) and
        // (1, 300).
        for (i in yXAxisValues.indices) {
            val yValues: MutableList<Entry> = ArrayList()
            for (j in yXAxisValues[i].indices) yValues.add(Entry(j.toFloat(), yXAxisValues[i][j]))
            yValueList.add(yValues)
        }
        // Existing datasets are updated in place instead of rebuilt. This path keeps their old
        // colours and fill and ignores lineColors and showSetValues. It indexes yValueList and
        // titles by the old dataset count, so the new input needs at least that many series.
        if (lineChart.data != null && lineChart.data.dataSetCount > 0) {
            for (i in 0 until lineChart.data.dataSetCount) {
                val lineDataSets = lineChart.data.getDataSetByIndex(i) as LineDataSet
                lineDataSets.values = yValueList[i]
                lineDataSets.label = titles[i]
            }
            // The data recalculates its ranges first, then the chart redoes its layout. Without
            // both calls, the update does not redraw correctly.
            lineChart.data.notifyDataChanged()
            lineChart.notifyDataSetChanged()
            return
        }
        val dataSetList: MutableList<ILineDataSet?> = ArrayList()
        for (i in yValueList.indices) {
            // create a dataset and give it a type
            val lineDataSet = LineDataSet(yValueList[i], titles[i])
            if (lineColors != null) {
                // The modulo lets a shorter colour array repeat. For example, two colours with
                // three series give colours 0, 1 and 0.
                lineDataSet.color = lineColors[i % lineColors.size]
                lineDataSet.circleColor = lineColors[i % lineColors.size]
                lineDataSet.circleHoleColor = Color.WHITE
            } else {
                // The default palette cycles through the three LINE_COLORS entries.
                lineDataSet.color = LINE_COLORS[i % 3]
                lineDataSet.circleColor = LINE_COLORS[i % 3]
                lineDataSet.circleHoleColor = Color.WHITE
            }
            // The fill is applied only for a single series. With two or more lines, none is
            // filled.
            if (yValueList.size == 1) {
                // 填充色
                lineDataSet.setDrawFilled(true)
                // Because there is exactly one series here, i is 0 and the fill is always
                // LINE_FILL_COLORS[0].
                lineDataSet.fillColor = LINE_FILL_COLORS[i % 3]
            }
            dataSetList.add(lineDataSet)
        }
        // create a data object with the data sets
        val data = LineData(dataSetList)
        // 数据显示的大小
        if (showSetValues) {
            data.setValueTextSize(10f)
            // Each point label is the float's text followed by "*". For example, 34f shows as
            // 34.0*.
            data.setValueFormatter(IValueFormatter { value, _, _, _ -> "$value*" })
        } else {
            //不显示圆圈下的文字
            data.setDrawValues(false)
        }
        // set data
        lineChart.data = data
    }
}
