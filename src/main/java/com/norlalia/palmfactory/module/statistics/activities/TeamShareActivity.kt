/*
 * Shows a team's sharing statistics: summary counts, a pie chart of share channels and a ranked
 * list of sharers that loads 10 rows per page. initData reads the time-type code and starts a
 * refresh, and the refresh listener resets paging and runs getData and getTimeType. getData fills
 * all three sections and stores the server's page numbers, which the load-more listener then
 * compares. The time-type popup and the sort checkbox change code or sort and reload from the
 * first page, so code, sort, currentPage and rankList are shared by every request.
 */
package com.norlalia.palmfactory.module.statistics.activities

import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.PopupWindow

import com.bumptech.glide.Glide
import com.github.mikephil.charting.data.Entry
import com.github.mikephil.charting.data.PieData
import com.github.mikephil.charting.data.PieDataSet
import com.github.mikephil.charting.data.PieEntry
import com.github.mikephil.charting.formatter.IValueFormatter
import com.github.mikephil.charting.formatter.PercentFormatter
import com.github.mikephil.charting.utils.MPPointF
import com.github.mikephil.charting.utils.ViewPortHandler
import com.norlalia.palmfactory.R
import com.norlalia.palmfactory.data.http.Retrofits
import com.norlalia.palmfactory.data.http.exception.ApiException
import com.norlalia.palmfactory.data.http.response.bean.ResultBean
import com.norlalia.palmfactory.data.http.subscriber.TokenSubscriber
import com.norlalia.palmfactory.module.base.activities.BaseActivity
import com.norlalia.palmfactory.module.base.adapters.quickadapter.BaseAdapterHelper
import com.norlalia.palmfactory.module.base.adapters.quickadapter.QuickAdapter
import com.norlalia.palmfactory.module.statistics.bean.TeamShareResultBean
import com.norlalia.palmfactory.module.statistics.bean.TimeTypeResultBean
import com.norlalia.palmfactory.widget.recylerview.decoration.SpaceItemDecoration
import com.norlalia.palmfactory.widget.recylerview.manager.FullLinearLayoutManager
import com.qmuiteam.qmui.util.QMUIStatusBarHelper

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

import kotlinx.android.synthetic.main.activity_team_share.*

/**
 * 团队转发统计界面 浏览&渠道&排行
 */
class TeamShareActivity : BaseActivity() {

    // Page index sent to getTeamShareV3. At 0 a successful response replaces rankList instead of
    // appending, and each success overwrites it with the page the server reports.
    private var currentPage = 0
    // Page count reported by the last successful response. The load-more listener requests another
    // page only while currentPage is below it.
    private var totalPage = 0
    // Assigned in initView. getData calls notifyDataSetChanged on it, so initView must run before
    // any response arrives.
    private lateinit var rankAdapter: QuickAdapter<TeamShareResultBean.DataBean.ListBean>
    // Time-type code sent with every data request. initData replaces it with the "code" intent
    // extra, and the popup and getTimeType compare it with TimeTypeBean.code to pick the
    // highlighted item and the label.
    var code = "week"
    // 5: 按转发数升序, 6: 按转发数降序
    private var sort = 5
    // Rows shown by rankAdapter. It is cleared or appended in place and then followed by
    // notifyDataSetChanged.
    private var rankList: ArrayList<TeamShareResultBean.DataBean.ListBean> = arrayListOf()
    // Replaced on each getTimeType success. showPopup builds its adapter from the value held at
    // that moment, so a popup opened before the first response lists nothing.
    private var timeTypeList: List<TimeTypeResultBean.TimeTypeBean> = ArrayList()


