/*
 * Shows a paged, pull-to-refresh list of leave and expense-claim approval items and lets the user
 * approve or reject each one. getData fetches one page of ten into approvalList, the list the
 * adapter renders, and tracks paging with currentPage and totalPage. The refresh and load-more
 * listeners drive getData. An approve or reject decision goes to updateLeave or updateClaim,
 * chosen by the item's approval flag. A successful submit posts AddApprovalEvent, and initBus
 * turns that into an auto-refresh that reloads from page 1. initView must create approvalAdapter
 * before any getData response arrives, because onSuccess notifies it.
 */
package com.norlalia.palmfactory.module.approval.fragment

import android.content.Intent
import android.os.Bundle
import android.support.v7.widget.LinearLayoutManager
import android.text.Html
import android.view.View
import com.blankj.utilcode.util.TimeUtils
import com.blankj.utilcode.util.ToastUtils
import com.bumptech.glide.Glide
import com.norlalia.palmfactory.R
import com.norlalia.palmfactory.data.http.Retrofits
import com.norlalia.palmfactory.data.http.exception.ApiException
import com.norlalia.palmfactory.data.http.response.bean.PageBean
import com.norlalia.palmfactory.data.http.response.bean.ResultBean
import com.norlalia.palmfactory.data.http.subscriber.TokenSubscriber
import com.norlalia.palmfactory.module.approval.activities.ApprovalDetailActivity
import com.norlalia.palmfactory.module.approval.bean.ApprovalResultBean
import com.norlalia.palmfactory.module.base.adapters.quickadapter.BaseAdapterHelper
import com.norlalia.palmfactory.module.base.adapters.quickadapter.QuickAdapter
import com.norlalia.palmfactory.module.base.fragments.BaseFragment
import com.norlalia.palmfactory.rxbus.RxBus
import com.norlalia.palmfactory.rxbus.event.AddApprovalEvent
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import kotlinx.android.synthetic.main.fragment_wait_approval.*
import java.text.SimpleDateFormat
import java.util.LinkedHashMap
import java.util.Locale

/**
 * 处理审批
 */
class WaitApprovalFragment : BaseFragment() {
    override fun layoutId(): Int {
        return R.layout.fragment_wait_approval
    }

    override fun lazyLoad() {
    }

    /**
     * Backed by approvalList itself, so changes to that list show up only after
     * notifyDataSetChanged.
     */
    private lateinit var approvalAdapter: QuickAdapter<ApprovalResultBean>

    /**
     * Page count reported by the last successful response; stays 0 until one arrives, so load-more
     * does nothing before then.
     */
    private var totalPage = 0

    /**
     * The Chinese characters are not pattern letters, so SimpleDateFormat prints them literally
     * around the numeric fields.
     */
    private val simpleDateFormat = SimpleDateFormat("yyyy年MM月dd日 HH:mm", Locale.getDefault())
    private val simpleDateFormatToday = SimpleDateFormat("今天 HH:mm", Locale.getDefault())

    private var approvalList = ArrayList<ApprovalResultBean>()

    /**
     * One-based page to request next; getData overwrites it with the page the server echoes back.
     */
    private var currentPage = 1

