/*
 * Shows a paged list of shares for one user and period code, and each row opens the visitor record
 * for that share. Pages of 10 rows come from getUserShareV3. Pull-to-refresh resets currentPage to
 * 0, and load-more raises it while it is below totalPage; both then call getData, which passes
 * every reply to the one Subscriber instance. The subscriber clears shareList on page 0, appends
 * each page, takes currentPage and totalPage from the reply and rewrites the date caption. On
 * failure it steps the page back. refresh() swaps the user and code and runs the pull-to-refresh
 * path again.
 */
package com.norlalia.palmfactory.module.statistics.fragments

import android.content.Intent
import android.os.Bundle
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.View

import com.bumptech.glide.Glide
import com.norlalia.palmfactory.R
import com.norlalia.palmfactory.data.http.Retrofits
import com.norlalia.palmfactory.data.http.exception.ApiException
import com.norlalia.palmfactory.data.http.response.bean.ResultBean
import com.norlalia.palmfactory.data.http.subscriber.TokenSubscriber
import com.norlalia.palmfactory.module.base.adapters.quickadapter.BaseAdapterHelper
import com.norlalia.palmfactory.module.base.adapters.quickadapter.BaseQuickAdapter
import com.norlalia.palmfactory.module.base.adapters.quickadapter.QuickAdapter
import com.norlalia.palmfactory.module.base.fragments.BaseFragment
import com.norlalia.palmfactory.module.statistics.activities.VisitorsRecordActivity
import com.norlalia.palmfactory.module.statistics.bean.UserShareResultBean
import com.norlalia.palmfactory.widget.recylerview.decoration.MarginSpaceItemDecoration
import com.blankj.utilcode.util.ToastUtils

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

import kotlinx.android.synthetic.main.fragment_statistics_share.*

import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Locale

private const val USER_ID = "userId"
private const val CODE = "code"

class StatisticsShareFragment : BaseFragment() {

    private var userId: String? = null
    private var code: String? = null

    /**
     * Zero-based page index sent with each request; after each reply it is overwritten by the page
     * number the server returns.
     */
    var currentPage = 0
    /**
     * Set from the reply's totalCount; load-more stops asking for pages once currentPage is no
     * longer below it.
     */
    var totalPage = 0
    private val yyyyMMddFormat = SimpleDateFormat("yyyy/MM/dd", Locale.getDefault());
    private lateinit var shareAdapter: QuickAdapter<UserShareResultBean.DataBean.ListBean>

    /**
     * Backing list handed to shareAdapter, so it is changed in place and each change is followed
     * by notifyDataSetChanged.
     */
    private var shareList = arrayListOf<UserShareResultBean.DataBean.ListBean>()
    /**
     * One subscriber handles every request made by getData, so its callbacks read the fragment's
     * current paging fields.
     */
    private val subscriber = Subscriber()

    companion object {
        // Stores userId and code as arguments; initData reads them back and refresh rewrites them.
        fun newInstance(userId: String, code: String) =
                StatisticsShareFragment().apply {
                    arguments = Bundle().apply {
                        putString(USER_ID, userId)
                        putString(CODE, code)
                    }
                }
    }

    override fun initView(contentView: View) {
        shareAdapter = object : QuickAdapter<UserShareResultBean.DataBean.ListBean>(
                context,
                R.layout.item_statistics_share, shareList
        ) {
            override fun convert(helper: BaseAdapterHelper, item: UserShareResultBean.DataBean.ListBean) {
                try {
                    val tvTitle = helper.getTextView(R.id.tvTitle)
                    tvTitle.text = item.theme
                    val avatar = helper.getImageView(R.id.imgAvatar)
                    Glide.with(context).load(item.logo).into(avatar)
                    val tvShow = helper.getTextView(R.id.tvShow)
                    tvShow.text = "${item.viewnum}浏览"
                    val tvTime = helper.getTextView(R.id.tvTime)
                    tvTime.text = item.createtime
                    val tvFrom = helper.getTextView(R.id.tvFrom)
                    tvFrom.text = "来自${item.username}"
                    // Types outside 1..6 clear imgType, so a recycled row drops its previous
                    // icon.
                    when (item.type) {
                        //邮件
                        1 -> {
                            helper.getImageView(R.id.imgType)
                                    .setImageResource(R.drawable.youjian)
                        }
                        //微信
                        2 -> {
                            helper.getImageView(R.id.imgType)
                                    .setImageResource(R.drawable.wechat)
                        }
                        //朋友圈
                        3 -> {
                            helper.getImageView(R.id.imgType)
                                    .setImageResource(R.drawable.pengyouquan)
                        }
                        //qq
                        4 -> {
                            helper.getImageView(R.id.imgType)
                                    .setImageResource(R.drawable.qq)
                        }
                        //二维码
                        5 -> {
                            helper.getImageView(R.id.imgType)
                                    .setImageResource(R.drawable.erweima)
                        }
                        //小程序
                        6 -> {
                            helper.getImageView(R.id.imgType)
                                    .setImageResource(R.drawable.ic_mini_app)
                        }
                        else -> {
                            helper.getImageView(R.id.imgType).setImageDrawable(null)
                        }
                    }

                } catch (e: Exception) {
                }
            }
        }
        shareAdapter.setOnItemClickListener(object : BaseQuickAdapter.OnItemClickListener {
            override fun onItemClick(view: View?, position: Int) {
                // Reads the clicked row from shareList by position, which lines up because the
                // adapter was built on the same list.
                startActivity(Intent(activity, VisitorsRecordActivity::class.java)
                        .putExtra("id", shareList[position].id)
                        .putExtra("title", shareList[position].theme))
            }
        })
        rvContent.isNestedScrollingEnabled = false
        rvContent.layoutManager = LinearLayoutManager(context, RecyclerView.VERTICAL, false)
        rvContent.addItemDecoration(MarginSpaceItemDecoration(1))
        rvContent.adapter = shareAdapter

        refreshLayout.setOnRefreshListener {
            // Restarting at page 0 makes onSuccess clear the old rows before it adds the new page.
            currentPage = 0
            getData()
        }
        refreshLayout.setOnLoadMoreListener {
            // Asks for the next page only while currentPage is below totalPage; otherwise it
            // closes the load-more state after a delay of 1000 and sends no request.
            if (currentPage < totalPage) {
                refreshLayout.setEnableLoadMore(true)
                currentPage++
                getData()
            } else {
                refreshLayout.finishLoadMore(1000)
            }
        }
    }

