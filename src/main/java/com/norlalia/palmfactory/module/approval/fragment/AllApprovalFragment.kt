/*
 * Shows a paged list of approval requests and lets the reviewer approve or reject pending ones
 * from the list. initView builds the row adapter over approvalList and wires pull-to-refresh and
 * load-more to getData. initData shows the loading state and requests the first page. getData
 * requests page currentPage, merges the result into approvalList, then copies the server's paging
 * numbers back into currentPage and totalPage. updateLeave and updateClaim submit a decision and
 * post AddApprovalEvent, and initBus turns that event into an automatic refresh from page 1.
 */
package com.norlalia.palmfactory.module.approval.fragment

import android.content.Intent
import android.os.Bundle
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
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
import com.norlalia.palmfactory.module.base.adapters.quickadapter.BaseQuickAdapter
import com.norlalia.palmfactory.module.base.adapters.quickadapter.QuickAdapter
import com.norlalia.palmfactory.module.base.fragments.BaseFragment
import com.norlalia.palmfactory.rxbus.RxBus
import com.norlalia.palmfactory.rxbus.event.AddApprovalEvent
import com.scwang.smartrefresh.layout.api.RefreshLayout
import com.scwang.smartrefresh.layout.listener.OnLoadMoreListener
import com.scwang.smartrefresh.layout.listener.OnRefreshListener
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.functions.Consumer
import io.reactivex.schedulers.Schedulers
import kotlinx.android.synthetic.main.fragment_all_approval.*
import java.text.SimpleDateFormat
import java.util.Locale

class AllApprovalFragment : BaseFragment() {
    /**
     * Formats sqtime for rows not dated today. The Chinese characters are not pattern letters, so
     * SimpleDateFormat prints them literally.
     */
    private val simpleDateFormat = SimpleDateFormat("yyyy年MM月dd日 HH:mm",Locale.getDefault())
    /**
     * Used when TimeUtils.isToday is true, so a request sent today at 09:05 displays as "今天
     * 09:05".
     */
    private val simpleDateFormatToday = SimpleDateFormat("今天 HH:mm",Locale.getDefault())
    /**
     * Backing list shared by the adapter, getData and the item click handler. It is mutated in
     * place, and notifyDataSetChanged follows each change.
     */
    private var approvalList = arrayListOf<ApprovalResultBean>()
    private lateinit var approvalAdapter:QuickAdapter<ApprovalResultBean>
    /**
     * Starts at 1. It is overwritten by the page number in each successful response.
     */
    private var currentPage = 1
    /**
     * Stays 0 until the first successful response, so any load-more before then just closes its
     * indicator.
     */
    private var totalPage = 0
    /**
     * Left empty; the first fetch happens in initData.
     */
    override fun lazyLoad() {
    }

    override fun layoutId(): Int = R.layout.fragment_all_approval

