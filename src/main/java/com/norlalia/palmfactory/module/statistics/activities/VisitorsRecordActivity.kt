/*
 * Shows a paged, pull-to-refresh list of visitors for one share, whose id and title come from the
 * launching intent. initData shows a loading view and calls getData, which requests page
 * currentPage with page size 10. The single subscriber merges each response into visitorList,
 * which the adapter reads by reference, then refreshes the adapter and the empty or error view.
 * Refresh resets currentPage to 0, and load-more advances it. The adapter must be assigned in
 * initView before any response arrives, since the subscriber uses it.
 */
package com.norlalia.palmfactory.module.statistics.activities

import android.os.Bundle
import android.support.v7.widget.LinearLayoutManager
import android.text.SpannableString
import android.text.Spanned
import android.view.View

import com.blankj.utilcode.util.ToastUtils
import com.bumptech.glide.Glide
import com.norlalia.palmfactory.R
import com.norlalia.palmfactory.data.http.Retrofits
import com.norlalia.palmfactory.data.http.exception.ApiException
import com.norlalia.palmfactory.data.http.response.bean.PageBean
import com.norlalia.palmfactory.data.http.response.bean.ResultBean
import com.norlalia.palmfactory.data.http.subscriber.TokenSubscriber
import com.norlalia.palmfactory.module.base.activities.BaseActivity
import com.norlalia.palmfactory.module.base.adapters.quickadapter.BaseAdapterHelper
import com.norlalia.palmfactory.module.base.adapters.quickadapter.QuickAdapter
import com.norlalia.palmfactory.module.statistics.bean.VisitorBean
import com.norlalia.palmfactory.widget.recylerview.decoration.MarginSpaceItemDecoration
import com.qmuiteam.qmui.span.QMUITouchableSpan
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import kotlinx.android.synthetic.main.activity_visitors_record.*

class VisitorsRecordActivity : BaseActivity() {
    // Page to request next. Refresh sets it to 0, load-more increments it, success overwrites it
    // with the server's page, and failure steps it back.
    var currentPage = 0
    // Taken from the last successful response and 0 until one arrives, so load-more issues no
    // request before the first success.
    var totalPage = 0
    var visitorList = ArrayList<VisitorBean>()
    lateinit var visitorAdapter: QuickAdapter<VisitorBean>
    // One instance serves every request, so it must end both the refresh and the load-more
    // animation on each result.
    private val subscriber = object : TokenSubscriber<PageBean<VisitorBean>?>(){
        override fun onSuccess(result: ResultBean<PageBean<VisitorBean>?>?) {
            refreshLayout.finishRefresh()
            refreshLayout.finishLoadMore()
            if (null != result && null != result.data) {
                // An empty page clears the list only on a refresh (page 0). An empty later page
                // keeps what is already loaded.
                if (null == result.data!!.list || result.data!!.list!!.isEmpty()) {
                    if (currentPage == 0) {
                        visitorList.clear()
                        visitorAdapter.notifyDataSetChanged()
                    }
                    // The empty view appears only when nothing at all is loaded.
                    if (visitorList.isEmpty()) {
                        emptyView.show("暂无客户访问您的分享", R.drawable.empty_search)
                    }


                } else {
                    emptyView.hide()
                    // Page 0 replaces the list and later pages append. For example, 10 items
                    // already shown plus 10 on page 2 gives 20.
                    if (currentPage == 0) {
                        visitorList.clear()
                    }
                    visitorList.addAll(result.data!!.list!!)
                    visitorAdapter.notifyDataSetChanged()
                    // Adopts the server's page numbers, so the next load-more continues from
                    // whatever page the server reports.
                    currentPage = result.data!!.currentPage
                    totalPage = result.data!!.totalPage
                }
            } else {
                // A null result or null data shows an error view. Its retry shows loading again
                // and re-requests the current page.
                showErrorEmptyView(emptyView, "数据错误", 0, View.OnClickListener {
                    emptyView.show(true)
                    getData()
                })
            }
        }

        override fun onFailure(e: ApiException) {
            refreshLayout.finishRefresh()
            refreshLayout.finishLoadMore()
            // Undoes the load-more increment. For example, 1 moves to 2, the request fails, the
            // value returns to 1, and the next load-more asks for page 2 again.
            if (currentPage > 0) {
                currentPage--
            }
            // A full-screen error appears only when the list is empty. Otherwise a toast reports
            // the error and keeps the loaded items visible.
            if (visitorList.isEmpty()) {
                showErrorEmptyView(emptyView, e.msg, 0, View.OnClickListener {
                    emptyView.show(true)
                    getData()
                })
            } else {
                ToastUtils.showShort(e.msg)
            }
        }

        override fun onTokenInvalid() {
            logout()
        }

    }


