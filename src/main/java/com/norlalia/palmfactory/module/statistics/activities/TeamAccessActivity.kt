/*
 * Shows team access statistics: four summary figures with trend arrows and a paged ranking list,
 * filtered by a time-range code and a sort value. A refresh (pull, autoRefresh, or choosing a
 * range in the popup) resets the page to 0 and calls getData and getTimeType. Load-more advances
 * the page and calls getData alone. getData's result replaces or extends rankList and updates the
 * summary. The fields code, sort, currentPage and totalPage are shared by the listeners, the popup
 * adapter and both network callbacks, and they decide what the next request asks for.
 */
package com.norlalia.palmfactory.module.statistics.activities

import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.graphics.drawable.Drawable
import android.os.Bundle
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.widget.PopupWindow
import android.widget.TextView

import com.bumptech.glide.Glide
import com.norlalia.palmfactory.R
import com.norlalia.palmfactory.data.http.Retrofits
import com.norlalia.palmfactory.data.http.exception.ApiException
import com.norlalia.palmfactory.data.http.response.bean.ResultBean
import com.norlalia.palmfactory.data.http.subscriber.TokenSubscriber
import com.norlalia.palmfactory.module.base.activities.BaseActivity
import com.norlalia.palmfactory.module.base.adapters.quickadapter.BaseAdapterHelper
import com.norlalia.palmfactory.module.base.adapters.quickadapter.QuickAdapter
import com.norlalia.palmfactory.module.statistics.bean.TeamAccessResultBean
import com.norlalia.palmfactory.module.statistics.bean.TimeTypeResultBean
import com.norlalia.palmfactory.widget.recylerview.decoration.SpaceItemDecoration
import com.norlalia.palmfactory.widget.recylerview.manager.FullLinearLayoutManager
import com.qmuiteam.qmui.util.QMUIDisplayHelper
import com.qmuiteam.qmui.util.QMUIStatusBarHelper

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

import kotlinx.android.synthetic.main.activity_team_access.*

import org.jetbrains.anko.textColor

class TeamAccessActivity : BaseActivity() {
    /**
     * Selected time-range code. It starts as "week", is replaced from the intent extra in initData
     * and by a popup pick, is sent with every getData call, and is compared with each
     * TimeTypeBean.code to pick the label and highlight.
     */
    var code = "week"
    /**
     * Page bookkeeping is overwritten from the server's reply after each successful getData, so
     * these hold the server's values, not a local count.
     */
    private var totalPage: Int = 0
    private var currentPage: Int = 0
    private lateinit var rankAdapter: QuickAdapter<TeamAccessResultBean.DataBean.ListBean>
    private var rankList: ArrayList<TeamAccessResultBean.DataBean.ListBean> = arrayListOf()
    /**
     * Sort value sent to getTeamVisitingV3. Checking or unchecking the count header gives 1 or 2,
     * and the time header gives 4 or 3.
     */
    private var sort = 1
    override fun layoutId(): Int {
        return R.layout.activity_team_access
    }