    // Wires the refresh, load-more, popup and sort listeners, builds the rank adapter and
    // configures the chart once.
    override fun initView() {
        QMUIStatusBarHelper.translucent(this)// 沉浸式状态栏
        QMUIStatusBarHelper.setStatusBarLightMode(this)
        flBack.setOnClickListener {
            onBackPressed()
        }

        // 图表(渠道)
        initChannel()

        // Pull-to-refresh restarts at page 0 and also reloads the time-type menu, so a later
        // page-0 response replaces the list.
        refreshLayout.setOnRefreshListener {
            tvNotMore.visibility = View.GONE
            currentPage = 0
            getData()
            getTimeType()
        }
        refreshLayout.setOnLoadMoreListener {
            // Example: with currentPage 2 and totalPage 3, page 3 is requested. With both at 3,
            // only the no-more hint is shown and the spinner stops without a request.
            if (currentPage < totalPage) {
                tvNotMore.visibility = View.GONE
                refreshLayout.setEnableLoadMore(true)
                currentPage += 1
                getData()
            } else {
                tvNotMore.visibility = View.VISIBLE
                refreshLayout.finishLoadMore()
            }
        }

        // 排行
        rankAdapter = object :
            QuickAdapter<TeamShareResultBean.DataBean.ListBean>(this@TeamShareActivity, R.layout.item_team_share, rankList) {

            // Rows alternate background by adapter position: even rows get one color and odd rows
            // the other. Null text fields are shown as empty strings.
            override fun convert(helper: BaseAdapterHelper, item: TeamShareResultBean.DataBean.ListBean) {
                try {
                    helper.getLinearLayout(R.id.llStatistics).setBackgroundColor(
                        if (helper.adapterPosition % 2 == 0) {
                            resources.getColor(R.color.color_FFFFFF)
                        } else {
                            resources.getColor(R.color.color_FAFBFF)
                        }
                    )
                    // When the avatar fails to load, Glide falls back to the default drawable.
                    Glide.with(this@TeamShareActivity).load(item.headportrait).error(R.drawable.default_touxiang).into(helper.getImageView(R.id.imgAvatar))
                    helper.getTextView(R.id.tvShareUser).text = item.realname ?: ""
                    helper.getTextView(R.id.tvShareDepartment).text = item.deptname ?: ""
                    helper.getTextView(R.id.tvShareNum).text = item.sharecount ?: ""
                } catch (e: Exception) {
                }
            }
        }
        rvContent.isNestedScrollingEnabled = false
        rvContent.layoutManager = FullLinearLayoutManager(this, RecyclerView.VERTICAL, false)
        rvContent.addItemDecoration(SpaceItemDecoration(1))
        rvContent.adapter = rankAdapter

        // The popup opens only on a change to checked. The dismiss listener unchecks the box,
        // which fires this listener again but does nothing while the box is unchecked.
        cbTimeType.setOnCheckedChangeListener { _, _ -> if (cbTimeType.isChecked) showPopup(cbTimeType) }

        // Checked selects 6 and unchecked selects 5. Resetting currentPage to 0 makes the response
        // replace the list rather than append to it.
        cbTitleShareNum.setOnCheckedChangeListener { _, isDesc ->
            tvNotMore.visibility = View.GONE
            sort = if (isDesc) {
                6
            } else {
                5
            }
            // This assigns the state the box already has. CompoundButton only notifies on an
            // actual change, so it does not recurse.
            cbTitleShareNum.isChecked = (sort != 5)
            currentPage = 0
            getData()
        }
    }

    // autoRefresh triggers the refresh listener set in initView, which fetches both the data and
    // the time types.
    override fun initData(savedInstanceState: Bundle?) {
        code = intent.getStringExtra("code")
        refreshLayout.autoRefresh()
    }

    override fun layoutId(): Int {
        return R.layout.activity_team_share
    }

    /**
     * 时间类型菜单
     */
    private fun showPopup(v: View) {
        // A new popup and adapter are created on every open. MATCH_PARENT sizing plus the click
        // listener on the root let a tap on the empty area close it.
        val contentView = LayoutInflater.from(this).inflate(R.layout.time_type_menu_content, null, false)
        val popup = PopupWindow(contentView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, true)
        popup.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        popup.isOutsideTouchable = true
        popup.isTouchable = true
        popup.animationStyle = R.style.AnimationPreview
        // Unchecking on dismiss lets the next check open the popup again.
        popup.setOnDismissListener { cbTimeType.isChecked = false }
        contentView.setOnClickListener { popup.dismiss() }

        val rvTimeType = contentView.findViewById<View>(R.id.rvTimeType) as RecyclerView
        val timeTypeAdapter = object : QuickAdapter<TimeTypeResultBean.TimeTypeBean>(this, R.layout.item_time_type, timeTypeList) {
            override fun convert(helper: BaseAdapterHelper, item: TimeTypeResultBean.TimeTypeBean) {
                // The entry whose code equals the current code gets the accent color, and all
                // others get the grey color.
                if (code == item.code) {
                    helper.getTextView(R.id.tvType).setTextColor(context.resources.getColor(R.color.colorAccent))
                } else {
                    helper.getTextView(R.id.tvType).setTextColor(context.resources.getColor(R.color.color_626366))
                }
                helper.getTextView(R.id.tvType).text = item.name
                // Choosing an entry stores its code and label, then autoRefresh reloads from page
                // 0 with the new code.
                helper.itemView.setOnClickListener {
                    code = item.code
                    cbTimeType.text = item.name
                    refreshLayout.autoRefresh()
                    popup.dismiss()
                }
            }
        }
        rvTimeType.isNestedScrollingEnabled = false
        rvTimeType.layoutManager = FullLinearLayoutManager(this)
        rvTimeType.addItemDecoration(SpaceItemDecoration(1))
        rvTimeType.adapter = timeTypeAdapter
        // Drops below the checkbox, offset 20 px vertically.
        popup.showAsDropDown(v, 0, 20)
    }

