/*
 * Shows a team's statistics for one period code: headline figures with up and down arrows, a
 * two-page access pager, a share-channel pie chart and share totals. initData reads userId, code
 * and name, sets every comparison caption from code, sets up the pie chart and then calls
 * autoRefresh, whose listener runs getData. A successful reply is spread over setOverviewData,
 * setAccessData, setChannelData (only when isShowChannel is set) and setShredData; a failure only
 * stops the refresh spinner. The two detail links pass code and name to their activities, and the
 * data screen also gets userId.
 */
package com.norlalia.palmfactory.module.statistics.fragments

import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.os.Handler
import android.support.v4.view.ViewPager
import android.view.View
import android.widget.TextView

import com.flyco.tablayout.listener.CustomTabEntity
import com.github.mikephil.charting.data.PieData
import com.github.mikephil.charting.data.PieDataSet
import com.github.mikephil.charting.data.PieEntry
import com.github.mikephil.charting.formatter.IValueFormatter
import com.github.mikephil.charting.formatter.PercentFormatter
import com.github.mikephil.charting.utils.MPPointF
import com.norlalia.palmfactory.R
import com.norlalia.palmfactory.data.http.Retrofits
import com.norlalia.palmfactory.data.http.exception.ApiException
import com.norlalia.palmfactory.data.http.response.bean.ResultBean
import com.norlalia.palmfactory.data.http.subscriber.TokenSubscriber
import com.norlalia.palmfactory.module.base.fragments.BaseFragment
import com.norlalia.palmfactory.module.statistics.activities.StatisticsDataActivity
import com.norlalia.palmfactory.module.statistics.activities.TeamAccessActivity
import com.norlalia.palmfactory.module.statistics.activities.TeamShareActivity
import com.norlalia.palmfactory.module.statistics.adapter.AccessAdapter
import com.norlalia.palmfactory.module.statistics.bean.StatisticsTeamResultBean
import com.qmuiteam.qmui.util.QMUIDisplayHelper

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Locale

import kotlinx.android.synthetic.main.fragment_statistics_team.*
import org.jetbrains.anko.textColor

private const val USER_ID = "userId"
private const val NAME = "name"
private const val CODE = "code"

class StatisticsTeamFragment : BaseFragment() {
    private var userId: String? = null
    private var code: String? = null
    private var name: String? = null
    /**
     * Kept so that each refresh can remove the listener it added to vpTeamOverview before it adds
     * a new one.
     */
    private var pageChangeListener: ViewPager.OnPageChangeListener? = null

    companion object {
        @JvmStatic
        fun newInstance(userId: String, code: String, name: String) =
            StatisticsTeamFragment().apply {
                arguments = Bundle().apply {
                    putString(USER_ID, userId)
                    putString(CODE, code)
                    putString(NAME, name)
                }
            }
    }

    override fun layoutId(): Int {
        return R.layout.fragment_statistics_team
    }

    override fun initView(contentView: View) {
        refreshLayout.setOnRefreshListener {
            getData()
        }
        // Only pull-to-refresh is used, since the team view loads as a single page.
        refreshLayout.setEnableLoadMore(false)
        tvShareDetail.setOnClickListener {
            startActivity(
                Intent(activity, TeamShareActivity::class.java)
                    .putExtra("code", code)
                    .putExtra("name", name)
            )
        }
        tvDataDetail.setOnClickListener {
            startActivity(
                Intent(activity, StatisticsDataActivity::class.java)
                    .putExtra("userId", userId)
                    .putExtra("code", code)
                    .putExtra("name", name)
            )
        }
    }

    override fun initData(savedInstanceState: Bundle?) {
        arguments?.run {
            userId = getString(USER_ID)
            code = getString(CODE)
            name = getString(NAME)
        }
        // The current and the previous period of one kind share a caption; an unknown code leaves
        // all four captions empty.
        val compare: String = when (code) {
            "month" -> "比上月"
            "lastmonth" -> "比上月"
            "week" -> "比上周"
            "lastweek" -> "比上周"
            "today" -> "比昨日"
            "yesterday" -> "比昨日"
            else -> ""
        }
        tvPeopleNumRateTitle.text = compare
        tvPeopleNumDayTitle.text = compare
        tvAccessTimeRateTitle.text = compare
        tvAccessTimeRateDayTitle.text = compare
        initChannel()
        // The first load goes through the refresh listener, so the spinner shows while getData
        // runs.
        refreshLayout.autoRefresh()
    }

