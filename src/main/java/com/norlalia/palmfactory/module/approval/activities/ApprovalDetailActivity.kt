/*
 * Shows one leave or reimbursement request, picked by the "approval" extra (1 is reimbursement,
 * any other value is leave) and the "leaveid" extra. initData switches the matching field rows on
 * and starts the fetch. A successful response fills the header, status stamp, fields and decision
 * buttons, then hands the approver list to statusList, which reworks it off the main thread and
 * feeds approvalAdapter. Agree and refuse post a decision, reload the screen through initData and
 * broadcast AddApprovalEvent. An approved request the viewer submitted gets a menu that asks the
 * server to email a printable PDF.
 */
package com.norlalia.palmfactory.module.approval.activities

import android.animation.AnimatorSet
import android.animation.ObjectAnimator
import android.graphics.Color
import android.os.Bundle
import android.support.v7.widget.OrientationHelper
import android.text.Html
import android.view.View
import android.widget.Toast

import com.blankj.utilcode.util.TimeUtils
import com.blankj.utilcode.util.ToastUtils
import com.bumptech.glide.Glide
import com.norlalia.palmfactory.R
import com.norlalia.palmfactory.data.UserManager
import com.norlalia.palmfactory.data.http.Retrofits
import com.norlalia.palmfactory.data.http.exception.ApiException
import com.norlalia.palmfactory.data.http.response.bean.ResultBean
import com.norlalia.palmfactory.data.http.subscriber.TokenSubscriber
import com.norlalia.palmfactory.module.approval.bean.ApprovalLeaveDetailBean
import com.norlalia.palmfactory.module.approval.bean.ApprovalReimburseDetailBean
import com.norlalia.palmfactory.module.approval.bean.SpMemberListBean
import com.norlalia.palmfactory.module.base.activities.BaseActivity
import com.norlalia.palmfactory.module.base.adapters.quickadapter.BaseAdapterHelper
import com.norlalia.palmfactory.module.base.adapters.quickadapter.QuickAdapter
import com.norlalia.palmfactory.module.mine.activities.EditPersonalInfoActivity
import com.norlalia.palmfactory.rxbus.RxBus
import com.norlalia.palmfactory.rxbus.event.AddApprovalEvent
import com.norlalia.palmfactory.widget.recylerview.manager.FullLinearLayoutManager
import com.qmuiteam.qmui.util.QMUIStatusBarHelper
import com.qmuiteam.qmui.widget.dialog.QMUIBottomSheet

import io.reactivex.BackpressureStrategy
import io.reactivex.Flowable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.functions.Consumer
import io.reactivex.schedulers.Schedulers

import java.math.BigDecimal
import java.text.SimpleDateFormat
import java.util.Locale

import kotlinx.android.synthetic.main.activity_approval_detail.*