    /**
     * 获取时间类型
     */
    private fun getTimeType() {
        // Bound to the activity lifecycle. The request runs on the IO scheduler and the result is
        // handled on the main thread.
        Retrofits.api().statisticTimeType
            .compose(bindToLifecycle())
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(object : TokenSubscriber<TimeTypeResultBean>() {
                override fun onSuccess(result: ResultBean<TimeTypeResultBean>?) {
                    // The checkbox is hidden when the list is empty. The label changes only if an
                    // entry matches code, otherwise it keeps its previous text. Failures change
                    // nothing.
                    if (result?.data != null) {
                        timeTypeList = result.data!!.list
                        cbTimeType.visibility = if (timeTypeList.isEmpty()) {
                            View.GONE
                        } else {
                            View.VISIBLE
                        }
                        for (item in timeTypeList) {
                            if (code == item.code) {
                                cbTimeType.text = item.name
                                break
                            }
                        }
                    }
                }

                override fun onFailure(e: ApiException) {
                }

                override fun onTokenInvalid() {
                }
            })
    }

    /**
     * 获取数据
     */
    private fun getData() {
        // Page size is fixed at 10, and the current code and sort are sent with each request.
        Retrofits.api().getTeamShareV3(currentPage, 10, code, sort)
            .compose(bindToLifecycle())
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(object : TokenSubscriber<TeamShareResultBean>() {
                override fun onSuccess(result: ResultBean<TeamShareResultBean>?) {
                    // Both indicators are finished on every success, because this response can
                    // answer either a refresh or a load-more.
                    refreshLayout.finishRefresh()
                    refreshLayout.finishLoadMore()
                    if (result?.data != null) {
                        // 阅读
                        setShredData(result.data!!.browseMap)
                        if (result.data!!.isShowChannel) {
                            llShareContent.visibility = View.VISIBLE
                            // 渠道
                            setChannelData(result.data!!.channelList)
                        } else {
                            llShareContent.visibility = View.GONE
                        }
                        // 排行
                        if (currentPage == 0) {
                            rankList.clear()
                        }
                        rankList.addAll(result.data!!.data.list)
                        rankAdapter.notifyDataSetChanged()
                        if (currentPage == 0) {
                            tvTop5Empty.visibility = if (rankList.size > 0) View.GONE else View.VISIBLE
                        }
                        // Later paging follows the server's numbers rather than the locally
                        // incremented value.
                        currentPage = result.data!!.data.currentPage
                        totalPage = result.data!!.data.totalPage
                    }
                }

                // On a failed first-page load, currentPage stays 0 and the existing rows stay in
                // place.
                override fun onFailure(e: ApiException?) {
                    refreshLayout.finishRefresh()
                    refreshLayout.finishLoadMore()
                    // A failed load-more gives the page back so the next attempt requests it again.
                    if (currentPage > 0) {
                        currentPage -= 1
                    }
                }

                // An invalid token ends the session through logout.
                override fun onTokenInvalid() {
                    logout()
                }
            })
    }

    /**
     * 设置阅读数据 - 浏览
     * @param browseMap 阅读汇总
     */
    private fun setShredData(browseMap: TeamShareResultBean.BrowseMapBean) {
        // personNum and shareNum are converted with toString, while personAvg is assigned as it
        // comes.
        tvViewNum.text = browseMap.personNum.toString()
        tvViewTime.text = browseMap.personAvg
        tvShareNum.text = browseMap.shareNum.toString()
    }

    // Base chart setup, done once. setChannelData later overrides the offsets and turns off center
    // text.
    private fun initChannel() {
        pieChart.legend.isEnabled = false
        pieChart.setUsePercentValues(true)
        pieChart.description.isEnabled = false
        pieChart.setExtraOffsets(5f, 10f, 5f, 5f)
        pieChart.setNoDataText("")
        pieChart.setNoDataTextColor(0)
        //气泡圆圈 显示
        pieChart.setDrawHoleEnabled(true)
        pieChart.setHoleColor(Color.WHITE)
        //显示条目标签
        pieChart.setDrawEntryLabels(true)
        pieChart.setDrawCenterText(true)
        //设置圆圈半径
        pieChart.setHoleRadius(60f)
        //旋转角度
        pieChart.setRotationAngle(0F)
        //禁止旋转
        pieChart.setRotationEnabled(false)
        // 点击高亮显示
        pieChart.setHighlightPerTapEnabled(true)
        pieChart.setDrawEntryLabels(true)
    }

