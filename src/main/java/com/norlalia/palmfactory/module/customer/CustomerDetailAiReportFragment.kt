/*
 * Shows a customer's AI analysis report: a ranked list of actions with progress bars, and a line
 * chart of activity over a chosen range. initData starts loadData and binds an adapter to the
 * shared actionList. Each successful response refills that list and passes the liveness points to
 * showActiveData, which works out the axis ceiling and calls setData. setData styles the chart
 * through setLineChartData, then creates the dataset or updates the existing one. The time filter
 * popup sets dateType to "1" or "2" and reloads.
 */
package com.norlalia.palmfactory.module.customer

import android.content.Context
import android.graphics.Color
import android.os.Bundle
import android.support.v4.content.ContextCompat
import android.view.View
import android.widget.BaseAdapter
import android.widget.ImageView
import android.widget.LinearLayout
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
import com.norlalia.palmfactory.data.http.response.bean.ResultBean
import com.norlalia.palmfactory.data.http.subscriber.TokenSubscriber
import com.norlalia.palmfactory.module.base.fragments.BaseFragment
import com.norlalia.palmfactory.module.customer.entity.AIAnalyzeBean
import com.norlalia.palmfactory.module.marketing.pop.PopupWindowFactory
import com.norlalia.palmfactory.module.marketing.view.MyMarkerView
import com.norlalia.palmfactory.utils.DataUtil
import com.norlalia.palmfactory.utils.DateUtil
import com.norlalia.palmfactory.widget.ListViewForScrollView
import com.zhy.adapter.abslistview.CommonAdapter
import com.zhy.adapter.abslistview.ViewHolder

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

class CustomerDetailAiReportFragment : BaseFragment(), View.OnClickListener {

    /**
     * Kept in a field because the x-axis formatter in setLineChartData uses each x value as an
     * index into this list to find the label's day.
     */
    private var activeDatas: List<AIAnalyzeBean.ActiveBean>? = null
    /**
     * Sent to getClientAnalyze as the range: "1" goes with the 7-day label and "2" with the 15-day
     * label.
     */
    private var dateType = "1"
    /**
     * The adapter holds this same instance, so loadData changes it in place and only needs
     * notifyDataSetChanged, never a new adapter.
     */
    private val actionList = ArrayList<AIAnalyzeBean.ActionBean>()

    override fun layoutId() = R.layout.fragment_customer_detail_ai_report

    override fun initView(contentView: View) {
        requireView().findViewById<LinearLayout>(R.id.view_time_filter).setOnClickListener(this)
        // An empty no-data text keeps the chart blank, with no placeholder message, until the
        // first data arrives.
        requireView().findViewById<LineChart>(R.id.line_chart).setNoDataText("")
    }

    /**
     * The fragment is passed to the popup factory as its listener, so this one handler serves both
     * the filter bar and the range items.
     */
    override fun onClick(v: View?) {
        when (v?.id) {
            com.emfg.dddsales.R.id.view_time_filter -> {
                // The screen is dimmed to 0.9 alpha and the arrow turned 180° while the popup is
                // open; the popup drops down 50 px to the left of the filter bar.
                val popupWindow = PopupWindowFactory.genAiTimePopupWindow(activity, this)
                PopupWindowFactory.setScreenAlpha(activity, 0.9f)
                val imageView = requireView().findViewById<ImageView>(R.id.iv_arrow)
                imageView.rotation = 180f
                popupWindow.showAsDropDown(v, -50, 0)
            }
            // Choosing a range turns the arrow back, updates the label, stores the range type and
            // reloads, which rebuilds both the list and the chart.
            com.emfg.dddsales.R.id.tv_7_day -> {
                val textView = requireView().findViewById<TextView>(R.id.tv_day)
                textView.text = "近7天"
                val imageView = requireView().findViewById<ImageView>(R.id.iv_arrow)
                imageView.rotation = 0f
                dateType = "1"
                loadData()
            }
            R.id.tv_15_day -> {
                val textView = requireView().findViewById<TextView>(R.id.tv_day)
                textView.text = "近15天"
                val imageView = requireView().findViewById<ImageView>(R.id.iv_arrow)
                imageView.rotation = 0f
                dateType = "2"
                loadData()
            }
        }
    }