    /**
     * Parses the yyyy/MM/dd start date only to compare its year with the current year.
     */
    val yyyyMMddFormat = SimpleDateFormat("yyyy/MM/dd", Locale.getDefault())


    private fun getData() {
        Retrofits.api()
            .getTeamStatisticsDataV3(userId, code)
            .compose(bindToLifecycle())
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(object : TokenSubscriber<StatisticsTeamResultBean>() {


                override fun onSuccess(result: ResultBean<StatisticsTeamResultBean>?) {
                    refreshLayout.finishRefresh()
                    refreshLayout.finishLoadMore()
                    // A null reply or null data changes nothing beyond stopping the spinner.
                    result?.data?.run {
                        val startTime = timeMap.startTime
                        val endTime = timeMap.endTime

                        val beginTimeCarlendar = Calendar.getInstance()
                        beginTimeCarlendar.time = yyyyMMddFormat.parse(startTime)

                        // In the same year, the text after the first slash is kept from each date,
                        // which drops the year from both.
                        if (Calendar.getInstance().get(Calendar.YEAR) == beginTimeCarlendar.get(Calendar.YEAR)) {
                            //都在同一年,就显示 01/01-01/01
                            tvSelectDate.text = "${startTime.substring(
                                startTime.indexOf("/") + 1,
                                startTime.length
                            )}-${endTime.substring(endTime.indexOf("/") + 1, endTime.length)}"
                        } else {
                            tvSelectDate.text = "$startTime-$endTime"
                        }
                        setOverviewData(realData)
                        setAccessData(isShowVisiting, visitingList)
                        if (isShowChannel) {
                            llShareContent.visibility = View.VISIBLE
                            setChannelData(channelList)
                        } else {
                            llShareContent.visibility = View.GONE
                        }
                        setShredData(shareList)
                        // Asks the access pager to lay out again 200 ms after its new adapter is
                        // set; the ?. call skips this if the view is gone by then.
                        Handler().postDelayed({
                            vpTeamOverview?.requestLayout()
                        }, 200)
                    }
                }

                override fun onFailure(e: ApiException) {
                    refreshLayout.finishRefresh()
                    refreshLayout.finishLoadMore()
                }

                override fun onTokenInvalid() {
                    logout()
                }
            })
    }

    /**
     * personNum: 筛选时间段内分享访客数
     * personAvg: 筛选时间段内人均分享次数
     * shareNum: 筛选时间段内分享的次数
     */
    fun setShredData(list: List<StatisticsTeamResultBean.ShareListBean>) {
        // Only the entry at index 1 is shown, so a list with fewer than two entries leaves the
        // three fields as they were.
        if (list.isEmpty() || list.size <= 1) return
        tvViewNum.text = "${list[1].personNum}"
        tvViewTime.text = list[1].personAvg
        tvShareNum.text = "${list[1].shareNum}"
    }

    fun setOverviewData(bean: StatisticsTeamResultBean.RealDataBean) {
        tvPeopleNum.text = "${bean.newnum}"
        tvPeopleNumRate.text = bean.sequential.toString()
        showPercentageArrow(bean.sequential, bean.newnum.toDouble(), tvPeopleNumRate)

        tvPeopleNumDay.text = bean.newnumAverage
        tvPeopleNumDayRate.text = bean.sequentialAverage.toString()
        showPercentageArrow(bean.sequentialAverage, bean.newnumAverage.toDouble(), tvPeopleNumDayRate)

        tvAccessTime.text = bean.avgtime
        tvAccessTimeRate.text = bean.avgsequential.toString()
        showPercentageArrow(bean.avgsequential, bean.avgtime.toDouble(), tvAccessTimeRate)

        tvAccessTimeDay.text = bean.avgtimeAverage
        tvAccessTimeDayRate.text = bean.avgsequentialAverage.toString()
        showPercentageArrow(bean.avgsequentialAverage, bean.avgtimeAverage.toDouble(), tvAccessTimeDayRate)

    }


    /**
     * 这里特别判断显示升高还是降低的两种图片，“-”的都是降低 ，有具体数值 &&  > 0的升高
     * sequential : 环比
     */
    private fun showPercentageArrow(sequential: String, num: Double, tv: TextView) {
        // Picks the green down arrow when the rate text holds a minus sign or the figure is zero
        // or below; only a rate without a minus and a positive figure get the red up arrow. For
        // example, rate "12%" with figure 0 still shows down.
        val drawable = if (sequential.contains("-") || num <= 0) {
            resources.getDrawable(R.drawable.ic_down).apply {
                tv.setTextColor(Color.parseColor("#7ED321"))
            }
        } else {
            resources.getDrawable(R.drawable.ic_up).apply {
                tv.textColor = Color.parseColor("#F42850")
            }
        }
        // Bounds have to be set for setCompoundDrawables to draw the icon at its own size.
        drawable!!.setBounds(0, 0, drawable.minimumWidth, drawable.minimumHeight)
        tv.compoundDrawablePadding = QMUIDisplayHelper.dpToPx(5)
        tv.setCompoundDrawables(drawable, null, null, null)
    }

    fun setAccessData(isShow: Boolean, bean: StatisticsTeamResultBean.VisitingListBean) {
        val mTabEntities = arrayListOf<CustomTabEntity>()
        // Two blank tab entries give tabLayout one indicator for each pager page; their titles and
        // icons are empty.
        for (i in 0..1) {
            mTabEntities.add(object : CustomTabEntity {
                override fun getTabSelectedIcon(): Int {
                    return 0
                }

                override fun getTabTitle(): String {
                    return ""
                }

                override fun getTabUnselectedIcon(): Int {
                    return 0
                }
            })
        }
        tabLayout.setTabData(mTabEntities)
        tabLayout.notifyDataSetChanged()
        // A new adapter is built for each reply; a null code is passed as an empty string.
        val adapter = AccessAdapter(code ?: "", isShow, bean)
        vpTeamOverview.adapter = adapter
        vpTeamOverview.offscreenPageLimit = 1
        // Removes the listener added by the previous reply, so page changes do not pile up
        // listeners.
        pageChangeListener?.let { vpTeamOverview.removeOnPageChangeListener(it) }
        pageChangeListener = object : ViewPager.OnPageChangeListener {
            override fun onPageScrollStateChanged(state: Int) {
            }

            override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {
            }

            // Keeps the tab indicator in step with the page the user swiped to.
            override fun onPageSelected(position: Int) {
                tabLayout.currentTab = position
            }
        }
        vpTeamOverview.addOnPageChangeListener(pageChangeListener!!)

        // The adapter's access-detail link opens TeamAccessActivity with only the period code.
        adapter.setCallback(object : AccessAdapter.AccessCallback {
            override fun onClickAccessDetail() {
                startActivity(
                    Intent(activity, TeamAccessActivity::class.java)
                        .putExtra("code", code)
                )
            }
        })
    }


    /**
     * Setup done once; setChannelData later overrides the offsets and the centre text for each
     * reply.
     */
    private fun initChannel() {
        pieChart.legend.isEnabled = false
        pieChart.setUsePercentValues(true)
        pieChart.description.isEnabled = false
        pieChart.setExtraOffsets(5f, 10f, 5f, 5f)
        pieChart.setNoDataText("")
        pieChart.setNoDataTextColor(Color.TRANSPARENT)
        pieChart.isDrawHoleEnabled = true
        pieChart.setHoleColor(Color.WHITE)
        //默认饼状图是写上文字的，是否要写看这个DataSet
        pieChart.setDrawEntryLabels(true)
        pieChart.setDrawCenterText(true)
        pieChart.holeRadius = 60f
        pieChart.rotationAngle = 0f
        pieChart.isRotationEnabled = false
        pieChart.isHighlightPerTapEnabled = true
        pieChart.setDrawEntryLabels(true)//设置piechart是否绘制文字
    }

    fun setChannelData(list: List<StatisticsTeamResultBean.ChannelListBean>) {
        val values = arrayListOf<PieEntry>()
        val colors = arrayListOf<Int>()
        // The summed count only decides whether the grey zero-total ring is drawn.
        var totalVisitiorsNum = 0f
        for (i in list.indices) {
            totalVisitiorsNum += list[i].count.toFloat()
        }

        for (i in list.indices) {
            val shareName: String
            val color: Int
            // Type strings 1 to 6 map to a channel name and a slice color; any other type gets an
            // empty name and color 0, which is transparent.
            when (list[i].type) {
                "1" -> {
                    shareName = "Email"
                    color = Color.parseColor("#32D5C5")
                }
                "2" -> {
                    shareName = "微信好友"
                    color = Color.parseColor("#FFC65E")
                }
                "3" -> {
                    shareName = "朋友圈"
                    color = Color.parseColor("#AFA9FF")
                }
                "4" -> {
                    shareName = "QQ"
                    color = Color.parseColor("#FC8084")
                }
                "5" -> {
                    shareName = "二维码"
                    color = Color.parseColor("#12BEAB")
                }
                "6" -> {
                    shareName = "小程序"
                    color = Color.parseColor("#12BEAB")
                }
                else -> {
                    shareName = ""
                    color = 0
                }
            }
            colors.add(color)
            // The channel name is carried in the entry's data, so the label formatter can print it
            // next to the value.
            values.add(PieEntry(list[i].count.toFloat(), "", null, shareName))
        }
        val dataSet = PieDataSet(values, "")
        dataSet.sliceSpace = 1f //设置饼状图每块的间距
        dataSet.isHighlightEnabled = true
        dataSet.setDrawValues(true)
        dataSet.valueFormatter = PercentFormatter()
        dataSet.valueTextSize = 10f
        dataSet.valueTextColor = Color.DKGRAY
        dataSet.setDrawIcons(false)
        dataSet.iconsOffset = MPPointF(0f, 40f)
        dataSet.selectionShift = 5f
        dataSet.colors = colors
        // Replaces the PercentFormatter set above. Because percent values are on, value is the
        // slice's share, and toInt truncates it, so counts 1 (QQ) and 2 (微信好友) label as "QQ 33%"
        // and "微信好友 66%".
        dataSet.valueFormatter = IValueFormatter { value, entry, dataSetIndex, viewPortHandler ->
            return@IValueFormatter "${entry.data} ${value.toInt()}%"
        }
        pieChart.legend.isEnabled = false
        pieChart.setExtraOffsets(26f, 5f, 26f, 5f)
        pieChart.isRotationEnabled = false
        pieChart.isHighlightPerTapEnabled = true
        pieChart.setDrawEntryLabels(true)
        pieChart.setDrawCenterText(false)
        val data = PieData(dataSet)
        data.setValueTextSize(11f)
        // With no visits, both lists are emptied and given one grey entry of 100, and the value
        // text turns transparent.
        if (totalVisitiorsNum <= 0) {
            //灰色
            colors.clear()
            colors.add(Color.parseColor("#E9EAF2"))
            values.clear()
            values.add(PieEntry(100f, "", null, 100f))
            //取消value显示
            data.setValueTextColor(Color.TRANSPARENT)
        } else {
            //设置value
            dataSet.valueLinePart1OffsetPercentage = 80f
            dataSet.valueLineColor = Color.LTGRAY
            dataSet.yValuePosition = PieDataSet.ValuePosition.OUTSIDE_SLICE
            data.setValueTextColor(Color.BLACK)
        }

        pieChart.data = data
        // Clears any highlight left from the previous data before the redraw.
        pieChart.highlightValues(null)
        pieChart.invalidate()
    }

    override fun lazyLoad() {
    }
}
