/*
 * Collects a leave request and submits it. Start and end half-days are picked in
 * ApprovalTimeSelActivity (request codes 1 and 2), checked against each other, shown as text and
 * turned into a day count in half-day steps. Approvers are picked in ApprovalUserListActivity
 * (code 3) and kept in a grid whose list ends with a null slot that acts as the add button. The
 * submit button validates the form and then posts the text fields with comma-joined approver ids.
 * On success it broadcasts AddApprovalEvent over RxBus and closes.
 */
package com.norlalia.palmfactory.module.approval.activities

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.support.v7.widget.GridLayoutManager
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.widget.Toast
import com.bumptech.glide.Glide
import com.haibin.calendarview.Calendar
import com.norlalia.palmfactory.R
import com.norlalia.palmfactory.data.http.Retrofits
import com.norlalia.palmfactory.data.http.exception.ApiException
import com.norlalia.palmfactory.data.http.response.bean.ResultBean
import com.norlalia.palmfactory.data.http.subscriber.TokenSubscriber
import com.norlalia.palmfactory.module.approval.bean.ApprovalUserBean
import com.norlalia.palmfactory.module.base.activities.BaseActivity
import com.norlalia.palmfactory.module.base.adapters.quickadapter.BaseAdapterHelper
import com.norlalia.palmfactory.module.base.adapters.quickadapter.QuickAdapter
import com.norlalia.palmfactory.rxbus.RxBus
import com.norlalia.palmfactory.rxbus.event.AddApprovalEvent
import com.qmuiteam.qmui.util.QMUIStatusBarHelper
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import kotlinx.android.synthetic.main.activity_leave.*
import java.io.Serializable

class LeaveActivity : BaseActivity() {

    /**
     * Selected start day, or null when none is picked or it was cleared; the end picker is blocked
     * while this is null.
     */
    private var selStartTime: Calendar? = null
    /**
     * Half of the start day: 0 is shown as morning and any other value as afternoon, while
     * calculatingTime treats 1 as afternoon.
     */
    private var selStartNoon: Int = 0
    /**
     * Selected end day and half, validated against the start in onActivityResult before being
     * stored.
     */
    private var selEndTime: Calendar? = null
    private var selEndNoon: Int = 0

    /**
     * Built in initData over userList itself, so list edits appear after notifyDataSetChanged.
     */
    private lateinit var userAdapter: QuickAdapter<ApprovalUserBean>
    /**
     * Approvers followed by one null footer slot that renders as the add button, so n approvers
     * take n+1 entries.
     */
    private var userList = ArrayList<ApprovalUserBean?>()

