/*
 * Shows a screen of integral records: a paged list grouped by month, where each month row holds
 * its own nested list of entries, plus a pager of pie charts for the current month's gained and
 * used totals. A pull to refresh resets the paging and loads both the list and the charts.
 * Load-more requests further pages, and packData merges each page into the shared integralList
 * before the adapter is notified. A filter popup changes type and reloads from page 0. The paging
 * fields (currentPage, totalPage), type and integralList are shared state that every loader reads
 * or rewrites.
 */
package com.norlalia.palmfactory.module.integral.activities

import android.annotation.SuppressLint
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.graphics.drawable.Drawable
import android.os.Bundle
import android.support.v4.view.PagerAdapter
import android.support.v4.view.ViewPager
import android.support.v7.widget.RecyclerView
import android.text.TextUtils
import android.util.TypedValue
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.PopupWindow
import android.widget.TextView
import android.widget.Toast

import com.flyco.tablayout.listener.CustomTabEntity
import com.github.mikephil.charting.charts.PieChart
import com.github.mikephil.charting.data.PieData
import com.github.mikephil.charting.data.PieDataSet
import com.github.mikephil.charting.data.PieEntry
import com.github.mikephil.charting.utils.MPPointF
import com.norlalia.palmfactory.R
import com.norlalia.palmfactory.data.UserManager
import com.norlalia.palmfactory.data.http.Retrofits
import com.norlalia.palmfactory.data.http.exception.ApiException
import com.norlalia.palmfactory.data.http.response.bean.PageBean
import com.norlalia.palmfactory.data.http.response.bean.ResultBean
import com.norlalia.palmfactory.data.http.subscriber.TokenSubscriber
import com.norlalia.palmfactory.module.base.activities.BaseActivity
import com.norlalia.palmfactory.module.base.adapters.quickadapter.BaseAdapterHelper
import com.norlalia.palmfactory.module.base.adapters.quickadapter.QuickAdapter
import com.norlalia.palmfactory.module.integral.bean.IntegralRecordBean
import com.norlalia.palmfactory.module.integral.bean.IntegralRecordPieChartBean
import com.norlalia.palmfactory.utils.FormatUtils
import com.norlalia.palmfactory.widget.recylerview.decoration.SpaceItemDecoration
import com.norlalia.palmfactory.widget.recylerview.manager.FullLinearLayoutManager
import com.qmuiteam.qmui.util.QMUIDisplayHelper
import com.scwang.smartrefresh.layout.api.RefreshLayout
import com.scwang.smartrefresh.layout.listener.OnLoadMoreListener
import com.scwang.smartrefresh.layout.listener.OnRefreshListener

import io.reactivex.BackpressureStrategy
import io.reactivex.Flowable
import io.reactivex.FlowableOnSubscribe
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.functions.Function
import io.reactivex.schedulers.Schedulers

import kotlinx.android.synthetic.main.activity_integral_record.*

import org.jetbrains.anko.textColor

/**
 * 积分记录
 */

class IntegralRecordActivity : BaseActivity() {


    /**
     * Assigned in initData before autoRefresh is called, so it exists before any response reaches
     * packData.
     */
    private lateinit var integralAdapter: QuickAdapter<IntegralRecordBean>
    /**
     * Backing list for integralAdapter; packData changes it in place and then notifies the
     * adapter, and it is cleared only when a page 0 response arrives.
     */
    private var integralList = ArrayList<IntegralRecordBean>()
    /**
     * Starts at 0 and is overwritten with the server's currentPage after each merged response, so
     * load-more continues from what the server reports.
     */
    private var currentPage = 0
    /**
     * Upper bound for load-more, taken from the last merged response; while it is 0, no page is
     * requested beyond the first.
     */
    private var totalPage = 0
    /**
     * Filter sent with every page request: "" for all, "1" or "2" as chosen in the popup.
     */
    private var type = ""