    override fun initView() {
        QMUIStatusBarHelper.translucent(this)
        QMUIStatusBarHelper.setStatusBarLightMode(this)

        flBack.setOnClickListener { onBackPressed() }
        // A refresh always restarts at page 0 and also reloads the time types, so the popup list
        // and label stay in step with the ranking.
        refreshLayout.setOnRefreshListener {
            tvNotMore.visibility = View.GONE
            currentPage = 0
            getData()
            getTimeType()
        }
        refreshLayout.setOnLoadMoreListener {
            tvNotMore.visibility = View.GONE
            // Example: with currentPage 2 and totalPage 3 the page becomes 3 before the request.
            // If the request fails, onFailure steps it back to 2. Once currentPage reaches
            // totalPage, only the "no more" label is shown and no request is sent.
            if (currentPage < totalPage) {
                refreshLayout.setEnableLoadMore(true)
                currentPage++
                getData()
            } else {
                tvNotMore.visibility = View.VISIBLE
                refreshLayout.finishLoadMore()
            }
        }

        rankAdapter = object : QuickAdapter<TeamAccessResultBean.DataBean.ListBean>(this, R.layout.item_team_share, rankList) {
            override fun convert(helper: BaseAdapterHelper, item: TeamAccessResultBean.DataBean.ListBean) {
                try {
                    val llStatistics = helper.getLinearLayout(R.id.llStatistics)
                    // Rows alternate background by position parity: positions 0, 2, 4 use
                    // color_FFFFFF and positions 1, 3 use color_FAFBFF.
                    llStatistics.setBackgroundColor(if (helper.adapterPosition % 2 == 0) resources.getColor(R.color.color_FFFFFF) else resources.getColor(R.color.color_FAFBFF))
                    Glide.with(context).load(item.headportrait).error(R.drawable.default_touxiang).into(helper.getImageView(R.id.imgAvatar))
                    helper.getTextView(R.id.tvShareUser).text = item.realname
                    helper.getTextView(R.id.tvShareDepartment).text = item.custcount.toString()
                    helper.getTextView(R.id.tvShareNum).text = item.timelong
                } catch (e: Exception) {
                }
            }
        }
        rvContent.isNestedScrollingEnabled = false
        rvContent.layoutManager = FullLinearLayoutManager(this, LinearLayoutManager.VERTICAL, false)
        rvContent.addItemDecoration(SpaceItemDecoration(1))
        rvContent.adapter = rankAdapter

        cbTimeType.setOnCheckedChangeListener { _, isChecked ->
            if (isChecked) {
                showPopup(cbTimeType)
            }
        }

        // The count header starts as the active column, and it is checked because sort starts at
        // 1.
        cbTitleAccessNum.isActivated = true
        cbTitleAccessNum.isChecked = sort == 1

        cbTitleAccessNum.setOnCheckedChangeListener { _, isChecked ->
            tvNotMore.visibility = View.GONE
            // Only one header is active at a time. Activating this one deactivates the other, so
            // the last-touched column is the one highlighted.
            cbTitleAccessNum.isActivated = true
            cbTitleAccessTime.isActivated = false
            sort = if (isChecked) 1 else 2
            // This sets the same state the listener just reported. A CompoundButton only notifies
            // on a real change, so the listener does not fire again.
            cbTitleAccessNum.isChecked = sort == 1
            // A sort change restarts paging from page 0, so getData's success path clears the list
            // instead of appending.
            currentPage = 0
            getData()
        }

        cbTitleAccessTime.setOnCheckedChangeListener { _, isChecked ->
            tvNotMore.visibility = View.GONE
            cbTitleAccessTime.isActivated = true
            cbTitleAccessNum.isActivated = false
            sort = if (isChecked) 4 else 3
            // With sort 4 this stays checked and with sort 3 unchecked, which matches isChecked.
            cbTitleAccessTime.isChecked = sort != 3
            currentPage = 0
            getData()
        }
    }

    override fun initData(savedInstanceState: Bundle?) {
        code = intent.getStringExtra("code")
        // autoRefresh triggers the refresh listener set in initView, which loads both the first
        // page and the time types.
        refreshLayout.autoRefresh()
    }

    /**
     * Called on every successful page, including load-more, so the summary always reflects the
     * latest reply.
     */
    private fun setOverviewData(real: TeamAccessResultBean.RealMapBean) {
        //访问人数
        tvPeopleNum.text = real.newnum.toString()
        tvPeopleNumRate.text = real.sequential.toString()
        showPercentageArrow(real.sequential, real.newnum.toDouble(), tvPeopleNumRate)

        //日均访问人数
        tvPeopleNumDay.text = real.newnumAverage.toString()
        tvPeopleNumDayRate.text = real.sequentialAverage.toString()
        showPercentageArrow(real.sequentialAverage, real.newnumAverage.toDouble(), tvPeopleNumDayRate)

        //人均访问时长
        tvAccessTime.text = real.avgtime.toString()
        tvAccessTimeRate.text = real.avgsequential.toString()
        showPercentageArrow(real.avgsequential, real.avgtime.toDouble(), tvAccessTimeRate)

        //日均访问时长（人均）
        tvAccessTimeDay.text = real.avgtimeAverage.toString()
        tvAccessTimeDayRate.text = real.avgsequentialAverage.toString()
        showPercentageArrow(real.avgsequentialAverage, real.avgtimeAverage.toDouble(), tvAccessTimeDayRate)
    }

    /**
     * 根据升降显示箭头和颜色
     */
    private fun showPercentageArrow(sequential: String, num: Double, tv: TextView) {
        val drawable: Drawable
        // The arrow points down when the change text contains a minus sign or the figure itself is
        // zero or below. For example, "-12%" with 30 gives down, and "5%" with 0 also gives down.
        // Any other case gives the up icon and its color.
        if (sequential.contains("-") || num <= 0) {
            drawable = resources.getDrawable(R.drawable.ic_down)
            tv.textColor = Color.parseColor("#7ED321")
        } else {
            drawable = resources.getDrawable(R.drawable.ic_up)
            tv.textColor = Color.parseColor("#F42850")
        }
        // setCompoundDrawables draws nothing without bounds, so they are set to the drawable's own
        // minimum size first.
        drawable.setBounds(0, 0, drawable.minimumWidth, drawable.minimumHeight)
        tv.compoundDrawablePadding = QMUIDisplayHelper.dpToPx(5)
        tv.setCompoundDrawables(drawable, null, null, null)
    }

