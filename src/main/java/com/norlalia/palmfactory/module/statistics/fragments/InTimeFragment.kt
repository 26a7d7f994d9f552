/*
 * Shows a paged list of dwell-time log entries, each saying who stayed how many seconds on which
 * shared item, for a chosen date range and an optional user filter. The server returns these five
 * rows at a time. Every reload goes through refreshLayout.autoRefresh, whose refresh listener
 * resets currentPage and calls loadData. The triggers are a preset range tap, a confirmed date
 * pick, setUserId, and becoming visible with an empty list. loadData builds its request from the
 * two date texts, currentPage and userId, then replaces or appends to the shared datas list and
 * switches between the list and the empty-state image. Tapping a row opens customer details unless
 * the row has no client user id.
 */
package com.norlalia.palmfactory.module.statistics.fragments

import android.annotation.SuppressLint
import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.text.Spannable
import android.text.SpannableString
import android.text.TextUtils
import android.text.style.ForegroundColorSpan
import android.view.View
import android.widget.AdapterView
import android.widget.BaseAdapter
import android.widget.ImageView
import android.widget.TextView

import com.blankj.utilcode.util.ToastUtils
import com.bumptech.glide.Glide
import com.norlalia.palmfactory.R
import com.norlalia.palmfactory.data.http.Retrofits
import com.norlalia.palmfactory.data.http.exception.ApiException
import com.norlalia.palmfactory.data.http.response.bean.ResultBean
import com.norlalia.palmfactory.data.http.subscriber.TokenSubscriber
import com.norlalia.palmfactory.module.base.fragments.BaseFragment
import com.norlalia.palmfactory.module.customer.CustomerDetailActivity2
import com.norlalia.palmfactory.module.statistics.bean.InTimeBean
import com.norlalia.palmfactory.module.statistics.bean.InTimeDataBean
import com.norlalia.palmfactory.nmodule.home.entity.CustomerBean
import com.norlalia.palmfactory.utils.DataUtil
import com.norlalia.palmfactory.utils.DateUtil
import com.norlalia.palmfactory.widget.DatePickerPopWin
import com.scwang.smartrefresh.layout.api.RefreshLayout
import com.scwang.smartrefresh.layout.listener.OnLoadMoreListener
import com.scwang.smartrefresh.layout.listener.OnRefreshListener
import com.zhy.adapter.abslistview.CommonAdapter
import com.zhy.adapter.abslistview.ViewHolder

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

import java.io.Serializable
import java.text.SimpleDateFormat
import java.util.Calendar

import kotlinx.android.synthetic.main.fragment_in_time.*
import org.jetbrains.anko.textColor

/**
 * 及时停留里面的及时日志
 */
@SuppressLint("ValidFragment")
class InTimeFragment constructor(chooseUserId: String = "") : BaseFragment(), View.OnClickListener {

    /**
     * One-based page number sent to the server. Refresh sets it to 1, load-more raises it before
     * the request, and a failed load-more lowers it again so the next attempt asks for the same
     * page.
     */
    private var currentPage: Int = 1
    /**
     * The adapter and the click handler share this list by reference, so it is changed in place
     * with clear and addAll and then followed by notifyDataSetChanged, not reassigned.
     */
    private val datas: ArrayList<InTimeBean> = ArrayList()
    /**
     * Sent as "userid" only when it is non-empty and not "0"; otherwise the request carries no
     * user filter.
     */
    private var userId: String = chooseUserId