    override fun layoutId(): Int {
        return R.layout.activity_integral_record
    }


    override fun initView() {


        topBar.setTitle("积分记录")
        topBar.addLeftBackImageButton().setOnClickListener {
            onBackPressed()
        }

        // Balance is read once from UserManager when the view is set up; refreshing the lists does
        // not update it.
        tvIntegral.text = FormatUtils.doubleToString(UserManager.ins.userInfo.useinte)

        tvSelect.setOnClickListener { v ->
            showPopup(v)
        }
    }

    override fun initData(savedInstanceState: Bundle?) {


        // One row per month; every bind builds a fresh child adapter over that month's inteList,
        // so entries merged into a month appear on the next bind.
        integralAdapter = object : QuickAdapter<IntegralRecordBean>(this, R.layout.item_integral_record_parent, integralList) {
            override fun convert(helper: BaseAdapterHelper, item: IntegralRecordBean) {
                try {
                    helper.getTextView(R.id.tvTime).text = item.month
                    helper.getTextView(R.id.tvGet).text = FormatUtils.doubleToString(item.gaincount)
                    helper.getTextView(R.id.tvConsume).text = FormatUtils.doubleToString(item.consumecount)


                    val recyclerView = helper.getRecyclerView(R.id.rvContent)
                    val integralRecordAdapter = object : QuickAdapter<IntegralRecordBean.InteListBean>(this@IntegralRecordActivity,
                        R.layout.item_integral_record_child, item.inteList) {
                        override fun convert(helper: BaseAdapterHelper, item: IntegralRecordBean.InteListBean) {

                            helper.getTextView(R.id.tvTitle).text = item.remark
                            helper.getTextView(R.id.tvTime).text = item.gaintime
                            // A positive count gets a leading "+", so 5 shows as "+" followed by
                            // the formatted 5; zero and negative counts are shown formatted with
                            // no added sign.
                            helper.getTextView(R.id.tvIntegral).text = if (item.intecount > 0)
                                "+" + FormatUtils.doubleToString(item.intecount) else FormatUtils.doubleToString(item.intecount).toString()
                            // Orange only for strictly positive counts; zero and negative use
                            // grey.
                            helper.getTextView(R.id.tvIntegral)
                                .textColor = if (item.intecount > 0) Color.parseColor("#FF9F00") else Color.parseColor("#626366")
                        }

                    }

                    // With nested scrolling off and a full-height layout manager, the child list
                    // lays out all entries inside the parent row instead of scrolling on its own.
                    recyclerView.setNestedScrollingEnabled(false)
                    recyclerView.layoutManager = FullLinearLayoutManager(this@IntegralRecordActivity, RecyclerView.VERTICAL, false)
                    // Rows are recycled and convert runs again on each rebind, so the divider is
                    // only added when none is present; otherwise dividers would stack.
                    if (recyclerView.itemDecorationCount == 0) {
                        recyclerView.addItemDecoration(SpaceItemDecoration(QMUIDisplayHelper.dpToPx(1), Color.parseColor("#FFF7F7F8")))
                    }
                    recyclerView.adapter = integralRecordAdapter
                } catch (e: Exception) {
                }

            }
        }


        // The outer list is set up the same way so it scrolls inside the page layout rather than
        // by itself.
        rvContent.isNestedScrollingEnabled = false
        rvContent.layoutManager = FullLinearLayoutManager(this, RecyclerView.VERTICAL, false)
        rvContent.addItemDecoration(SpaceItemDecoration(QMUIDisplayHelper.dpToPx(1), Color.parseColor("#FFF7F7F8")))
        rvContent.adapter = integralAdapter


        refreshLayout.setOnRefreshListener(object : OnRefreshListener {
            override fun onRefresh(it: RefreshLayout) {
                // Resetting to 0 makes packData clear integralList when the first page arrives;
                // the month charts are reloaded alongside.
                currentPage = 0
                getIntegralRecord()
                getMonthIntegral()
            }
        })
        refreshLayout.setOnLoadMoreListener(object : OnLoadMoreListener {
            override fun onLoadMore(it: RefreshLayout) {
                // Another page is requested only while below totalPage; for example, currentPage 2
                // with totalPage 3 requests page 3, and at 3 the loader just closes.
                if (currentPage < totalPage) {
                    refreshLayout.setEnableLoadMore(true)
                    currentPage++
                    getIntegralRecord()
                } else {
                    // No more pages: the load-more indicator is closed after a 1000 ms delay.
                    refreshLayout.finishLoadMore(1000)
                }
            }

        })

        // Starts the first load by running the refresh listener above.
        refreshLayout.autoRefresh()


        rvContent.isFocusableInTouchMode = false
        rvContent.requestFocus()

    }