    override fun initData(savedInstanceState: Bundle?) {

        arguments?.let {
            userId = it.getString(USER_ID)
            code = it.getString(CODE)
        }
        // The empty view shows while the first page loads; onSuccess hides it, or shows the
        // no-shares message if page 0 comes back empty.
        emptyView.show(true)
        getData()
    }

    override fun layoutId() = R.layout.fragment_statistics_share

    override fun lazyLoad() {
    }

    fun getData() {
        // Requests page currentPage with a page size of 10; bindToLifecycle ties the call to the
        // fragment's lifecycle, the work runs on an IO thread, and the callbacks come back on the
        // main thread.
        Retrofits.api().getUserShareV3(currentPage, 10, userId, code)
                .compose(bindToLifecycle())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(subscriber)
    }

    private inner class Subscriber : TokenSubscriber<UserShareResultBean>() {
        override fun onSuccess(resultBean: ResultBean<UserShareResultBean>?) {
            // The synthetic view reference is null once the view is gone, so the reply is dropped.
            if (refreshLayout == null) {
                return
            }
            emptyView.hide()
            refreshLayout.finishRefresh()
            refreshLayout.finishLoadMore()
            if (resultBean?.data != null) {
                if (currentPage == 0) {
                    shareList.clear()
                    // Only page 0 decides whether the list is empty; an empty later page just adds
                    // nothing.
                    if (resultBean.data.data.list.isEmpty()) {
                        emptyView.show("暂无分享", R.drawable.empty_not_search)
                    }
                }
                val startTime = resultBean.data.timeMap.startTime;
                val endTime = resultBean.data.timeMap.endTime;


                val calendar = Calendar.getInstance()
                // Only the year of the start date is compared with the current year; parse throws
                // if startTime is not in yyyy/MM/dd form.
                calendar.time = yyyyMMddFormat.parse(startTime)
                val cal2 = Calendar.getInstance()
                val sameYear = cal2.get(Calendar.YEAR) == calendar.get(Calendar.YEAR)

                // In the current year, the text up to the first slash is cut from both dates,
                // which gives MM/dd-MM/dd; in other years the full yyyy/MM/dd-yyyy/MM/dd is shown.
                if (sameYear) {
                    tvSelectDate.text =
                        "${startTime.substring(startTime.indexOf("/") + 1, startTime.length)}-${
                            endTime.substring(
                                endTime.indexOf("/") + 1, endTime.length
                            )
                        }"
                } else {
                    tvSelectDate.text = "$startTime-$endTime"
                }

                shareList.addAll(resultBean.data.data.list)

                shareAdapter.notifyDataSetChanged()
                // Taking the page number from the server lets the next load-more continue from the
                // page that was actually returned.
                currentPage = resultBean.data.data.currentPage
                totalPage = resultBean.data.data.totalCount
            } else {
                emptyView.show("暂无分享", R.drawable.empty_not_search)
            }
        }

        override fun onTokenInvalid() {
            logout()
        }

        override fun onFailure(e: ApiException) {
            if (refreshLayout == null) {
                return
            }
            refreshLayout.finishRefresh()
            refreshLayout.finishLoadMore()
            // Undoes the step made by load-more, so the next try asks for the same page; page 0
            // stays at 0.
            if (currentPage > 0) {
                currentPage--
            }
            // With no rows on screen, the error fills the empty view with a retry that reloads the
            // current page; otherwise the rows stay and a toast shows the message.
            if(shareList.isEmpty()) {
                showErrorEmptyView(emptyView,e.msg, R.drawable.empty_not_search,
                    View.OnClickListener {
                        emptyView.show(true)
                        getData()
                    })
            }
            else{
                ToastUtils.showShort(e.msg)
            }
        }
    }

    fun refresh(userId: String, code: String) {
        this.userId = userId
        this.code = code
        // The arguments are updated too, so a later initData reads the new user and code.
        arguments?.putString(USER_ID, userId)
        arguments?.putString(CODE, code)
        // autoRefresh runs the refresh listener, which resets currentPage and calls getData;
        // before the view exists, only the stored values change.
        if(refreshLayout!=null) {
            refreshLayout.autoRefresh()
        }
    }
}