    override fun initView(contentView: View) {

        tv_7_day.setOnClickListener(this)
        tv_30_day.setOnClickListener(this)
        view_time_start.setOnClickListener(this)
        view_time_end.setOnClickListener(this)

        // The default range is the last 7 days ending today, matching the 7-day preset; the start
        // date is derived from the end text, so the end must be set first.
        tv_time_end.text = DateUtil.getCurrentYMDTime()
        tv_time_start.text = DateUtil.getLastDays(tv_time_end.text.toString(), 7)

        //及时日志
        list_view_in_time.adapter = object : CommonAdapter<InTimeBean>(context, R.layout.item_in_time, datas) {
            override fun convert(viewHolder: ViewHolder, item: InTimeBean?, position: Int) {
                // context!! requires the fragment to be attached whenever rows are bound.
                Glide.with(context!!).load(item?.vheadportrait).into(viewHolder.getView<View>(R.id.iv_head)!! as ImageView)
                viewHolder.setText(R.id.tv_name, item?.vname)
                viewHolder.setText(R.id.tv_time, item?.createtime)
                // str is str2 without the seconds value and "秒", so str.length is the index where
                // the seconds digits begin. For username "Li" and theme "A", str has 13
                // characters, so time 30 occupies indices 13 to 15.
                val str = "在" + item?.username + "分享的《" + item?.theme + "》上停留了"
                val str2 = "在" + item?.username + "分享的《" + item?.theme + "》上停留了" + item?.time + "秒"
                val ss = SpannableString(str2)
                // Starts at index 1 to skip the leading "在" and spans exactly the username's
                // characters.
                ss.setSpan(
                    ForegroundColorSpan(Color.parseColor("#3D7EFF")),
                    1,
                    1 + item?.username!!.length,
                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
                )
                // Highlights only the digits of time as printed by toString, for example two
                // characters for 30, leaving the trailing "秒" uncoloured.
                ss.setSpan(
                    ForegroundColorSpan(Color.parseColor("#3D7EFF")),
                    str.length,
                    str.length + item!!.time.toString().length,
                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
                )
                viewHolder.getView<TextView>(R.id.tv_content).text = ss
            }
        }


        // Pull-to-refresh restarts from page 1 with replace semantics.
        refreshLayout.setOnRefreshListener(object : OnRefreshListener {
            override fun onRefresh(refreshLayout: RefreshLayout) {
                currentPage = 1
                loadData(false)
            }

        })
        // Load-more requests the next page and appends it to the current rows.
        refreshLayout.setOnLoadMoreListener(object : OnLoadMoreListener {
            override fun onLoadMore(refreshLayout: RefreshLayout) {
                currentPage++
                loadData(true)
            }

        })

        list_view_in_time.onItemClickListener = object : AdapterView.OnItemClickListener {

            override fun onItemClick(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
                // Rows without clientuserid are anonymous visitors, so a toast is shown instead of
                // opening details.
                if (TextUtils.isEmpty(datas[position].clientuserid)) {
                    ToastUtils.showShort("提示匿名用户无法查看详情")
                    return
                }
                //查看客户详情
                val customerBean = CustomerBean()
                // The detail screen receives only id, name and avatar, copied from the tapped row.
                customerBean.id = datas[position].clientuserid
                customerBean.username = datas[position].username
                customerBean.headportrait = datas[position].vheadportrait

                val intent = Intent(context, CustomerDetailActivity2::class.java)
                // The bean travels as a Serializable extra under "data" with customerType "1", and
                // request code 1005 is used to start the screen.
                intent.putExtra("data", customerBean as Serializable)
                intent.putExtra("customerType", "1")
                startActivityForResult(intent, 1005)
            }

        }

    }


    /**
     * Called on show/hide transactions; a reload starts only when the fragment becomes visible and
     * nothing has been loaded yet, so switching back keeps existing rows.
     */
    override fun onHiddenChanged(hidden: Boolean) {
        super.onHiddenChanged(hidden)
        if (!hidden) {
            if (DataUtil.isEmpty(datas)) {
                refreshLayout.autoRefresh()
            }
        }
    }

    override fun initData(savedInstanceState: Bundle?) {

    }

    /**
     * Changes the user filter and reloads from page 1; refreshLayout is touched here, so the view
     * must already exist.
     */
    fun setUserId(chooseUserId: String) {
        this.userId = chooseUserId
        refreshLayout.autoRefresh()
    }

    override fun lazyLoad() {

    }


    /**
     * isLoadMore decides whether the response appends to datas or replaces it.
     */
    private fun loadData(isLoadMore: Boolean) {
        // The list is made visible before the request, and the response then decides the final
        // visibility.
        iv_in_time_no_data.visibility = View.GONE
        refreshLayout.visibility = View.VISIBLE
        val params = HashMap<String, String>()
        params["startTime"] = tv_time_start.text.toString()
        params["endTime"] = tv_time_end.text.toString()
        params["currentPage"] = currentPage.toString()
        // Page size is fixed at 5, which is also how far each load-more advances.
        params["pageSize"] = 5.toString()
        if (!TextUtils.isEmpty(userId) && userId!="0") {
            params["userid"] = userId
        }

        // bindToLifecycle ties the request to the fragment's lifecycle; the network call runs on
        // an IO thread and callbacks arrive on the main thread because they update views.
        Retrofits.api().getIntimeData(params)
            .compose(bindToLifecycle())
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(object : TokenSubscriber<InTimeDataBean>() {
                override fun onTokenInvalid() {

                }

                override fun onSuccess(result: ResultBean<InTimeDataBean>?) {
                    // Clearing happens in the callback, not before the request, so old rows stay
                    // on screen until the response arrives.
                    if (!isLoadMore) {
                        datas.clear()
                    }
                    // A non-empty page is appended. An empty one shows "no more data" if rows are
                    // already listed, or the empty-state image when nothing is.
                    if (result?.data != null && DataUtil.isNotEmpty(result.data.data.list)) {
                        iv_in_time_no_data.visibility = View.GONE
                        refreshLayout.visibility = View.VISIBLE
                        datas.addAll(result.data.data.list)
                    } else {
                        if (DataUtil.isNotEmpty(datas)) {
                            ToastUtils.showShort("暂无更多数据")
                        } else {
                            iv_in_time_no_data.visibility = View.VISIBLE
                            refreshLayout.visibility = View.GONE
                            ToastUtils.showShort("暂无数据")
                        }
                    }
                    (list_view_in_time.adapter as BaseAdapter).notifyDataSetChanged()
                    // Both animations are ended because the callback does not track which of them
                    // started.
                    refreshOrLoadMoreEnd()
                }

                override fun onFailure(e: ApiException) {
                    // Only a load-more raised the page, so only a load-more is rolled back, and
                    // never below 1.
                    if (isLoadMore && currentPage > 1) {
                        currentPage--
                    }
                    ToastUtils.showShort("获取数据失败")
                    // After a failure the existing rows stay visible; the empty-state image
                    // appears only when there is nothing to show.
                    if (DataUtil.isEmpty(datas)) {
                        iv_in_time_no_data.visibility = View.VISIBLE
                        refreshLayout.visibility = View.GONE
                    }
                    refreshOrLoadMoreEnd()
                }

            })
    }