    private fun getMonthIntegral() {


        // Both requests are wrapped as items of one stream, so map runs twice. The list it returns
        // holds one more result on each call, so the subscriber first gets [gained] and then
        // [gained, used], and showViewPage runs once per emission. Index 0 is always gained and
        // index 1 is used.
        Flowable.just(Retrofits.api().currentMonthInteHasGain, Retrofits.api().currentMonthInteHasUse)
            .compose(bindToLifecycle())
            .map(object : Function<Flowable<ResultBean<List<IntegralRecordPieChartBean>>>, List<List<IntegralRecordPieChartBean>>> {
                // Lives in this Function instance, which is created anew on every getMonthIntegral
                // call, so each refresh starts from an empty list and fills it across the two
                // apply calls.
                private val list: ArrayList<List<IntegralRecordPieChartBean>> = ArrayList()
                override fun apply(t: Flowable<ResultBean<List<IntegralRecordPieChartBean>>>): List<List<IntegralRecordPieChartBean>> {
                    // blockingFirst runs the request synchronously on the io thread, and only its
                    // data field is kept.
                    list.add(t.blockingFirst().data)
                    // A copy is returned so the list already emitted does not change when the
                    // second result is added.
                    return ArrayList(list)
                }

            })
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({ list ->

                showViewPage(list)

            }, { e ->
                Toast.makeText(this, e.localizedMessage, Toast.LENGTH_SHORT).show()
            })
    }


    private fun getIntegralRecord() {

        // Requests pages of 15 records with the current filter and page index.
        Retrofits.api().getInteGainListPage(type, currentPage, 15)
            .compose(bindToLifecycle())
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(object : TokenSubscriber<PageBean<IntegralRecordBean>>() {
                override fun onSuccess(result: ResultBean<PageBean<IntegralRecordBean>>?) {
                    // Both indicators are closed because the request may have been started by
                    // either refresh or load-more.
                    refreshLayout.finishRefresh()
                    refreshLayout.finishLoadMore()
                    // A success without data leaves the list and the paging fields unchanged.
                    if (result != null && result.data != null) {
                        packData(result)
                    }
                }


                override fun onFailure(e: ApiException) {
                    refreshLayout.finishRefresh()
                    refreshLayout.finishLoadMore()
                    Toast.makeText(this@IntegralRecordActivity,
                        e.msg,
                        Toast.LENGTH_SHORT).show()
                }

                override fun onTokenInvalid() {
                    // An invalid token ends the session instead of showing a message.
                    logout()
                }
            })
    }