    override fun layoutId(): Int {
        return R.layout.activity_visitors_record
    }

    override fun initView() {
        topBar.addLeftBackImageButton().setOnClickListener { onBackPressed() }
        // The adapter holds visitorList itself, so in-place changes plus notifyDataSetChanged
        // update the rows.
        visitorAdapter = object : QuickAdapter<VisitorBean>(
                this, R.layout.item_statistics_visitor, visitorList){
            override fun convert(helper: BaseAdapterHelper, item: VisitorBean?) {
                try {
                    Glide.with(context)
                            .load(item?.vheadportrait)
                            .error(R.drawable.default_touxiang)
                            .into(helper.getImageView(com.emfg.dddsales.R.id.imgAvatar))
                    helper.getTextView(com.emfg.dddsales.R.id.tvUserName).text = item?.vname ?: ""
                    helper.getTextView(com.emfg.dddsales.R.id.tvTime).text = item?.createtime ?: ""
                    // theme and time are passed to generateSp, which searches for them to place
                    // the highlights. If item is null, the template inserts the text "null". The
                    // brackets and the suffix keep both strings non-empty.
                    val theme = "《${item?.theme}》"
                    val time = "${item?.time}秒"
                    val detail = "在你分享的${theme}上停留了${time}可以和他约见面聊一聊"
                    helper.getTextView(com.emfg.dddsales.R.id.tvDetail).text = generateSp(detail, theme, time)
                } catch (e: Exception) {
                }
            }
        }
        rvContent.isNestedScrollingEnabled = false
        rvContent.layoutManager = LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false)
        rvContent.addItemDecoration(MarginSpaceItemDecoration(1))
        rvContent.adapter = visitorAdapter
        // Resetting to 0 makes the success handler replace the list instead of appending to it.
        refreshLayout.setOnRefreshListener {
            currentPage = 0
            getData()
        }
        refreshLayout.setOnLoadMoreListener {
            // Compares before incrementing. With currentPage 1 and totalPage 3, page 2 is
            // requested. At 3, the footer closes after 1000 ms without a request.
            if (currentPage < totalPage){
                refreshLayout.setEnableLoadMore(true)
                currentPage++
                getData()
            } else {
                refreshLayout.finishLoadMore(1000)
            }
        }
    }

    override fun initData(savedInstanceState: Bundle?) {
        emptyView.show(true)
        getData()
    }

    fun getData(){
        // Both extras are read on every request, and the title is set again each time.
        val id = intent.getStringExtra("id")
        val title = intent.getStringExtra("title")
        topBar.setTitle(title)
        // bindToLifecycle ties the subscription to this activity's lifecycle. The request runs on
        // the IO scheduler, and results come back on the main thread because the callbacks touch
        // views.
        Retrofits.api().getShareDetail(currentPage, 10, id)
                .compose(bindToLifecycle())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(subscriber)
    }

    // Highlights every occurrence of the theme and of the time in the text.
    private fun generateSp(text: String, theme: String, time: String): SpannableString {
        val sp = SpannableString(text)
        var lastOfTheme = 0
        while (true){
            // Searching from the end of the previous match keeps matches from overlapping, and
            // indexOf returning -1 ends the loop. A zero-length theme would never advance.
            val startOfTheme = text.indexOf(theme, lastOfTheme)
            if (startOfTheme > -1){
                val endOfTheme = startOfTheme + theme.length
                // The four colours set the span's normal and pressed text and background.
                // onSpanClick is empty, so the span only styles the text.
                sp.setSpan(object : QMUITouchableSpan(resources.getColor(R.color.colorAccent), resources.getColor(R.color.colorAccent), resources.getColor(R.color.color_FFFFFF), resources.getColor(R.color.color_FFFFFF)){
                    override fun onSpanClick(widget: View) {

                    }
                }, startOfTheme, endOfTheme, Spanned.SPAN_INCLUSIVE_EXCLUSIVE)
                lastOfTheme = endOfTheme
            } else {
                break
            }

        }
        // The same scan for time. Any occurrence of the time text inside the theme gets
        // highlighted as well.
        var lastOfTime = 0
        while (true){
            val startOfTime = text.indexOf(time, lastOfTime)
            if (startOfTime > -1){
                val endOfTime = startOfTime + time.length
                sp.setSpan(object : QMUITouchableSpan(resources.getColor(R.color.colorAccent), resources.getColor(R.color.colorAccent), resources.getColor(R.color.color_FFFFFF), resources.getColor(R.color.color_FFFFFF)){
                    override fun onSpanClick(widget: View) {

                    }
                }, startOfTime, endOfTime, Spanned.SPAN_INCLUSIVE_EXCLUSIVE)
                lastOfTime = endOfTime
            } else {
                break
            }

        }
        return sp
    }

}