    override fun initData(savedInstanceState: Bundle?) {
        loadData()
        val listViewForScrollView = requireView().findViewById<ListViewForScrollView>(R.id.list_view_statistic)
        // Rows are ranked from position, so the first row shows 1.
        listViewForScrollView.adapter = object : CommonAdapter<AIAnalyzeBean.ActionBean>(activity as Context?, R.layout.item_customer_statistic, actionList) {
            override fun convert(holder: ViewHolder?, t: AIAnalyzeBean.ActionBean?, position: Int) {
                Math.random()
                holder?.setText(R.id.tv_index, (position + 1).toString())
                holder?.setText(R.id.tv_action_name, t?.name)
                if (t != null) {
                    // percentage is read as a fraction; for example 0.356 × 100 = 35.6, which
                    // toInt truncates to a progress of 35.
                    holder?.setProgress(R.id.progress_bar, (t.percentage * 100).toInt())
                }
                // The count and its describe text are joined with no separator, for example 12 and
                // a unit suffix.
                holder?.setText(R.id.tv_times, "${t?.num}${t?.describe}")
            }
        }

    }

    /**
     * 获取ai分析数据
     */
    private fun loadData() {

        // The request runs on the IO scheduler and delivers on the main thread, so the callbacks
        // below can touch views directly.
        Retrofits.api()
                .getClientAnalyze(arguments?.getString("clientId"), dateType)
                .compose(bindToLifecycle())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(object : TokenSubscriber<AIAnalyzeBean>() {
                    override fun onSuccess(result: ResultBean<AIAnalyzeBean>?) {
                        // The list is cleared before the check, so an empty or missing result also
                        // removes the old rows. The chart is redrawn only on the non-empty branch,
                        // so otherwise it keeps its previous data.
                        actionList.clear()
                        if (result?.data != null
                                && result.data.behaviorList != null
                                && DataUtil.isNotEmpty(result.data.behaviorList)) {
                            actionList.addAll(result.data.behaviorList!!)
                            //活跃度数据
                            showActiveData(result.data.livenessList)
                        } else {
                            ToastUtils.showShort("暂无数据")
                        }
                        (requireView().findViewById<ListViewForScrollView>(R.id.list_view_statistic).adapter as BaseAdapter).notifyDataSetChanged()
                    }

                    // On failure neither the list nor the chart is changed.
                    override fun onFailure(e: ApiException?) {
                        ToastUtils.showShort("获取数据失败")
                    }

                    override fun onTokenInvalid() {

                    }
                })
    }


    /**
     * 设置折线图参数
     */
    fun setLineChartData(max: Float) {

        // Runs on every setData call and sets the chart's styling again each time; max becomes the
        // left axis ceiling.
        var description = requireView().findViewById<LineChart>(R.id.line_chart).description
        description.isEnabled = false
        requireView().findViewById<LineChart>(R.id.line_chart).setTouchEnabled(true)
        // 禁止缩放图表
        requireView().findViewById<LineChart>(R.id.line_chart).setScaleEnabled(false)

        val mv = MyMarkerView(activity, R.layout.custom_marker_view)
        // 设置MarkerView
        mv.setChartView(requireView().findViewById(R.id.line_chart)) // For bounds control
        requireView().findViewById<LineChart>(R.id.line_chart).marker = mv
        val xAxis = requireView().findViewById<LineChart>(R.id.line_chart).xAxis
        xAxis.gridColor = Color.parseColor("#FFFFFF")
        xAxis.position = XAxis.XAxisPosition.BOTTOM
        xAxis.textColor = Color.parseColor("#aaadb3")

        xAxis.textSize = 11f

        // setData uses list indices as x values, so value.toInt() picks the matching entry, whose
        // day DateUtil formats as MMdd.
        xAxis.setValueFormatter(IAxisValueFormatter { value, axis ->
            val day = activeDatas?.get(value.toInt())?.day
            DateUtil.getMMdd(day)
        })

        val leftAxis = requireView().findViewById<LineChart>(R.id.line_chart).axisLeft
        val rightAxis = requireView().findViewById<LineChart>(R.id.line_chart).axisRight
        // Only the left axis is shown; it carries the 0..max range set below.
        rightAxis.isEnabled = false

        leftAxis.enableGridDashedLine(5f, 10f, 0f)
        leftAxis.textColor = Color.parseColor("#aaadb3")
        leftAxis.textSize = 11f

        leftAxis.axisMaximum = max
        leftAxis.axisMinimum = 0f
        // Each load replays a 1000 ms left-to-right draw animation.
        requireView().findViewById<LineChart>(R.id.line_chart).animateX(1000)
        val l = requireView().findViewById<LineChart>(R.id.line_chart).legend
        l.form = Legend.LegendForm.LINE
    }