    /**
     * Merges one page into integralList by month. Example: the list holds month M with 3 entries
     * and the page brings M with 2 entries, then N; M grows to 5 entries and N is appended as a
     * new row. Incoming beans are matched only against months already in integralList, not against
     * each other.
     */
    private fun packData(result: ResultBean<PageBean<IntegralRecordBean>>) {


        // Page 0 replaces the list; any later page extends it.
        if (currentPage == 0) {
            integralList.clear()
        }
        // Both schedulers are trampoline, so the merge and the subscriber run synchronously on the
        // calling thread before packData returns.
        Flowable.create(FlowableOnSubscribe<Any> { emitter ->

            val templateIntegral = ArrayList<IntegralRecordBean>()

            result.data.list.forEach { integralRecordBean ->
                var hasParent = false
                for (parentBean in integralList) {
                    if (parentBean.month == integralRecordBean.month) {
                        hasParent = true
                        parentBean.inteList.addAll(integralRecordBean.inteList)
                        break
                    }

                }
                if (!hasParent) templateIntegral.add(integralRecordBean)
            }

            // New months are appended after the loop so the search above only scans months that
            // were present before this page.
            integralList.addAll(templateIntegral)
            emitter.onNext(Any())
            emitter.onComplete()


        }, BackpressureStrategy.BUFFER)
            .compose(bindToLifecycle())
            .subscribeOn(Schedulers.trampoline())
            .observeOn(Schedulers.trampoline())
            .subscribe(
                { o ->
                    integralAdapter.notifyDataSetChanged()
                    // Paging fields advance only after a successful merge; the error branch below
                    // only refreshes the list.
                    currentPage = result.data.currentPage
                    totalPage = result.data.totalPage
                },
                { throwable -> integralAdapter.notifyDataSetChanged() }
            )


    }


