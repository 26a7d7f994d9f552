package com.norlalia.palmfactory.utils

import android.app.Activity
import android.graphics.Color
import com.github.mikephil.charting.charts.LineChart
import com.github.mikephil.charting.charts.PieChart
import com.github.mikephil.charting.components.AxisBase
import com.github.mikephil.charting.components.Legend
import com.github.mikephil.charting.components.XAxis
import com.github.mikephil.charting.data.Entry
import com.github.mikephil.charting.data.LineData
import com.github.mikephil.charting.data.LineDataSet
import com.github.mikephil.charting.data.PieData
import com.github.mikephil.charting.data.PieDataSet
import com.github.mikephil.charting.data.PieEntry
import com.github.mikephil.charting.formatter.IAxisValueFormatter
import com.github.mikephil.charting.formatter.PercentFormatter
import com.github.mikephil.charting.interfaces.datasets.ILineDataSet
import com.norlalia.palmfactory.nmodule.home.entity.MapData

/**
 * Shared set-up of the report charts: a trend line over dated points and a channel pie.
 */
object MPChartManager {
    private val LINE_COLOR = Color.parseColor("#3D7EFF")
    private val PIE_COLORS = listOf("#3D7EFF", "#32D5C5", "#FFC65E", "#AFA9FF", "#FC8084", "#12BEAB").map { Color.parseColor(it) }

    /**
     * Axes and legend of a line chart whose x values are the indexes of [xAxisValue] (one label
     * per point of [yAxisValue]).
     */
    fun initLineChart(activity: Activity?, lineChart: LineChart, xAxisValue: List<String>, yAxisValue: List<Float>) {
        lineChart.description.isEnabled = false
        lineChart.setNoDataText("")
        val xAxis = lineChart.xAxis
        xAxis.position = XAxis.XAxisPosition.BOTTOM
        xAxis.setDrawGridLines(false)
        xAxis.granularity = 1f
        xAxis.labelCount = xAxisValue.size
        xAxis.valueFormatter = MyXFormatter(xAxisValue)
        lineChart.axisLeft.axisMinimum = 0f
        lineChart.axisLeft.enableGridDashedLine(5f, 10f, 0f)
        lineChart.axisRight.isEnabled = false
        lineChart.legend.form = Legend.LegendForm.LINE
    }

    /**
     * Draws [yAxisValue] as one filled line named [label]; with [isScale] the chart zooms so that
     * about seven points show at a time and the rest are reached by dragging.
     */
    fun setLineChartData(activity: Activity?, lineChart: LineChart, yAxisValue: List<Float>, isScale: Boolean, label: String) {
        val entries = yAxisValue.mapIndexed { i, y -> Entry(i.toFloat(), y) }
        val dataSet = LineDataSet(entries, label)
        dataSet.color = LINE_COLOR
        dataSet.setCircleColor(LINE_COLOR)
        dataSet.setLineWidth(2f)
        dataSet.setCircleRadius(3f)
        dataSet.setDrawFilled(true)
        dataSet.fillColor = LINE_COLOR
        lineChart.data = LineData(listOf<ILineDataSet>(dataSet))
        if (isScale) {
            lineChart.fitScreen()
            lineChart.zoom(yAxisValue.size / 7f, 1f, 0f, 0f)
        }
        lineChart.animateX(1000)
        lineChart.invalidate()
    }

    /** A ring chart that shows each slice's share in percent. */
    fun initPieChart(activity: Activity?, pieChart: PieChart) {
        pieChart.description.isEnabled = false
        pieChart.setNoDataText("")
        pieChart.setUsePercentValues(true)
        pieChart.isDrawHoleEnabled = true
        pieChart.setHoleColor(Color.WHITE)
        pieChart.holeRadius = 50f
        pieChart.setDrawEntryLabels(false)
        pieChart.rotationAngle = 0f
        pieChart.isRotationEnabled = false
        pieChart.isHighlightPerTapEnabled = true
    }

    /** One slice per entry of [mapList], named and sized by its name and value. */
    fun setPieChartData(activity: Activity?, pieChart: PieChart, mapList: List<MapData>) {
        val entries = mapList.map { PieEntry(it.value, it.name, null as Any?) }
        val dataSet = PieDataSet(entries, "")
        dataSet.setSliceSpace(2f)
        dataSet.setColors(PIE_COLORS)
        dataSet.setValueFormatter(PercentFormatter())
        val data = PieData(dataSet)
        data.setValueTextSize(11f)
        data.setValueTextColor(Color.WHITE)
        pieChart.data = data
        pieChart.highlightValues(null)
        pieChart.invalidate()
    }

    /** X axis labels: the label at the index the x value stands for, "" past the end. */
    class MyXFormatter(private val labels: List<String>) : IAxisValueFormatter {
        override fun getFormattedValue(value: Float, axis: AxisBase?): String {
            return labels.getOrElse(value.toInt()) { "" }
        }
    }
}