    /**
     * A null list leaves the chart and activeDatas as they were; an empty list gives max 0 and so
     * a zero-height axis.
     */
    private fun showActiveData(activeDatas: List<AIAnalyzeBean.ActiveBean>?) {
        if (activeDatas != null) {
            this.activeDatas = activeDatas
            var max = 0
            activeDatas.forEach {
                if (it.num > max) {
                    max = it.num
                }
            }
            val emptySpace = 0.2f
            // Adds 20% headroom, truncated to a whole number; for example max 47 gives 47 × 0.2 =
            // 9.4 → 9, so the axis top is 56.
            setData(max + (max * emptySpace).toInt().toFloat(), activeDatas)
        }
    }

    override fun lazyLoad() {}

    /**
     * 设置折线图对应的数据数据
     */
    private fun setData(range: Float, activeDatas: List<AIAnalyzeBean.ActiveBean>) {
        setLineChartData(range)

        val values = ArrayList<Entry>()
        // The x value is the index in the list, which the axis formatter turns back into a day.
        for (i in activeDatas.indices) {

            val `val` = activeDatas[i].num.toFloat()
            values.add(Entry(i.toFloat(), `val`))
        }

        val set1: LineDataSet
        // If the chart already holds a dataset, only its values are replaced and the chart is
        // notified, so the styling from the first build stays. Otherwise a styled dataset is
        // created once.
        if (requireView().findViewById<LineChart>(R.id.line_chart).data != null &&
                (requireView().findViewById<LineChart>(R.id.line_chart).data as LineData).dataSetCount > 0) {
            set1 = (requireView().findViewById<LineChart>(R.id.line_chart).data as LineData).getDataSetByIndex(0) as LineDataSet
            set1.setValues(values)
            set1.notifyDataSetChanged()
            (requireView().findViewById<LineChart>(R.id.line_chart).data as LineData).notifyDataChanged()
            requireView().findViewById<LineChart>(R.id.line_chart).notifyDataSetChanged()
        } else {
            // create a dataset and give it a type
            set1 = LineDataSet(values, null)

            set1.mode = LineDataSet.Mode.CUBIC_BEZIER
            set1.setDrawIcons(false)

            // draw dashed line
            set1.enableDashedLine(10f, 0f, 0f)

            set1.color = Color.parseColor("#D83D7EFF")
            set1.setCircleColor(Color.parseColor("#D87EFF"))

            // line thickness and point size
            set1.lineWidth = 4f
            set1.circleRadius = 5f

            set1.setDrawCircleHole(true)
            set1.setDrawValues(false)

            // set the filled area
            set1.setDrawFilled(true)
            // The fill reaches down to the left axis minimum, which setLineChartData sets to 0.
            set1.setFillFormatter(IFillFormatter { dataSet, dataProvider -> requireView().findViewById<LineChart>(R.id.line_chart).axisLeft.axisMinimum })

            // set color of filled area
            if (Utils.getSDKInt() >= 18) {
                // drawables only supported on api level 18 and above
                val drawable = ContextCompat.getDrawable(activity!!, R.drawable.line_chart_fade)
                // On API 18 and above the fill uses a gradient drawable; older versions fall back
                // to a solid color.
                set1.fillDrawable = drawable
            } else {
                set1.fillColor = Color.parseColor("#FF3D7EFF")
            }

            val dataSets = ArrayList<ILineDataSet>()
            dataSets.add(set1) // add the data sets
            // create a data object with the data sets
            val data = LineData(dataSets)
            // set data
            requireView().findViewById<LineChart>(R.id.line_chart).data = data
        }
        // Both branches end here, so the chart redraws with the new values.
        requireView().findViewById<LineChart>(R.id.line_chart).invalidate()
    }
}