    override fun initView(contentView: View) {
        initBus()
        approvalAdapter = object: QuickAdapter<ApprovalResultBean>(context, R.layout.item_approval, approvalList){
            override fun convert(helper: BaseAdapterHelper, item: ApprovalResultBean) {
                // With no headportrait, a text avatar replaces the image. It shows "我" for the
                // creator, otherwise the first character of realname, so "张三" gives "张".
                if(item.headportrait.isNullOrEmpty()){
                    helper.getTextView(R.id.tvAvatar).visibility = View.VISIBLE
                    helper.getImageView(R.id.imgAvatar).visibility = View.GONE
                    if(item.iscreator==1) {
                        helper.getTextView(R.id.tvAvatar).text = "我"
                    }else if(item.realname!=null&&item.realname.isNotEmpty()){
                        helper.getTextView(R.id.tvAvatar).text = item.realname.substring(0,1)
                    }else{
                        // Clearing the text explicitly matters because recycled rows would
                        // otherwise keep an earlier row's initial.
                        helper.getTextView(R.id.tvAvatar).text = ""
                    }
                }else{
                    helper.getTextView(R.id.tvAvatar).visibility = View.GONE
                    helper.getImageView(R.id.imgAvatar).visibility = View.VISIBLE
                    // The default_touxiang drawable is shown if the image fails to load.
                    Glide.with(context).load(item.headportrait).error(R.drawable.default_touxiang).into(helper.getImageView(R.id.imgAvatar))
                }

                val tvTitle = helper.getTextView(R.id.tvTitle)
                val tvState = helper.getTextView(R.id.tvState)
                val tvSendTime = helper.getTextView(R.id.tvSendTime)
                tvSendTime.text = TimeUtils.millis2String(item.sqtime,if(TimeUtils.isToday(item.sqtime))simpleDateFormatToday else simpleDateFormat)

                val llReason = helper.getLinearLayout(R.id.llReason)
                val llTime = helper.getLinearLayout(R.id.llTime)
                val llDuration = helper.getLinearLayout(R.id.llDuration)
                val llAmount= helper.getLinearLayout(R.id.llAmount)
                val llReason2= helper.getLinearLayout(R.id.llReason2)
                // 0 shows auditname with a pending label, 1 shows approved and 2 shows rejected.
                // Any other value leaves tvState as a recycled row left it.
                when(item.leavestatus){
                    0->{
                        tvState.text = Html.fromHtml("<span style='color:#00C467'>${item.auditname}审批中</span>")
                    }
                    1->{
                        tvState.text = Html.fromHtml("<span style='color:#C4C5CC'>审批：</span><span style='color:#29A1F7'>通过</span>")
                    }
                    2->{
                        tvState.text = Html.fromHtml("<span style='color:#C4C5CC'>审批：</span><span style='color:#FE3B30'>不通过</span>")
                    }
                }
                val llButton = helper.getLinearLayout(R.id.llButton)
                // The approve and reject buttons appear only when check is 1 and the request is
                // still pending (leavestatus 0).
                if(item.check==1&&item.leavestatus==0) llButton.visibility = View.VISIBLE else llButton.visibility = View.GONE
                // approval 1 is laid out with amount and reason rows and a reimbursement title.
                // Any other value gets reason, time and duration rows with a leave title. Both
                // branches set all five rows because rows are recycled.
                if(item.approval==1){
                    llReason.visibility = View.GONE
                    llTime.visibility = View.GONE
                    llDuration.visibility = View.GONE
                    llAmount.visibility = View.VISIBLE
                    llReason2.visibility = View.VISIBLE
                    tvTitle.text = "${if(item.iscreator==1)"我" else item.realname}提交的报销"
                    helper.getTextView(R.id.tvAmount).text = "${item.claimamount}元"
                    helper.getTextView(R.id.tvReason2).text = item.reason
                }else{
                    llReason.visibility = View.VISIBLE
                    llTime.visibility = View.VISIBLE
                    llDuration.visibility = View.VISIBLE
                    llAmount.visibility = View.GONE
                    llReason2.visibility = View.GONE
                    tvTitle.text = "${if(item.iscreator==1)"我" else item.realname}提交的请假"
                    helper.getTextView(R.id.tvReason).text = item.reason
                    helper.getTextView(R.id.tvStartTime).text = item.starttime
                    helper.getTextView(R.id.tvEndTime).text = item.endtime
                    helper.getTextView(R.id.tvDuration).text = "${item.daycount}天"
                }


                // Listeners are rebound on every convert so they capture this row's item. Reject
                // sends spstatus 2 to the claim or leave endpoint, chosen by approval.
                helper.getButton(R.id.btnNegative).setOnClickListener {
                    showSimpleDialog("是否拒绝申请？",object : OnDialogPositive{
                        override fun onPositive() {
                            if(item.approval==1){
                                updateClaim(item.leaveid,2,"拒绝")
                            }else{
                                updateLeave(item.leaveid,2,"拒绝")
                            }
                        }
                    })
                }
                // Agree sends spstatus 1 and uses the same endpoint choice as reject.
                helper.getButton(R.id.btnAgree).setOnClickListener {
                    showSimpleDialog("是否同意申请？",object : OnDialogPositive{
                        override fun onPositive() {
                            if(item.approval==1){
                                updateClaim(item.leaveid,1,"同意")
                            }else{
                                updateLeave(item.leaveid,1,"同意")
                            }
                        }
                    })
                }
            }
        }
        // The position indexes approvalList directly. The detail screen receives the item's
        // approval value and leaveid as extras.
        approvalAdapter.onItemClickListener = object : BaseQuickAdapter.OnItemClickListener{
            override fun onItemClick(view: View, i: Int) {
                startActivity(Intent(activity, ApprovalDetailActivity::class.java).putExtra("approval",approvalList[i].approval).putExtra("leaveid",approvalList[i].leaveid))
            }
        }
        rvContent.isNestedScrollingEnabled = false
        rvContent.layoutManager = LinearLayoutManager(context, RecyclerView.VERTICAL, false)
        rvContent.adapter = approvalAdapter
        refreshLayout.setOnRefreshListener(object : OnRefreshListener {
            override fun onRefresh(it: RefreshLayout) {
                // Resetting to page 1 makes onSuccess clear the list before adding, so the list is
                // replaced rather than appended.
                currentPage = 1
                getData()
            }
        })
        refreshLayout.setOnLoadMoreListener(object : OnLoadMoreListener{
            override fun onLoadMore(it: RefreshLayout) {
                // Loads the next page only while pages remain. With currentPage 2 and totalPage 3
                // it fetches page 3; at 3 of 3 the indicator closes after 1000 ms.
                if (currentPage < totalPage) {
                    refreshLayout.setEnableLoadMore(true)
                    currentPage++
                    getData()
                }else{
                    refreshLayout.finishLoadMore(1000)
                }
            }
        })
    }