    override fun initView() {
        QMUIStatusBarHelper.translucent(this)
        topBar.setTitle("请假")
        topBar.addLeftBackImageButton().setOnClickListener {
            onBackPressed()
        }

        topBar.addRightTextButton("提交", R.id.qmui_right_text).setOnClickListener {

            // Checks run in form order and only the first missing field is reported.
            if (tvStartTime.text.isEmpty()) {
                Toast.makeText(this, "请选择开始时间", Toast.LENGTH_SHORT).show()
            } else if (tvEndTime.text.isEmpty()) {
                Toast.makeText(this, "请选择结束时间", Toast.LENGTH_SHORT).show()
            } else if (edtDuration.text.isEmpty()) {
                Toast.makeText(this, "请输入时长", Toast.LENGTH_SHORT).show()
            } else if (edtReason.text.isEmpty()) {
                Toast.makeText(this, "请输入请假事由", Toast.LENGTH_SHORT).show()
            } else if (userList.size < 2) {
                Toast.makeText(this, "请选择审批人", Toast.LENGTH_SHORT).show()
            } else {
                addLeave()
            }
        }

        // Request code 1 marks the result as a start time in onActivityResult.
        tvStartTime.setOnClickListener {
            startActivityForResult(
                    Intent(this, ApprovalTimeSelActivity::class.java), 1
            )
        }

        tvEndTime.setOnClickListener {
            // An end time needs a start first, since both its check and the duration compare
            // against selStartTime.
            if (selStartTime != null) {
                startActivityForResult(
                        Intent(this, ApprovalTimeSelActivity::class.java), 2
                )
            } else {
                Toast.makeText(this, "请先选择开始时间", Toast.LENGTH_SHORT).show()
            }
        }

        imgStartTimeDelete.setOnClickListener {
            // Clearing either end also clears the duration, because it can no longer be computed;
            // the other end is kept.
            selStartTime = null
            tvStartTime.setText("")
            edtDuration.setText("")
        }

        imgEndTimeDelete.setOnClickListener {
            selEndTime = null
            tvEndTime.setText("")
            edtDuration.setText("")
        }

        tvStartTime.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {

            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                // Swap the clear icon and the arrow icon depending on whether a time is shown.
                imgStartTimeDelete.visibility = if (s.toString().isEmpty()) View.GONE else View.VISIBLE
                imgStartTimeMore.visibility = if (s.toString().isEmpty()) View.VISIBLE else View.GONE
            }
        })

        tvEndTime.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {

            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                imgEndTimeDelete.visibility = if (s.toString().isEmpty()) View.GONE else View.VISIBLE
                imgEndTimeMore.visibility = if (s.toString().isEmpty()) View.VISIBLE else View.GONE

            }
        })

    }

    override fun initData(savedInstanceState: Bundle?) {
        // Seed the footer slot before the adapter is built so the grid starts with just the add
        // button.
        userList.add(null)
        userAdapter = object : QuickAdapter<ApprovalUserBean>(this, R.layout.item_approval_user, userList) {
            override fun convert(helper: BaseAdapterHelper, item: ApprovalUserBean?) {
                try {
                    // The null footer shows only the add icon, without delete or more markers.
                    if (item == null) {
                        helper.getImageView(R.id.imgMore).visibility = View.GONE
                        helper.getImageView(R.id.imgDel).visibility = View.GONE

                        helper.getTextView(R.id.tvAvatar).visibility = View.GONE
                        helper.getImageView(R.id.imgAvatar).visibility = View.VISIBLE
                        helper.getImageView(R.id.imgAvatar).setImageResource(R.drawable.ic_approval_add)
                    } else {
                        helper.getImageView(R.id.imgDel).visibility = View.VISIBLE
                        // Without a portrait URL the first character of the name serves as a text
                        // avatar.
                        if (item.headportrait == null || item.headportrait.isEmpty()) {
                            helper.getTextView(R.id.tvAvatar).visibility = View.VISIBLE
                            helper.getImageView(R.id.imgAvatar).visibility = View.GONE
                            helper.getTextView(R.id.tvAvatar).text = item.username.take(1)
                        } else {
                            helper.getTextView(R.id.tvAvatar).visibility = View.GONE
                            helper.getImageView(R.id.imgAvatar).visibility = View.VISIBLE
                            // Glide falls back to the default portrait image if loading fails.
                            Glide.with(context).load(item.headportrait).error(R.drawable.default_touxiang).into(helper.getImageView(R.id.imgAvatar))
                        }
                        helper.getImageView(R.id.imgMore).visibility = View.VISIBLE
                        helper.getImageView(R.id.imgDel).setOnClickListener {
                            // Removing by object leaves the null footer at the end of the list.
                            userList.remove(item)
                            notifyDataSetChanged()
                        }
                    }
                } catch (e: Exception) {
                }
            }
        }
        // Only the footer slot opens the picker; the current list is passed under selUser, and the
        // picker returns one ApprovalUserBean under the same key.
        userAdapter.setOnItemClickListener { _, position ->
            if (userList[position] == null) {
                startActivityForResult(
                        Intent(this, ApprovalUserListActivity::class.java).putExtra("selUser", userList as Serializable), 3)
            }
        }
        // Four avatars per row, and the grid does not take nested scroll events itself.
        rvUserList.isNestedScrollingEnabled = false
        rvUserList.layoutManager = GridLayoutManager(this, 4)
        rvUserList.adapter = userAdapter

    }

    override fun layoutId(): Int {
        return R.layout.activity_leave
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Cancelled or empty results are ignored for all three request codes.
        if (resultCode == Activity.RESULT_OK && data != null) {
            when (requestCode) {
                1 -> {
                    //开始时间
                    try {
                        // A missing or wrong-typed extra makes this cast throw, and the catch
                        // below drops the whole result.
                        val start = data.getSerializableExtra("selCalendar") as Calendar
                        val noon = data.getIntExtra("selNoon", 0)

                        if (selEndTime != null) {
                            // A start later than the current end is refused; return leaves the
                            // previous start and duration untouched.
                            if (isCheckStartTimeFormat(start, noon, selEndTime!!, selEndNoon)) {
                                Toast.makeText(this, "开始时间不能大于结束时间", Toast.LENGTH_SHORT).show()
                                return
                            }
                        }

                        selStartTime = start
                        selStartNoon = noon

                        if (selStartTime != null) {
                            // Shown as year-month-day plus a morning or afternoon label; addLeave
                            // sends this text as it is.
                            tvStartTime.setText("${selStartTime!!.year}-${selStartTime!!.month}-${selStartTime!!.day} ${if (selStartNoon != 0) "下午" else "上午"}")
                        }

                        if (selStartTime != null && selEndTime != null) {
                            // Recomputed whenever either end changes, overwriting any duration the
                            // user typed.
                            val ts = calculatingTime(selStartTime!!, selStartNoon, selEndTime!!, selEndNoon)
                            edtDuration.setText(ts.toString())
                        }
                    } catch (e: Exception) {
                    }
                }
                2 -> {
                    //结束时间

                    try {
                        val end = data.getSerializableExtra("selCalendar") as Calendar
                        val noon = data.getIntExtra("selNoon", 0)

                        if (selStartTime != null) {
                            // Mirror of the start check: an end on an earlier date, or in the
                            // morning of the start's afternoon day, is refused, while the same
                            // half-day is allowed.
                            if (isCheckEndTimeFormat(end, noon, selStartTime!!, selStartNoon)) {
                                Toast.makeText(this, "结束时间不能小于开始时间", Toast.LENGTH_SHORT).show()
                                return
                            }
                        }

                        selEndTime = end
                        selEndNoon = noon


                        if (selEndTime != null) {
                            tvEndTime.setText("${selEndTime!!.year}-${selEndTime!!.month}-${selEndTime!!.day} ${if (selEndNoon != 0) "下午" else "上午"}")
                        }

                        if (selStartTime != null && selEndTime != null) {
                            val ts = calculatingTime(selStartTime!!, selStartNoon, selEndTime!!, selEndNoon)
                            edtDuration.setText(ts.toString())
                        }
                    } catch (e: Exception) {
                    }
                }
                3 -> {
                    //选择人员
                    try {
                        // Duplicate checks and footer handling happen in addApprovalUser.
                        val u = data.getSerializableExtra("selUser") as ApprovalUserBean
                        addApprovalUser(u)
                    } catch (e: Exception) {
                    }
                }
            }
        }
    }

    /**
     * Counts leave in half-days: day is the whole number of days between the dates, and a range
     * from morning to afternoon covers both halves of each end. Example: 1st morning to 3rd
     * afternoon gives day 2 and 3.0, 1st morning to 3rd morning gives 2.5, and 1st afternoon to
     * 3rd morning gives 2.0.
     */
    private fun calculatingTime(start: Calendar, startNoon: Int, end: Calendar, endNoon: Int): Double {
        val strBegin = java.util.Calendar.getInstance()
        // java.util.Calendar months start at zero, so the picker's month is shifted down by one;
        // the time of day stays at the current time.
        strBegin.set(start.year, start.month - 1, start.day)
        val strEnd = java.util.Calendar.getInstance()
        strEnd.set(end.year, end.month - 1, end.day)

        val longBegin = strBegin.timeInMillis

        val longEnd = strEnd.timeInMillis

        val nd = 1000 * 24 * 60 * 60L

        // Integer division drops any leftover part of a day.
        var day = (longEnd - longBegin) / nd

        return if (day > 0) {
            when {
                startNoon == 0 && endNoon == 1 -> {
                    (day + 1).toDouble()
                }
                startNoon == 0 && endNoon == 0 -> {
                    day + 0.5
                }
                startNoon == 1 && endNoon == 1 -> {
                    day + 0.5
                }
                startNoon == 1 && endNoon == 0 -> {
                    day + 0.0
                }
                else -> {
                    day.toDouble()
                }
            }
        } else {
            // Same date: morning to afternoon is a full day, a single half is 0.5, and afternoon
            // to morning is 0.
            if (startNoon == 0 && endNoon == 1) {
                1.0
            } else if ((startNoon == 1 && endNoon == 1) || (startNoon == 0 && endNoon == 0)) {
                0.5
            } else {
                0.0
            }
        }
    }

    /**
     * Returns true when the proposed start falls after the end, either on a later date or on the
     * same date in the afternoon while the end is in the morning.
     */
    private fun isCheckStartTimeFormat(start: Calendar, startNoon: Int, end: Calendar, endNoon: Int): Boolean {
        val strBegin = java.util.Calendar.getInstance()
        // Cloning before set gives both calendars the same time of day, so equal dates compare as
        // exactly equal millis.
        val strEnd = strBegin.clone() as java.util.Calendar
        strBegin.set(start.year, start.month - 1, start.day)
        strEnd.set(end.year, end.month - 1, end.day)
        if (strBegin.timeInMillis > strEnd.timeInMillis) {
            return true
        } else {
            if (strBegin.timeInMillis == strEnd.timeInMillis) {
                if (startNoon > endNoon) {
                    return true
                }
            }
        }
        return false
    }

    /**
     * Returns true when the proposed end falls before the start; here strBegin holds the end date
     * and strEnd the start date.
     */
    private fun isCheckEndTimeFormat(end: Calendar, endNoon: Int, start: Calendar, startNoon: Int): Boolean {
        val strBegin = java.util.Calendar.getInstance()
        val strEnd = strBegin.clone() as java.util.Calendar
        strBegin.set(end.year, end.month - 1, end.day)
        strEnd.set(start.year, start.month - 1, start.day)
        if (strBegin.timeInMillis < strEnd.timeInMillis) {
            return true
        } else {
            if (strBegin.timeInMillis == strEnd.timeInMillis) {
                if (endNoon < startNoon) {
                    return true
                }
            }
        }
        return false
    }

    private fun addApprovalUser(user: ApprovalUserBean) {

        // An approver already in the list, matched by userid, is ignored.
        for (u in userList) {
            if (u != null && user.userid == u.userid) {
                return
            }
        }

        // The footer must stay last, so it is dropped, the user appended, and the footer appended
        // again.
        userList.removeAt(userList.indexOf(null)) // 移除脚
        userList.add(user)
        userList.add(null) //加入脚
        userAdapter.notifyDataSetChanged()
    }

    /**
     * 提交
     */
    private fun addLeave() {
        // Collects approver ids in list order, skipping the footer.
        val sbuser = StringBuilder()
        for (u in userList) {
            if (u != null) {
                sbuser.append(u.userid)
                sbuser.append(",")
            }
        }
        // Strips the trailing comma: ids 5 and 9 give "5,9," and then "5,9"; the submit check
        // ensures at least one id is present.
        val users = sbuser.substring(0, sbuser.lastIndex)
        // The request runs on the io scheduler and reports on the main thread, with a loading
        // dialog shown by the TokenSubscriber.
        Retrofits.api()
                .addLeave(
                        mapOf(
                                "starttime" to tvStartTime.text.toString(),
                                "endtime" to tvEndTime.text.toString(),
                                "daycount" to edtDuration.text.toString().trim(),
                                "reason" to edtReason.text.toString().trim(),
                                "spmemberids" to users
                        )
                )
                .compose(bindToLifecycle())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(object : TokenSubscriber<Any>(loadingDialog("正在提交")) {
                    override fun onFailure(e: ApiException?) {
                        val toast = Toast.makeText(this@LeaveActivity, "提交失败", Toast.LENGTH_SHORT)
                        toast.show()
                    }

                    override fun onSuccess(result: ResultBean<Any>?) {
                        // A null body is treated as a failed submit.
                        if (result == null) {
                            val toast = Toast.makeText(this@LeaveActivity, "提交失败", Toast.LENGTH_SHORT)
                            toast.show()
                        } else {
                            val toast = Toast.makeText(this@LeaveActivity, "提交成功", Toast.LENGTH_SHORT)
                            toast.show()
                            // Announce the new approval to RxBus subscribers before closing the
                            // form.
                            RxBus.get().post(AddApprovalEvent())
                            finish()
                        }
                    }

                    override fun onTokenInvalid() {
                        // An invalid token ends the session through the base class logout.
                        logout()
                    }

                })

    }

}