    private fun refreshOrLoadMoreEnd() {
        // Touches refreshLayout only while the fragment is attached and the view reference is
        // non-null.
        if (isAdded && refreshLayout != null) {
            refreshLayout.finishRefresh()
            refreshLayout.finishLoadMore()
        }
    }

    override fun layoutId(): Int = R.layout.fragment_in_time


    override fun onClick(view: View?) {

        when (view?.id) {
            // Marks the 7-day preset as selected and the 30-day one as unselected, resets the
            // range to the 7 days ending today, and reloads.
            R.id.tv_7_day -> {
                tv_7_day.textColor = Color.parseColor("#3d7eff")
                tv_7_day.setBackgroundResource(R.drawable.shape_blue_empty_17_corner)
                tv_30_day.textColor = Color.parseColor("#c0c4cc")
                tv_30_day.setBackgroundResource(R.drawable.shape_gery_17_corner)
                tv_time_end.text = DateUtil.getCurrentYMDTime()
                tv_time_start.text = DateUtil.getLastDays(tv_time_end.text.toString(), 7)
                refreshLayout.autoRefresh()
            }
            // Same as the 7-day case with the highlight reversed and a 30-day span.
            R.id.tv_30_day -> {
                tv_7_day.textColor = Color.parseColor("#c0c4cc")
                tv_7_day.setBackgroundResource(R.drawable.shape_gery_17_corner)
                tv_30_day.textColor = Color.parseColor("#3d7eff")
                tv_30_day.setBackgroundResource(R.drawable.shape_blue_empty_17_corner)
                tv_time_end.text = DateUtil.getCurrentYMDTime()
                tv_time_start.text = DateUtil.getLastDays(tv_time_end.text.toString(), 30)
                refreshLayout.autoRefresh()
            }

            // The picker opens on the currently shown start date, or today when that text is
            // empty.
            R.id.view_time_start -> {
                val defaultTime = Calendar.getInstance()
                val sdf = SimpleDateFormat("yyyy-MM-dd")
                var defaultTimeStr = sdf.format(defaultTime.time)
                if (!TextUtils.isEmpty(tv_time_start.text.toString())) {
                    defaultTimeStr = tv_time_start.text.toString()
                }
                chooseTime(defaultTimeStr, tv_time_start)
            }
            // The picker opens on the currently shown end date, or today when that text is empty.
            R.id.view_time_end -> {
                val defaultTime = Calendar.getInstance()
                val sdf = SimpleDateFormat("yyyy-MM-dd")
                var defaultTimeStr = sdf.format(defaultTime.time)
                if (!TextUtils.isEmpty(tv_time_end.text.toString())) {
                    defaultTimeStr = tv_time_end.text.toString()
                }
                chooseTime(defaultTimeStr, tv_time_end)
            }
        }
    }

    /**
     * Opens a date picker for either the start or the end date. Only a strictly later start or a
     * strictly earlier end is rejected, so equal dates are accepted. A rejected pick leaves the
     * text unchanged and starts no reload. Picking a custom date does not change which preset
     * button looks selected.
     */
    private fun chooseTime(dateStr: String, timeText: TextView) {
        DatePickerPopWin.Builder(context,
            DatePickerPopWin.OnDatePickedListener { _, _, _, dateDesc ->
                if (timeText == tv_time_start) {
                    if (DateUtil.getDateByStr(dateDesc).compareTo(DateUtil.getDateByStr(tv_time_end.text.toString())) > 0) {
                        ToastUtils.showShort("开始时间不能晚于结束时间！")
                        return@OnDatePickedListener
                    }
                }
                if (timeText == tv_time_end) {
                    if (DateUtil.getDateByStr(tv_time_start.text.toString()).compareTo(DateUtil.getDateByStr(dateDesc)) > 0) {
                        ToastUtils.showShort("结束时间不能早于开始时间！")
                        return@OnDatePickedListener
                    }
                }
                // The picked date is written to the chosen field, and the refresh then reads it
                // back from that text when building the request.
                timeText.text = dateDesc
                refreshLayout.autoRefresh()
            }).textConfirm("确定") //text of confirm button
            .textCancel("取消") //text of cancel button
            .btnTextSize(16) // button text size
            .viewTextSize(14) // pick view text size
            .colorCancel(Color.parseColor("#999999")) //color of cancel button
            .colorConfirm(Color.parseColor("#303F9F"))//color of confirm button
            .minYear(1900) //min year in loop
            .maxYear(2550) // max year in loop
            .dateChose(dateStr) // date chose when init popwindow
            .build()
            .showPopWin(activity)
    }

}