    override fun initView(contentView: View) {
        initBus()

        // Rows are recycled, so every branch below sets visibility and text for both alternatives
        // rather than relying on layout defaults.
        approvalAdapter = object : QuickAdapter<ApprovalResultBean>(context, R.layout.item_approval, approvalList) {
            override fun convert(helper: BaseAdapterHelper, item: ApprovalResultBean) {
                // With no portrait URL a text avatar is shown instead: 我 for the user's own items,
                // otherwise the first character of realname, e.g. 王 for a name starting with 王, or
                // blank if no name.
                if (item.headportrait.isNullOrEmpty()) {
                    val tvAvatar = helper.getTextView(R.id.tvAvatar)
                    tvAvatar.visibility = View.VISIBLE
                    val imgAvatar = helper.getImageView(R.id.imgAvatar)
                    imgAvatar.visibility = View.GONE

                    if (item.iscreator == 1) {
                        tvAvatar.text = "我"
                    } else {
                        if (item.realname?.isNotEmpty() == true) {
                            tvAvatar.text = item.realname.substring(0, 1)
                        } else {
                            tvAvatar.text = ""
                        }
                    }
                } else {
                    val tvAvatar = helper.getTextView(R.id.tvAvatar)
                    tvAvatar.visibility = View.GONE
                    val imgAvatar = helper.getImageView(R.id.imgAvatar)
                    imgAvatar.visibility = View.VISIBLE

                    // Falls back to the default avatar drawable if the image fails to load.
                    Glide.with(context)
                        .load(item.headportrait)
                        .error(R.drawable.default_touxiang)
                        .into(helper.getImageView(R.id.imgAvatar))
                }

                val tvTitle = helper.getTextView(R.id.tvTitle)
                val tvState = helper.getTextView(R.id.tvState)
                val tvSendTime = helper.getTextView(R.id.tvSendTime)

                // An sqtime within today prints as 今天 followed by HH:mm; any other day gets the
                // full year-month-day form.
                tvSendTime.text = TimeUtils.millis2String(item.sqtime, if (TimeUtils.isToday(item.sqtime)) simpleDateFormatToday else simpleDateFormat)

                // 展示原因
                val llReason = helper.getLinearLayout(R.id.llReason)
                // 展示时间
                val llTime = helper.getLinearLayout(R.id.llTime)
                // 展示时长
                val llDuration = helper.getLinearLayout(R.id.llDuration)

                // 展示金额
                val llAmount = helper.getLinearLayout(R.id.llAmount)
                // 展示原因
                val llReason2 = helper.getLinearLayout(R.id.llReason2)

                // 0 shows the auditor's name with "under review", 1 "approved" in blue, 2
                // "rejected" in red.
                when (item.leavestatus) {
                    0 -> {
                        tvState.text = Html.fromHtml("<span style='color:#00C467'>${item.auditname}审批中</span>")
                    }
                    1 -> {
                        tvState.text = Html.fromHtml("<span style='color:#C4C5CC'>审批：</span><span style='color:#29A1F7'>通过</span>")
                    }
                    2 -> {
                        tvState.text = Html.fromHtml("<span style='color:#C4C5CC'>审批：</span><span style='color:#FE3B30'>不通过</span>")
                    }
                }

                val llButton = helper.getLinearLayout(R.id.llButton)
                // The approve/reject buttons appear only when check is 1.
                llButton.visibility = if (item.check == 1) View.VISIBLE else View.GONE

                // approval 1 marks an expense claim and shows amount and reason; any other value
                // is treated as leave and shows reason, start/end time and day count.
                if (item.approval == 1) {
                    llReason.visibility = View.GONE
                    llTime.visibility = View.GONE
                    llDuration.visibility = View.GONE

                    llAmount.visibility = View.VISIBLE
                    llReason2.visibility = View.VISIBLE

                    tvTitle.text = "${if (item.iscreator == 1) "我" else item.realname}提交的报销"

                    val tvAmount = helper.getTextView(R.id.tvAmount)
                    tvAmount.text = "${item.claimamount}元"

                    val tvReason2 = helper.getTextView(R.id.tvReason2)
                    tvReason2.text = item.reason
                } else {
                    llReason.visibility = View.VISIBLE
                    llTime.visibility = View.VISIBLE
                    llDuration.visibility = View.VISIBLE

                    llAmount.visibility = View.GONE
                    llReason2.visibility = View.GONE

                    tvTitle.text = "${if (item.iscreator == 1) "我" else item.realname}提交的请假"

                    val tvReason = helper.getTextView(R.id.tvReason)
                    tvReason.text = item.reason

                    val tvStartTime = helper.getTextView(R.id.tvStartTime)
                    tvStartTime.text = item.starttime
                    val tvEndTime = helper.getTextView(R.id.tvEndTime)
                    tvEndTime.text = item.endtime

                    val tvDuration = helper.getTextView(R.id.tvDuration)
                    tvDuration.text = "${item.daycount}天"
                }

                // Each button confirms in a dialog first. Reject sends status 2, agree sends
                // status 1, with a fixed reason text, to the claim or leave endpoint that matches
                // approval.
                helper.getButton(R.id.btnNegative).setOnClickListener {
                    showSimpleDialog("是否拒绝申请？", object : BaseFragment.OnDialogPositive {
                        override fun onPositive() {
                            if (item.approval == 1) {
                                updateClaim(item.leaveid, 2, "拒绝")
                            } else {
                                updateLeave(item.leaveid, 2, "拒绝")
                            }
                        }
                    })
                }

                helper.getButton(R.id.btnAgree).setOnClickListener {
                    showSimpleDialog("是否同意申请？", object : BaseFragment.OnDialogPositive {
                        override fun onPositive() {
                            if (item.approval == 1) {
                                updateClaim(item.leaveid, 1, "同意")
                            } else {
                                updateLeave(item.leaveid, 1, "同意")
                            }
                        }
                    })
                }
            }
        }

        // Opens the detail screen with the same approval flag and leaveid, so it can tell the two
        // kinds apart.
        approvalAdapter.setOnItemClickListener { view, position ->
            startActivity(Intent(activity, ApprovalDetailActivity::class.java).putExtra("approval", approvalList[position].approval).putExtra("leaveid", approvalList[position].leaveid))
        }

        // Turns off nested scrolling so the RecyclerView leaves scrolling to the enclosing layout.
        rvContent.setNestedScrollingEnabled(false)
        rvContent.layoutManager = LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false)
        rvContent.adapter = approvalAdapter