    /**
     * 设置渠道数据 Channel
     * @param channelList 渠道汇总
     */
    private fun setChannelData(channelList: List<TeamShareResultBean.ChannelListBean>) {
        // Builds one slice per channel. The display name rides in the entry's data field so the
        // value formatter can print it.
        val values = ArrayList<PieEntry>()
        val colors = arrayListOf<Int>()

        // Sum of all counts. It is used only to choose between real slices and the placeholder.
        var totalNum = 0f
        for (i in channelList.indices) {
            totalNum += channelList[i].count.toFloat()
        }
        for (i in channelList.indices) {
            var name = ""
            var color = 0
            // A type not listed here leaves name as "" and color as 0 for that slice.
            when (channelList[i].type) {
                "1" -> {
                    name = "Email"
                    color = Color.parseColor("#32D5C5")
                }
                "2" -> {
                    name = "微信好友"
                    color = Color.parseColor("#FFC65E")
                }
                "3" -> {
                    name = "朋友圈"
                    color = Color.parseColor("#AFA9FF")
                }
                "4" -> {
                    name = "QQ"
                    color = Color.parseColor("#FC8084")
                }
                "5" -> {
                    name = "二维码"
                    color = Color.parseColor("#12BEAB")
                }
                "6" -> {
                    name = "小程序"
                    color = Color.parseColor("#12BEAB")
                }
            }
            colors.add(color)
            // The label is empty, so entry labels draw no text. The name appears only through the
            // formatter below.
            values.add(PieEntry(channelList[i].count.toFloat(), "", name))
        }
        val pieDataSet = PieDataSet(values, "")
        pieDataSet.sliceSpace = 1f
        pieDataSet.isHighlightEnabled = true
        // 数字
        pieDataSet.setDrawValues(true)
        //将一个百分比的符号添加到值Add a percentage symbol to the value
        pieDataSet.valueFormatter = PercentFormatter()
        pieDataSet.valueTextSize = 10f//数字大小
        pieDataSet.valueTextColor = Color.DKGRAY//数字颜色
        // 选择绘制切片上的图标
        pieDataSet.setDrawIcons(false)//设置饼图上是否绘制图像
        pieDataSet.setIconsOffset(MPPointF(0f, 40f))
        pieDataSet.selectionShift = 5f
        // add a lot of colors
        pieDataSet.colors = colors
        // Replaces the PercentFormatter set above. Because the chart uses percent values, value is
        // already a percentage and toInt truncates it. Example: counts 1 and 2 give 33.3 and 66.7,
        // shown as "33%" and "66%" after the name.
        pieDataSet.valueFormatter = object : IValueFormatter {
            override fun getFormattedValue(value: Float, entry: Entry, dataSetIndex: Int, viewPortHandler: ViewPortHandler): String {
                return "${entry.data} " + value.toInt() + "%"
            }
        }

        pieChart.legend.isEnabled = false//是否显示图例
        //饼图与外边的上下左右的间距
        pieChart.setExtraOffsets(26f, 5f, 26f, 5f)
        pieChart.setRotationEnabled(false)
        pieChart.setHighlightPerTapEnabled(true)
        pieChart.setDrawEntryLabels(true)
        pieChart.setDrawCenterText(false) //是否绘制中间的

        val pieData = PieData(pieDataSet)
        pieData.setValueTextSize(11f)
        // For an empty list or all-zero counts, the slices are replaced by one full slice in a
        // single color, with its value text drawn in color 0.
        if (totalNum <= 0) {
            colors.clear()
            colors.add(Color.parseColor("#E9EAF2"))
            values.clear()
            values.add(PieEntry(100f, "", 100f))
            pieData.setValueTextColor(0)
        } else {
            // With real data, values are placed outside the slices and joined to them by light
            // grey lines.
            pieDataSet.valueLinePart1OffsetPercentage = 80f //线开始弯曲的点
            pieDataSet.valueLineColor = Color.LTGRAY       // 数值线条颜色
            pieDataSet.yValuePosition = PieDataSet.ValuePosition.OUTSIDE_SLICE
            pieData.setValueTextColor(Color.BLACK)//value的颜色
        }
        pieChart.data = pieData
        // undo all highlights
        pieChart.highlightValues(null)
        pieChart.invalidate()
    }
}