    override fun initData(savedInstanceState: Bundle?) {
        // Loading state for the first request; onSuccess hides it.
        emptyView.show(true)
        getData()
    }

    private fun initBus() {
        // bindToLifecycle ends the subscription with the fragment. Each AddApprovalEvent,
        // including those posted by updateLeave and updateClaim here, triggers autoRefresh, which
        // runs the refresh listener and reloads page 1.
        RxBus.get().toObservable(AddApprovalEvent::class.java).compose(bindToLifecycle())
            .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
            .subscribe(object : Consumer<AddApprovalEvent> {
                override fun accept(event: AddApprovalEvent) {
                    refreshLayout.autoRefresh()
                }

            })
    }

    private fun getData(){
        // Requests pages of 10 items at the current page index.
        Retrofits.api().getExamineListPage(mutableMapOf<String,Any>().apply {
            this["currentPage"] = currentPage
            this["pageSize"] = 10
        })
            .compose(bindToLifecycle()).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
            .subscribe(object : TokenSubscriber<PageBean<ApprovalResultBean>>() {
                override fun onSuccess(result: ResultBean<PageBean<ApprovalResultBean>>?) {
                    // Returns early when the synthetic view is null, for example after the view is
                    // destroyed, before any view is touched.
                    refreshLayout?:return
                    emptyView.hide()
                    refreshLayout.finishRefresh()
                    refreshLayout.finishLoadMore()
                    if (result?.data != null) {
                        // Page 1 replaces the list; later pages append to it.
                        if (currentPage == 1) approvalList.clear()
                        approvalList.addAll(result.data.list)
                        // A successful but empty first page shows the empty placeholder.
                        if (approvalList.isEmpty()) {
                            emptyView.show("暂无审批", R.drawable.empty_not_approval)
                        }
                        approvalAdapter.notifyDataSetChanged()
                        // The server's paging values become the source of truth for the next
                        // load-more check.
                        currentPage = result.data.currentPage
                        totalPage = result.data.totalPage
                    } else {
                        // A response without data shows the empty placeholder and leaves the list
                        // and paging unchanged.
                        emptyView.show("暂无审批", R.drawable.empty_not_approval)
                    }
                }

                override fun onFailure(e: ApiException) {
                    refreshLayout?:return
                    refreshLayout.finishRefresh()
                    refreshLayout.finishLoadMore()
                    // Undoes the increment from load-more so the next attempt asks for the same
                    // page. During a refresh currentPage is 1 and stays 1.
                    if (currentPage > 1) currentPage--
                    if (approvalList.isEmpty()) {
                        // With nothing on screen, an error view with a retry action is shown.
                        // Retry restores the loading state and calls getData again with the
                        // unchanged currentPage.
                        showErrorEmptyView(emptyView, e.msg, 0, object : View.OnClickListener {
                            override fun onClick(v: View?) {
                                emptyView.show(true)
                                getData()
                            }
                        })
                    } else ToastUtils.showShort(e.msg)
                }

                override fun onTokenInvalid() {
                    // An invalid token ends the session through logout instead of showing an
                    // error.
                    logout()
                }
            })
    }
    
    /**
     * Submits a decision on a leave request while the subscriber shows a "提交中" loading dialog. On
     * success it posts AddApprovalEvent so the list refreshes. On failure it shows a toast and
     * leaves the list unchanged.
     */
    private fun updateLeave(leaveid:String,spstatus:Int,spreason:String){
        Retrofits.api().updateLeave(leaveid,spstatus,spreason)
            .compose(bindToLifecycle()).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
            .subscribe(object : TokenSubscriber<Any>(loadingDialog("提交中")){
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

    /**
     * Same flow as updateLeave but calls the updateClaim endpoint; rows with approval 1 use it.
     */
    private fun updateClaim(leaveid:String,spstatus:Int,spreason:String){
        Retrofits.api().updateClaim(leaveid,spstatus,spreason)
            .compose(bindToLifecycle()).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
            .subscribe(object : TokenSubscriber<Any>(loadingDialog("提交中")){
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