        // Refresh restarts at page 1, which makes onSuccess clear the list instead of appending.
        refreshLayout.setOnRefreshListener {
            currentPage = 1
            getData()
        }
        // For example, currentPage 2 of totalPage 3 requests page 3; at 3 of 3 it only ends the
        // load-more animation.
        refreshLayout.setOnLoadMoreListener {
            if (currentPage < totalPage) {
                refreshLayout.setEnableLoadMore(true)
                currentPage++ // 请求下一页
                getData()
            } else {
                // The argument is a delay in milliseconds before the footer closes.
                refreshLayout.finishLoadMore(1000) // 没有数据了
            }
        }
    }

    /**
     * Shows the loading state and fetches the first page.
     */
    override fun initData(savedInstanceState: Bundle?) {
        emptyView.show(true)
        getData()
    }

    /**
     * The subscription is bound to the fragment lifecycle, so events stop arriving once it ends.
     * Each event calls autoRefresh, which runs the refresh listener and reloads from page 1.
     */
    private fun initBus() {
        RxBus.get().toObservable(AddApprovalEvent::class.java)
            .compose(this.bindToLifecycle<AddApprovalEvent>())
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe { addApprovalEvent ->
                refreshLayout.autoRefresh()
            }
    }

    private fun getData() {
        // Query parameters for the page request; the leavestatus filter is always 1 here.
        val map = LinkedHashMap<String, Any>()
        map["leavestatus"] = 1
        map["currentPage"] = currentPage
        map["pageSize"] = 10

        Retrofits.api().getExamineListPage(map)
            .compose(bindToLifecycle())
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(object : TokenSubscriber<PageBean<ApprovalResultBean>>() {
                override fun onSuccess(result: ResultBean<PageBean<ApprovalResultBean>>?) {
                    // The synthetic view reference is null once the view is gone, so a late
                    // response does nothing.
                    if (refreshLayout == null) return

                    emptyView.hide()
                    refreshLayout.finishRefresh()
                    refreshLayout.finishLoadMore()
                    if (result?.data != null) {
                        // Clearing only on page 1 makes a refresh replace the list and a load-more
                        // append to it.
                        if (currentPage == 1) approvalList.clear()
                        approvalList.addAll(result.data.list)

                        if (approvalList.isEmpty()) {
                            emptyView.show("暂无审批", R.drawable.empty_not_approval)
                        }

                        approvalAdapter.notifyDataSetChanged()

                        // Adopts the server's page numbers so later load-more checks compare
                        // against what was actually returned.
                        currentPage = result.data.currentPage
                        totalPage = result.data.totalPage
                    } else {
                        // A response without data shows the empty state but leaves any rows
                        // already in the list.
                        emptyView.show("暂无审批", R.drawable.empty_not_approval)
                    }
                }

                override fun onFailure(e: ApiException) {
                    if (refreshLayout == null) return

                    refreshLayout.finishRefresh()
                    refreshLayout.finishLoadMore()
                    // A failed load-more goes back to the last page that loaded, so the next
                    // load-more asks for the same page again.
                    if (currentPage > 1) currentPage--
                    if (approvalList.isEmpty()) {
                        // Only when nothing is on screen is the full error view shown; its click
                        // shows loading and retries the same page.
                        showErrorEmptyView(emptyView, e.msg, 0, View.OnClickListener {
                            emptyView.show(true)
                            getData()
                        })
                    } else {
                        // With rows already shown, the error is only a toast so the list stays
                        // visible.
                        ToastUtils.showShort(e.msg)
                    }
                }

                override fun onTokenInvalid() {
                    // A rejected token signs the user out instead of reporting an error.
                    logout()
                }
            })
    }

    /**
     * 请假 审批
     */
    private fun updateLeave(leaveid: String, spstatus: Int, spreason: String) {
        // The loading dialog is handed to the subscriber while the decision is submitted.
        Retrofits.api().updateLeave(leaveid, spstatus, spreason)
            .compose(bindToLifecycle())
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(object : TokenSubscriber<Any>(loadingDialog("提交中")) {
                override fun onSuccess(result: ResultBean<Any>) {
                    ToastUtils.showShort("提交成功")
                    // Posting this event makes this fragment's own bus subscription refresh the
                    // list, so the decided item's new state is reloaded.
                    RxBus.get().post(AddApprovalEvent())
                }

                override fun onFailure(e: ApiException) {
                    // The server's error message is not shown; every failure gives the same toast.
                    ToastUtils.showShort("提交失败")
                }

                override fun onTokenInvalid() {
                    logout()
                }
            })
    }

    /**
     * 报销 审批
     */
    private fun updateClaim(leaveid: String, spstatus: Int, spreason: String) {
        // Works the same as updateLeave, only against the claim endpoint; the claim's id is
        // carried in the leaveid field.
        Retrofits.api().updateClaim(leaveid, spstatus, spreason)
            .compose(bindToLifecycle())
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(object : TokenSubscriber<Any>(loadingDialog("提交中")) {
                override fun onSuccess(result: ResultBean<Any>) {
                    ToastUtils.showShort("提交成功")
                    RxBus.get().post(AddApprovalEvent())
                }

                override fun onFailure(e: ApiException) {
                    ToastUtils.showShort("提交失败")
                }

                override fun onTokenInvalid() {
                    logout()
                }
            })
    }
}