class ApprovalDetailActivity : BaseActivity() {
    // The header's submission time uses this full-date pattern, and list rows use
    // simpleDateFormat2. Either is swapped for simpleDateFormatToday when the timestamp is today,
    // and that pattern prints its literal prefix followed by only the hour and minute.
    val simpleDateFormat = SimpleDateFormat("yyyy年MM月dd日 HH:mm", Locale.getDefault())
    private val simpleDateFormat2 = SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.getDefault())
    val simpleDateFormatToday = SimpleDateFormat("今天 HH:mm", Locale.getDefault())
    // Backing list given to approvalAdapter. statusList replaces its contents in place and never
    // swaps the reference, so the adapter keeps reading the same list object.
    private var approvalList = arrayListOf<SpMemberListBean>()
    // Set in initListDetail. statusList's callbacks use it, so initView must have run before any
    // detail response arrives.
    private lateinit var approvalAdapter: QuickAdapter<SpMemberListBean>
    var leaveid = ""
    // Request kind: 1 selects the reimbursement calls, and any other value selects the leave
    // calls, including which update call the dialog buttons make.
    var approval = 0
    override fun initData(bundle: Bundle?) {
        // A missing extra defaults to 1, which opens a reimbursement. After a successful decision
        // initData runs again, rereads the same extras and refetches.
        approval = intent.getIntExtra("approval", 1)
        leaveid = intent.getStringExtra("leaveid")
        // The loading state stays up until a successful fetch hides it or an error view replaces
        // it.
        emptyView.show(true)
        // The reimbursement layout shows the amount and its own reason row and hides leave's
        // reason, time range and duration rows. The else branch does the reverse.
        if (approval == 1) {
            llReason.visibility = View.GONE
            llTime.visibility = View.GONE
            llDuration.visibility = View.GONE
            llAmount.visibility = View.VISIBLE
            llReason2.visibility = View.VISIBLE
            tvTitleDetail.text = "报销明细"
            getClaimDetail(leaveid)

        } else {
            llReason.visibility = View.VISIBLE
            llTime.visibility = View.VISIBLE
            llDuration.visibility = View.VISIBLE
            llAmount.visibility = View.GONE
            llReason2.visibility = View.GONE
            tvTitleDetail.text = "请假明细"
            getLeaveDetail(leaveid)
        }
    }

    override fun layoutId(): Int = R.layout.activity_approval_detail
    // Holds the spuserid of the first pending approver met while binding. statusList resets it to
    // empty before each notifyDataSetChanged, so the in-progress row is chosen again for the new
    // list.
    private var firstApprovalInId = ""
    override fun initView() {
        QMUIStatusBarHelper.translucent(this)
        topBar.addLeftBackImageButton().setOnClickListener { onBackPressed() }
        // Both buttons act only after the positive choice in the confirmation dialog. Refuse sends
        // status 2 and agree sends status 1, to the claim or leave call chosen by approval.
        btnNegative.setOnClickListener {
            showSimpleDialog("是否拒绝申请？", object : OnDialogPositive {
                override fun onPositive() {
                    if (approval == 1) {
                        updateClaim(leaveid, 2, "拒绝")
                    } else
                        updateLeave(leaveid, 2, "拒绝")
                }

            })
        }
        btnAgree.setOnClickListener {
            showSimpleDialog("是否同意申请？", object : OnDialogPositive {
                override fun onPositive() {
                    if (approval == 1)
                        updateClaim(leaveid, 1, "同意")
                    else
                        updateLeave(leaveid, 1, "同意")
                }

            })
        }

        initListDetail()
    }

    private fun initListDetail() {
        // Binds one row per SpMemberListBean. Row 0 is the submitter: it shows the start icon, no
        // status label and a hidden imgStartLine. Later rows take their icon, label colour and
        // background from spstatus: 2, 1, 0, or any other value (including the 3 that statusList
        // assigns), which shows the plain waiting icon.
        approvalAdapter = object : QuickAdapter<SpMemberListBean>(this, R.layout.item_approval_detail, approvalList) {
            override fun convert(helper: BaseAdapterHelper, item: SpMemberListBean) {
                val imgState = helper.getImageView(R.id.imgState)
                val tvState = helper.getTextView(R.id.tvState)
                val tvTime = helper.getTextView(R.id.tvTime)
                if (helper.adapterPosition == 0) {
                    tvState.visibility = View.GONE
                    helper.getImageView(R.id.imgStartLine).visibility = View.INVISIBLE
                    val tvName = helper.getTextView(R.id.tvUserName)
                    tvName.text = item.realname
                    imgState.setImageResource(R.drawable.ic_state_start)
                    tvTime.visibility = View.VISIBLE
                    // Copies the submission time into sptime so the shared time code below prints
                    // it. This changes the bean itself, so the value stays on later rebinds.
                    item.sptime = item.sqtime
                } else {
                    helper.getImageView(R.id.imgStartLine).visibility = View.VISIBLE
                    val tvName = helper.getTextView(R.id.tvUserName)
                    tvName.text = item.realname
                    // Only the first pending (0) row bound while this is empty sets it. Later
                    // pending rows with another user id show the plain waiting icon, not the green
                    // in-progress label. It is cleared each time a new list is bound.
                    if (firstApprovalInId.isEmpty() && item.spstatus == 0) {
                        firstApprovalInId = item.spuserid
                    }
                    when {
                        item.spstatus == 2 -> {
                            tvTime.visibility = View.VISIBLE
                            tvState.visibility = View.VISIBLE
                            imgState.setImageResource(R.drawable.ic_state_dont_agree)
                            tvState.setTextColor(Color.parseColor("#FE3B30"))
                            tvState.setBackgroundResource(R.drawable.shape_state_dont_agree)
                        }
                        item.spstatus == 1 -> {
                            tvTime.visibility = View.VISIBLE
                            tvState.visibility = View.VISIBLE
                            imgState.setImageResource(R.drawable.ic_state_agree)
                            tvState.setTextColor(Color.parseColor("#29A1F7"))
                            tvState.setBackgroundResource(R.drawable.shape_state_agree)
                        }
                        else -> {
                            when {
                                item.spstatus == 0 -> {
                                    // Example: rows after row 0 with statuses 1, 0, 0 and ids a,
                                    // b, c. Row b sets firstApprovalInId to b and gets the green
                                    // in-progress label with its time hidden. Row c shows only the
                                    // waiting icon.
                                    if (item.spuserid == firstApprovalInId) {
                                        tvTime.visibility = View.GONE
                                        tvState.visibility = View.VISIBLE
                                        imgState.setImageResource(R.drawable.ic_state_in)
                                        tvState.setTextColor(Color.parseColor("#00C467"))
                                        tvState.setBackgroundResource(R.drawable.shape_state_in)
                                    } else {
                                        tvTime.visibility = View.GONE
                                        tvState.visibility = View.GONE
                                        imgState.setImageResource(R.drawable.ic_state_wait)
                                    }
                                }
                                else -> {
                                    tvTime.visibility = View.GONE
                                    tvState.visibility = View.GONE
                                    imgState.setImageResource(R.drawable.ic_state_wait)
                                }
                            }
                        }
                    }
                }
                // imgEndLine is hidden on the last row so the timeline stops there. In a one-row
                // list both connector lines are hidden.
                helper.getImageView(R.id.imgEndLine).visibility = if (helper.adapterPosition != approvalList.size - 1) View.VISIBLE else View.INVISIBLE
                // sptime holds epoch milliseconds as a string. When it is null or empty, tvTime is
                // left with whatever text the recycled view already had.
                if (item.sptime != null && item.sptime.isNotEmpty()) {
                    try {
                        tvTime.text = TimeUtils.millis2String(item.sptime.toLong(), if (TimeUtils.isToday(item.sptime.toLong())) simpleDateFormatToday else simpleDateFormat2)
                    } catch (e: java.lang.Exception) {
                        // a time that is not a number stays unshown
                    }
                }
                tvState.text = item.spstatusname
            }
        }
        rvContent.isNestedScrollingEnabled = false
        rvContent.layoutManager = FullLinearLayoutManager(this, OrientationHelper.VERTICAL, false)
        rvContent.adapter = approvalAdapter
    }

    // Requests the leave detail with bindToLifecycle and fills the screen in onSuccess on the main
    // thread. A response without data or leaveMap is handled like a failure: an error view appears
    // whose retry calls this method again.
    fun getLeaveDetail(leaveid: String) {
        Retrofits.api().getLeaveDetail(leaveid)
                .compose(bindToLifecycle<ResultBean<ApprovalLeaveDetailBean>>())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(object : TokenSubscriber<ApprovalLeaveDetailBean>() {
                    override fun onSuccess(result: ResultBean<ApprovalLeaveDetailBean>?) {
                        if (result?.data == null || result.data.leaveMap == null) {
                            showErrorEmptyView(emptyView, "数据错误") {
                                emptyView.show(true)
                                getLeaveDetail(leaveid)
                            }
                            return
                        }
                        val leaveBean = result.data.leaveMap
                        // The viewer's own requests read as "我"; other requests use the
                        // submitter's realname.
                        topBar.setTitle((if (UserManager.ins.userInfo.userid == leaveBean.squserid) "我" else leaveBean.realname) + "的请假 ")
                        if (leaveBean.headportrait.isNullOrEmpty()) {
                            tvAvatar.visibility = View.VISIBLE
                            imgAvatar.visibility = View.GONE
                            //自己的头像名字显示我，别人显示名字第一个字
                            if (UserManager.ins.userInfo.userid == leaveBean.squserid) {
                                tvAvatar.text = "我"
                            } else {
                                leaveBean.realname?.let {
                                    if (it.isNotEmpty())
                                        tvAvatar.text = it.substring(0, 1)
                                }
                            }
                        } else {
                            tvAvatar.visibility = View.GONE
                            imgAvatar.visibility = View.VISIBLE
                            Glide.with(this@ApprovalDetailActivity)
                                    .load(leaveBean.headportrait)
                                    .error(R.drawable.default_touxiang)
                                    .into(imgAvatar)
                        }
                        Glide.with(this@ApprovalDetailActivity)
                                .load(leaveBean.headportrait)
                                .error(R.drawable.default_touxiang)
                                .into(imgAvatar)
                        tvUserName.text = (if (UserManager.ins.userInfo.userid == leaveBean.squserid) "我" else leaveBean.realname) + "提交的请假"

                        // sqtime is epoch milliseconds. A time from today uses the today pattern,
                        // and any other day uses the full date.
                        tvTime.text = TimeUtils.millis2String(leaveBean.sqtime, if (TimeUtils.isToday(leaveBean.sqtime)) simpleDateFormatToday else simpleDateFormat)
                        // Status 0 shows the auditor's name with the 审批中 suffix in green and hides
                        // the stamp. Status 1 shows the pass stamp, and any other value shows the
                        // refuse stamp.
                        if (leaveBean.leavestatus == 0) {
                            tvState.text = Html.fromHtml("<span style='color:#00C467'>" + leaveBean.auditname + "审批中</span>")
                            tvState.visibility = View.VISIBLE
                            imgState.visibility = View.GONE
                        } else {
                            tvState.text = ""
                            tvState.visibility = View.GONE
                            imgState.visibility = View.VISIBLE
                            if (leaveBean.leavestatus == 1) {
                                //审批通过
                                if (leaveBean.squserid == UserManager.ins.userInfo.userid) {
                                    // Only an approved request that the viewer submitted gets the
                                    // more button. The 2 tells printEmail this is a leave.
                                    topBar.addRightImageButton(R.drawable.ic_approval_more, R.id.qmui_right_img_more).setOnClickListener {
                                        showBottomSheetList(leaveBean.leaveid, 2)
                                    }
                                }
                                imgState.setImageResource(R.drawable.approval_pass)
                            } else {
                                //审批不通过
                                imgState.setImageResource(R.drawable.approval_refuse)
                            }
                        }
                        // The stamp shrinks from twice its size to normal over 300 ms on each
                        // load. At status 0 imgState is GONE, so the animation cannot be seen.
                        var scaleX = ObjectAnimator.ofFloat(imgState, "scaleX", 2f, 1.5f, 1f);
                        var scaleY = ObjectAnimator.ofFloat(imgState, "scaleY", 2f, 1.5f, 1f);
                        val animatorSet = AnimatorSet()
                        animatorSet.play(scaleX).with(scaleY)
                        animatorSet.duration = 300
                        animatorSet.start()

                        tvReason.text = leaveBean.reason
                        tvStartTime.text = leaveBean.starttime
                        tvEndTime.text = leaveBean.endtime
                        tvDuration.text = leaveBean.daycount.toString() + "天"

                        // The decision buttons appear only to the assigned auditor, and only while
                        // status is 0. The reload after a decision therefore hides them.
                        llBottomButton.visibility = if (leaveBean.auditorid == UserManager.ins.userInfo.userid) {
                            if (leaveBean.leavestatus == 0) {
                                View.VISIBLE
                            } else {
                                View.GONE
                            }
                        } else {
                            View.GONE
                        }

                        // Runs after the header is filled, so the timeline is rebuilt from this
                        // response's member list.
                        statusList(result.data.spMemberList)
                        emptyView.hide()
                    }

                    override fun onFailure(e: ApiException) {
                        showErrorEmptyView(emptyView, "数据错误") {
                            emptyView.show(true)
                            getLeaveDetail(leaveid)
                        }
                    }

                    override fun onTokenInvalid() {
                        logout()
                    }
                })
    }

    // Reworks the approver chain on an io thread, then replaces approvalList on the main thread.
    // Every member after the first one with spstatus 2 is set to 3, so those approvers show as
    // waiting instead of their own status. Example: 1, 2, 0, 0 becomes 1, 2, 3, 3, and 1, 1, 0 is
    // left unchanged.
    fun statusList(memberList: List<SpMemberListBean>) {
        Flowable.create<List<SpMemberListBean>>({ emitter ->
            try {
                val list = arrayListOf<SpMemberListBean>()
                var agree = true
                // The new list holds the response's own bean objects, so the status change lands
                // on those objects directly.
                memberList.forEach {
                    list.add(it)
                    // This check runs before the spstatus test below, so the refused row keeps its
                    // 2 and only the rows after it change.
                    if (!agree) {
                        it.spstatus = 3
                    }
                    if (it.spstatus == 2) {
                        agree = false
                    }
                }
                emitter.onNext(list)
                emitter.onComplete()
            } catch (e: Exception) {
                emitter.onError(e)
            }
        }, BackpressureStrategy.BUFFER)
                .compose(bindToLifecycle())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(object : Consumer<List<SpMemberListBean>> {
                    // The reset of firstApprovalInId must come before the notify so the first
                    // pending row is found again in the new list.
                    override fun accept(spMembers: List<SpMemberListBean>?) {
                        approvalList.clear()
                        approvalList.addAll(spMembers!!)
                        firstApprovalInId = ""
                        approvalAdapter.notifyDataSetChanged()
                    }
                }, object : Consumer<Throwable> {
                    // Any error in the processing step leaves the timeline empty.
                    override fun accept(t: Throwable?) {
                        approvalList.clear()
                        approvalList.addAll(arrayListOf())
                        approvalAdapter.notifyDataSetChanged()
                    }
                })

    }

    // Works like getLeaveDetail for a reimbursement, except that it shows the loading view itself
    // before the request.
    fun getClaimDetail(leaveid: String) {
        emptyView.show(true)
        Retrofits.api().getClaimDetail(leaveid)
                .compose(bindToLifecycle<ResultBean<ApprovalReimburseDetailBean>>())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(object : TokenSubscriber<ApprovalReimburseDetailBean>() {
                    override fun onSuccess(result: ResultBean<ApprovalReimburseDetailBean>?) {
                        if (result?.data == null || result.data.claimMap == null) {
                            showErrorEmptyView(emptyView, "数据错误") {
                                emptyView.show(true)
                                getClaimDetail(leaveid)
                            }
                            return
                        }
                        val leaveBean = result.data.claimMap
                        topBar.setTitle((if (UserManager.ins.userInfo.userid == leaveBean.squserid) "我" else leaveBean.realname) + "的报销")
                        if (leaveBean.headportrait.isNullOrEmpty()) {
                            tvAvatar.visibility = View.VISIBLE
                            imgAvatar.visibility = View.GONE
                            // Unlike the leave screen, the viewer's own avatar here also shows the
                            // first character of realname, with no "我" case.
                            leaveBean.realname?.let {
                                if (it.isNotEmpty())
                                    tvAvatar.text = it.substring(0, 1)
                            }
                        } else {
                            tvAvatar.visibility = View.GONE
                            imgAvatar.visibility = View.VISIBLE
                            Glide.with(this@ApprovalDetailActivity)
                                    .load(leaveBean.headportrait)
                                    .error(R.drawable.default_touxiang)
                                    .into(imgAvatar)
                        }
                        tvUserName.text = (if (UserManager.ins.userInfo.userid == leaveBean.squserid) "我" else leaveBean.realname) + "提交的报销"

                        tvTime.text = TimeUtils.millis2String(leaveBean.sqtime, if (TimeUtils.isToday(leaveBean.sqtime)) simpleDateFormatToday else simpleDateFormat)
                        if (leaveBean.claimstatus == 0) {
                            tvState.text = Html.fromHtml("<span style='color:#00C467'>" + leaveBean.auditname + "审批中</span>")
                            tvState.visibility = View.VISIBLE
                            imgState.visibility = View.GONE
                        } else {
                            tvState.text = ""
                            tvState.visibility = View.GONE
                            imgState.visibility = View.VISIBLE
                            if (leaveBean.claimstatus == 1) {
                                //审批通过
                                if (leaveBean.squserid == UserManager.ins.userInfo.userid) {
                                    topBar.addRightImageButton(R.drawable.ic_approval_more, R.id.qmui_right_img_more).setOnClickListener {
                                        // 1 marks a reimbursement for printEmail, the same code as
                                        // the approval extra.
                                        showBottomSheetList(leaveBean.claimid, 1)
                                    }
                                }
                                imgState.setImageResource(R.drawable.approval_pass)
                            } else {
                                //审批不通过
                                imgState.setImageResource(R.drawable.approval_refuse)
                            }
                        }
                        var scaleX = ObjectAnimator.ofFloat(imgState, "scaleX", 2f, 1.5f, 1f);
                        var scaleY = ObjectAnimator.ofFloat(imgState, "scaleY", 2f, 1.5f, 1f);
                        val animatorSet = AnimatorSet()
                        animatorSet.play(scaleX).with(scaleY)
                        animatorSet.duration = 300
                        animatorSet.start()

                        // The amount is rounded half up to two decimals and then loses its
                        // trailing zeros. toPlainString keeps whole values out of exponent form.
                        // Example: 100 becomes 100.00, strips to 1E+2 and prints "100"; 12.50
                        // prints "12.5".
                        tvAmount.text = BigDecimal(leaveBean.claimamount).setScale(2, BigDecimal.ROUND_HALF_UP).stripTrailingZeros().toPlainString() + "元"
                        tvReason2.text = leaveBean.reason

                        llBottomButton.visibility = if (leaveBean.auditorid == UserManager.ins.userInfo.userid) {
                            if (leaveBean.claimstatus == 0) {
                                View.VISIBLE
                            } else {
                                View.GONE
                            }
                        } else {
                            View.GONE
                        }

                        statusList(result.data.spMemberList)
                        emptyView.hide()
                    }

                    override fun onFailure(e: ApiException) {
                        showErrorEmptyView(emptyView, "数据错误") {
                            emptyView.show(true)
                            getClaimDetail(leaveid)
                        }
                    }

                    override fun onTokenInvalid() {
                        logout()
                    }
                })
    }

    // Sends the auditor's decision on a leave while a loading dialog shows. On success it reloads
    // the whole screen through initData and posts AddApprovalEvent on RxBus to its listeners. On
    // failure it only shows a toast, and the screen keeps its current state.
    fun updateLeave(leaveid: String, spstatus: Int, spreason: String) {
        Retrofits.api().updateLeave(leaveid, spstatus, spreason)
                .compose(bindToLifecycle<ResultBean<Any?>>())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(object : TokenSubscriber<Any?>(loadingDialog("提交中")) {
                    override fun onSuccess(result: ResultBean<Any?>?) {
                        ToastUtils.showShort("提交成功")
                        initData(null)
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

    // Works like updateLeave for a reimbursement, with the same reload and event on success.
    fun updateClaim(leaveid: String, spstatus: Int, spreason: String) {
        Retrofits.api().updateClaim(leaveid, spstatus, spreason)
                .compose(bindToLifecycle<ResultBean<Any?>>())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(object : TokenSubscriber<Any?>(loadingDialog("提交中")) {
                    override fun onSuccess(result: ResultBean<Any?>?) {
                        ToastUtils.showShort("提交成功")
                        initData(null)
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

    // Asks the server to email a PDF of the approved request. approval is 1 for a reimbursement
    // and 2 for a leave, as passed in by showBottomSheetList.
    private fun printEmail(leaveid: String, approval: Int) {
        Retrofits.api().printEmail(leaveid, approval)
                .compose(bindToLifecycle<ResultBean<Any?>>())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(object : TokenSubscriber<Any?>(loadingDialog("提交中")) {
                    override fun onSuccess(result: ResultBean<Any?>?) {
                        showSimpleDialog("PDF已发至您的邮箱，请前往打印")
                    }

                    override fun onFailure(e: ApiException) {
                        // Shows the server's message. Status 202 also opens
                        // EditPersonalInfoActivity.
                        var toast = Toast.makeText(this@ApprovalDetailActivity, e.localizedMessage, Toast.LENGTH_SHORT)
                        toast.show()
                        if (e.status == 202) {
                            startActivity(EditPersonalInfoActivity::class.java)
                        }
                    }

                    override fun onTokenInvalid() {
                        logout()
                    }

                })
    }

    // Any tap dismisses the sheet. Only position 0, the print entry, calls printEmail, so the
    // cancel entry just closes the sheet.
    fun showBottomSheetList(leaveid: String, approval: Int) {
        val bottomSheet = QMUIBottomSheet.BottomListSheetBuilder(this)
                .addItem("去打印")
                .addItem("取消")
                .setOnSheetItemClickListener { dialog, itemView, position, tag ->
                    dialog.dismiss()
                    if (position == 0) {
                        printEmail(leaveid, approval)
                    }
                }
                .build()
        bottomSheet.show()
    }
}