    /**
     * Called once per emission of getMonthIntegral, first with one list and then with two, so each
     * call replaces the pager adapter.
     */
    private fun showViewPage(list: List<List<IntegralRecordPieChartBean>>) {
        if (list.isEmpty()) return

        // Each new adapter starts at page 0, so the indicator is moved back to the first tab.
        if (tabLayout != null && tabLayout.tabCount > 1) tabLayout.currentTab = 0

        vpContent.adapter = PieChartAdapter(list)

        // Keeps every chart page alive; with 2 charts the limit is 1, and with 1 chart it is 0,
        // which ViewPager raises to its minimum of 1.
        vpContent.offscreenPageLimit = list.size - 1

        vpContent.addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
            override fun onPageScrollStateChanged(state: Int) {
            }

            override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {
            }

            override fun onPageSelected(position: Int) {
                // Page 0 holds gained points and page 1 used points, matching the order of the two
                // requests.
                when (position) {
                    0 -> tvState.text = "已获取"
                    1 -> tvState.text = "已使用"
                }
                tabLayout.currentTab = position
            }
        })


        // Tabs are only set once both charts exist. Each entry has an empty title and no icons, so
        // only the number of entries matters.
        if (list.size > 1) {
            val mTabEntities = ArrayList<CustomTabEntity>()
            list.forEach { integralData ->
                mTabEntities.add(object : CustomTabEntity {
                    override fun getTabTitle(): String {
                        return ""
                    }

                    override fun getTabSelectedIcon(): Int {
                        return 0
                    }

                    override fun getTabUnselectedIcon(): Int {
                        return 0
                    }
                })
            }
            tabLayout.setTabData(mTabEntities)
            tabLayout.notifyDataSetChanged()
        }


    }





    /**
     * Pager with one pie chart page per list, copying the given lists into its own list.
     */
    inner class PieChartAdapter(list: List<List<IntegralRecordPieChartBean>>) : PagerAdapter() {

        private val list = ArrayList<List<IntegralRecordPieChartBean>>()

        init {
            this.list.clear()
            this.list.addAll(list)
        }

        /**
         * instantiateItem returns the page view itself as the key, so identity comparison matches
         * a page to its view.
         */
        override fun isViewFromObject(view: View, obj: Any): Boolean {
            return view == obj
        }

        override fun getCount(): Int {
            return list.size
        }


        override fun instantiateItem(container: ViewGroup, position: Int): ViewGroup {
            // For an empty category list no page is built, and the container itself is returned as
            // the page object.
            if (list[position].isEmpty()) return container
            // A new layout is inflated for each page, so the category rows added by initChartData
            // never build up across pages.
            val llRoot = LayoutInflater.from(container.context).inflate(R.layout.item_integral_record_chart, null, false) as LinearLayout
            val pieChart = llRoot.findViewById<PieChart>(R.id.pieChart)
            val llClassify = llRoot.findViewById<LinearLayout>(R.id.llClassify)
            val tvTotal = llRoot.findViewById<TextView>(R.id.tvTotal)

            initChartView(pieChart)
            initChartData(pieChart, llClassify, tvTotal, list[position])

            container.addView(llRoot)
            return llRoot
        }

        override fun destroyItem(container: ViewGroup, position: Int, card: Any) {
            container.removeView(card as ViewGroup)

        }


        private fun initChartView(pieChart: PieChart) {
            try {
                pieChart.legend.isEnabled = false
                // Slice values are turned into percentages of the total; for counts 10 and 30 the
                // slices read 25% and 75%.
                pieChart.setUsePercentValues(true)
                pieChart.description.isEnabled = false
                pieChart.setExtraOffsets(5f, 10f, 5f, 5f)
                pieChart.setNoDataText("")
                pieChart.setNoDataTextColor(0)


                pieChart.isDrawHoleEnabled = true
                pieChart.setHoleColor(Color.WHITE)

                pieChart.setTransparentCircleColor(Color.WHITE)
                pieChart.setTransparentCircleAlpha(110)



                pieChart.setDrawEntryLabels(false)


                pieChart.setDrawCenterText(false)

                // Hole radius of 60 percent draws the chart as a ring.
                pieChart.setHoleRadius(60f)

                pieChart.setTransparentCircleRadius(0f)
                pieChart.rotationAngle = 0f
                pieChart.isRotationEnabled = false
                pieChart.isHighlightPerTapEnabled = true
                pieChart.setDrawEntryLabels(false)
            } catch (e: Exception) {
            }
        }

        /**
         * Builds one slice and one legend row per category and sums the counts into tvTotal. Index
         * 0 to 3 get a fixed colour and icon; any later index is grey with no icon. Example:
         * counts 10 and 30 give two slices, red then blue, and a total of 40.
         */
        private fun initChartData(pieChart: PieChart, llClassify: LinearLayout, tvTotal: TextView, list: List<IntegralRecordPieChartBean>) {

            try {
                val values = ArrayList<PieEntry>()
                val colors = ArrayList<Int>()
                var totalIntegral = 0.0
                for (i in list.indices) {

                    // The category id is attached as the entry data; the label is empty because
                    // entry labels are not drawn.
                    values.add(PieEntry(list[i].intecount.toFloat(), "", null, list[i].id.toString()))
                    val color: Int
                    var drawable: Drawable? = null
                    when (i) {
                        0 -> {
                            color = Color.parseColor("#F35944")
                            drawable = resources.getDrawable(R.drawable.ic_integral_clock)
                        }

                        1 -> {
                            color = Color.parseColor("#36A6F5")
                            drawable = resources.getDrawable(R.drawable.ic_integral_share)
                        }
                        2 -> {
                            color = Color.parseColor("#F5A623")
                            drawable = resources.getDrawable(R.drawable.ic_integral_introduce)
                        }
                        3 -> {
                            color = Color.parseColor("#1FBB5E")
                            drawable = resources.getDrawable(R.drawable.ic_integral_consumption)
                        }
                        else -> {
                            color = Color.parseColor("#C8C8C8")
                        }
                    }


                    colors.add(color)


                    val entryView = LinearLayout(llClassify.context)
                    val linearLayoutParams = LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.MATCH_PARENT,
                        LinearLayout.LayoutParams.WRAP_CONTENT)
                    linearLayoutParams.setMargins(0, 0, 0, 10)
                    entryView.layoutParams = linearLayoutParams
                    entryView.orientation = LinearLayout.HORIZONTAL


                    val titleView = TextView(llClassify.context)
                    titleView.setLines(1)
                    titleView.ellipsize = TextUtils.TruncateAt.END
                    titleView.text = list[i].name.toString()
                    titleView.setTextColor(resources.getColor(R.color.primaryText))
                    // Width 0 with weight 1 lets the title fill the space left after the value,
                    // with an ellipsis when too long.
                    val titleLayoutParams = LinearLayout.LayoutParams(
                        0, LinearLayout.LayoutParams.WRAP_CONTENT, 1f)
                    titleView.layoutParams = titleLayoutParams
                    titleView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14f)
                    if (drawable != null) {
                        // setCompoundDrawables needs bounds set first, so the icon is drawn at its
                        // minimum size.
                        drawable.setBounds(0, 0, drawable.minimumWidth, drawable.minimumHeight)
                        titleView.compoundDrawablePadding = QMUIDisplayHelper.dpToPx(10)
                        titleView.setCompoundDrawables(drawable, null, null, null)
                    }


                    entryView.addView(titleView)


                    val integralValueView = TextView(llClassify.context)
                    integralValueView.text = FormatUtils.doubleToString(list[i].intecount)
                    integralValueView.setTextColor(resources.getColor(R.color.primaryText))
                    integralValueView.layoutParams = LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT)
                    integralValueView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14f)


                    entryView.addView(integralValueView)

                    llClassify.addView(entryView)

                    // Negative counts lower the total, which decides whether the placeholder below
                    // is used.
                    totalIntegral += list[i].intecount

                }

                // No points at all: show a single grey placeholder slice
                if (totalIntegral <= 0) {
                    colors.clear()
                    colors.add(Color.parseColor("#E9EAF2"))
                    values.clear()
                    // Legend rows above are still shown with their zero values; only the ring is
                    // replaced.
                    values.add(PieEntry(100f, "", null, 100f))
                }

                tvTotal.text = FormatUtils.doubleToString(totalIntegral)


                val dataSet = PieDataSet(values, "")
                dataSet.setDrawIcons(false)
                dataSet.iconsOffset = MPPointF(0f, 40f)
                dataSet.selectionShift = 5f
                dataSet.colors = colors

                val data = PieData(dataSet)
                data.setValueTextSize(11f)
                // Colour 0 is fully transparent, so slice values are not visible on the chart.
                data.setValueTextColor(0)

                pieChart.data = data


                // Clears any highlight left over before the new data is drawn.
                pieChart.highlightValues(null)
                pieChart.invalidate()

            } catch (e: Exception) {
            }

        }


    }


    /**
     * Opens a dropdown of filter choices under the tapped view; a new popup is inflated on every
     * tap.
     */
    @SuppressLint("CutPasteId")
    private fun showPopup(v: View) {
        val view = LayoutInflater.from(this).inflate(R.layout.integral_menu_content, null, false)
        // 120 dp wide and focusable, so it takes touches and an outside tap dismisses it.
        val window = PopupWindow(view, QMUIDisplayHelper.dp2px(this, 120), ViewGroup.LayoutParams.WRAP_CONTENT, true)

        window.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        window.isOutsideTouchable = true
        window.isTouchable = true
        window.showAsDropDown(v, 0, 0)
        // Each choice dismisses the popup, sets type and the label, and reloads from page 0, so
        // packData replaces the list; the month charts are not reloaded.
        view.findViewById<TextView>(R.id.tvAll).setOnClickListener {
            window.dismiss()
            type = ""
            tvSelect.text = "全部"
            currentPage = 0
            getIntegralRecord()
        }

        view.findViewById<TextView>(R.id.tvGet).setOnClickListener {
            window.dismiss()
            type = "1"
            tvSelect.text = "获取"
            currentPage = 0
            getIntegralRecord()
        }

        view.findViewById<TextView>(R.id.tvConsume).setOnClickListener {
            window.dismiss()
            type = "2"
            tvSelect.text = "消耗"
            currentPage = 0
            getIntegralRecord()
        }


    }


}