    /**
     * Filled by getTimeType. The popup adapter reads it when the popup is built, so opening the
     * popup before the first reply shows an empty list.
     */
    private var timeTypeList: List<TimeTypeResultBean.TimeTypeBean> = arrayListOf()
    private fun showPopup(v: View) {
        val inflate = LayoutInflater.from(this).inflate(R.layout.time_type_menu_content, null, false)
        // The popup fills the screen and takes focus. Its transparent background and outside-touch
        // setting let a tap outside the list close it.
        val popupWindow = PopupWindow(inflate, -1, -1, true)
        popupWindow.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        popupWindow.isOutsideTouchable = true
        popupWindow.isTouchable = true
        popupWindow.animationStyle = R.style.AnimationPreview
        // Unchecking the selector on dismiss lets the next check reopen the popup, because
        // showPopup only runs on a change to checked.
        popupWindow.setOnDismissListener {
            cbTimeType.setChecked(false)
        }

        // Tapping anywhere on the popup's root view closes it.
        inflate.setOnClickListener {
            popupWindow.dismiss()
        }

        val rvType = inflate.findViewById<RecyclerView>(R.id.rvTimeType)
        val timeTypeAdapter = object : QuickAdapter<TimeTypeResultBean.TimeTypeBean>(this, R.layout.item_time_type, timeTypeList) {
            override fun convert(helper: BaseAdapterHelper, item: TimeTypeResultBean.TimeTypeBean) {
                // The entry matching the current code is drawn in colorAccent and the others in
                // color_626366.
                if (code == item.code) {
                    helper.getTextView(R.id.tvType).setTextColor(context.resources.getColor(R.color.colorAccent))
                } else {
                    helper.getTextView(R.id.tvType).setTextColor(context.resources.getColor(R.color.color_626366))
                }
                helper.getTextView(R.id.tvType).text = item.name
                helper.itemView.setOnClickListener {
                    // Picking a range stores its code and label, then autoRefresh resets the page
                    // and reloads. Dismissing afterwards unchecks the selector.
                    code = item.code
                    cbTimeType.text = item.name
                    refreshLayout.autoRefresh()
                    popupWindow.dismiss()
                }
            }
        }
        rvType.isNestedScrollingEnabled = false
        rvType.addItemDecoration(SpaceItemDecoration(1))
        rvType.layoutManager = FullLinearLayoutManager(this)
        rvType.adapter = timeTypeAdapter

        popupWindow.showAsDropDown(v, 0, 20)
    }

    private fun getTimeType() {
        Retrofits.api().getStatisticTimeType()
                .compose(bindToLifecycle())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(object : TokenSubscriber<TimeTypeResultBean>() {
                    override fun onSuccess(result: ResultBean<TimeTypeResultBean>?) {
                        if (result?.data != null) {
                            timeTypeList = result.data.list
                            // An empty type list hides the selector entirely. Otherwise the label
                            // is set to the first entry whose code matches the current code, and
                            // it is left unchanged when none matches.
                            cbTimeType.visibility = if (timeTypeList.isEmpty()) View.GONE else View.VISIBLE
                            for (item in timeTypeList) {
                                if (code == item.code) {
                                    cbTimeType.text = item.name
                                    break
                                }
                            }
                        }
                    }

                    // Failures and token loss are ignored here. The getData callback handles
                    // logout.
                    override fun onFailure(e: ApiException) {
                    }

                    override fun onTokenInvalid() {
                    }
                })
    }

    private fun getData() {
        Retrofits.api()
                .getTeamVisitingV3(currentPage, 10, code, sort)
                .compose(bindToLifecycle())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(object : TokenSubscriber<TeamAccessResultBean>() {
                    override fun onSuccess(result: ResultBean<TeamAccessResultBean>?) {
                        // Both indicators are stopped on every reply, whichever gesture started
                        // the request.
                        refreshLayout.finishRefresh()
                        refreshLayout.finishLoadMore()
                        if (null != result && result.data != null) {
                            setOverviewData(result.data.realMap)
                            // Page 0 replaces the list and later pages append. So a refresh or
                            // sort change that arrives while rankList still holds old rows clears
                            // them first.
                            if (currentPage == 0) {
                                rankList.clear()
                            }
                            rankList.addAll(result.data.data.list)
                            rankAdapter.notifyDataSetChanged()
                            if (currentPage == 0) {
                                // The empty hint is only re-evaluated on the first page, because
                                // appending can never empty the list.
                                tvTop5Empty.visibility = if (rankList.size > 0) View.GONE else View.VISIBLE
                            }
                            currentPage = result.data.data.currentPage
                            totalPage = result.data.data.totalPage
                        }
                    }

                    override fun onFailure(e: ApiException) {
                        refreshLayout.finishRefresh()
                        refreshLayout.finishLoadMore()
                        // This undoes the increment done by load-more, so the same page is
                        // requested again next time. Page 0 is never decremented below zero.
                        if (currentPage > 0) {
                            currentPage--
                        }
                    }

                    override fun onTokenInvalid() {
                        // Only the ranking request logs the user out when the token is rejected.
                        logout()
                    }
                })
    }
}
