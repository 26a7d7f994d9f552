/*
 * Shows a paged list of visitors for a userId and code pair. Arguments set by newInstance or
 * refresh feed getData, which requests ten rows per page and passes every response to one shared
 * subscriber. The subscriber appends rows to visitorList, which is the same list the adapter in
 * initView renders; it also updates the page counters and the date-range label, and switches the
 * empty view between loading, empty and error states. Pull-to-refresh resets currentPage to 0, and
 * load-more advances it only while it is below totalPage.
 */
package com.norlalia.palmfactory.module.statistics.fragments

import android.os.Bundle
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.text.Spannable
import android.text.SpannableString
import android.view.View
import com.blankj.utilcode.util.ToastUtils
import com.bumptech.glide.Glide
import com.norlalia.palmfactory.R
import com.norlalia.palmfactory.data.http.Retrofits
import com.norlalia.palmfactory.data.http.exception.ApiException
import com.norlalia.palmfactory.data.http.response.bean.ResultBean
import com.norlalia.palmfactory.data.http.subscriber.TokenSubscriber
import com.norlalia.palmfactory.module.base.adapters.quickadapter.BaseAdapterHelper
import com.norlalia.palmfactory.module.base.adapters.quickadapter.QuickAdapter
import com.norlalia.palmfactory.module.base.fragments.BaseFragment
import com.norlalia.palmfactory.module.statistics.bean.UserViewResultBean
import com.norlalia.palmfactory.widget.recylerview.decoration.MarginSpaceItemDecoration
import com.qmuiteam.qmui.span.QMUITouchableSpan
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import kotlinx.android.synthetic.main.fragment_statistics_visitor.*
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Locale

private const val USER_ID = "userId"
private const val CODE = "code"

class StatisticsVisitorFragment : BaseFragment() {

    companion object {
        /**
         * Stores both values under the keys above; initData reads them back with getString, which
         * works because they are Strings.
         */
        fun newInstance(userId: String, code: String): StatisticsVisitorFragment {
            val fragment = StatisticsVisitorFragment()
            val args = Bundle()
            args.putSerializable(USER_ID, userId)
            args.putSerializable(CODE, code)
            fragment.arguments = args
            return fragment
        }
    }

    /**
     * The adapter holds this list by reference, so the subscriber only has to clear or add here
     * and then call notifyDataSetChanged.
     */
    private var visitorList: ArrayList<UserViewResultBean.DataBean.ListBean> = ArrayList()
    private lateinit var visitorAdapter: QuickAdapter<UserViewResultBean.DataBean.ListBean>

    override fun layoutId(): Int = R.layout.fragment_statistics_visitor

    override fun initView(contentView: View) {
        visitorAdapter = object : QuickAdapter<UserViewResultBean.DataBean.ListBean>(context, R.layout.item_statistics_visitor, visitorList) {
            override fun convert(helper: BaseAdapterHelper, item: UserViewResultBean.DataBean.ListBean) {
                try {
                    //头像
                    if (item.vheadportrait.isEmpty()) {
                        // Without a picture URL the text avatar shows instead, holding the first
                        // character of vname; an empty vname leaves its text unchanged.
                        helper.getTextView(com.emfg.dddsales.R.id.tvAvatar).visibility = View.VISIBLE
                        helper.getImageView(com.emfg.dddsales.R.id.imgAvatar).visibility = View.GONE
                        if (item.vname.isNotEmpty()) {
                            helper.getTextView(com.emfg.dddsales.R.id.tvAvatar).text = item.vname.substring(0, 1)
                        }
                    } else {
                        helper.getTextView(com.emfg.dddsales.R.id.tvAvatar).visibility = View.GONE
                        helper.getImageView(com.emfg.dddsales.R.id.imgAvatar).visibility = View.VISIBLE
                        Glide.with(context)
                                .load(item.vheadportrait)
                                .into(helper.getImageView(com.emfg.dddsales.R.id.imgAvatar))
                    }

                    //昵称
                    helper.getTextView(com.emfg.dddsales.R.id.tvUserName).text = item.vname

                    //时间
                    helper.getTextView(com.emfg.dddsales.R.id.tvTime).text = item.createtime

                    // A userId of "0" names the item's sharer; any other value, including null,
                    // uses the second-person word instead.
                    val share = if (userId == "0") item.username else "你"

                    val theme = "《${item.theme}》"
                    val time = item.time.toString()
                    // For time 12 the sentence ends with "12" before the seconds unit; generateSp
                    // colours share and "12" wherever they occur, including inside the theme.
                    val fullStr = "在${share}分享的${theme}上停留了${time}秒"

                    helper.getTextView(com.emfg.dddsales.R.id.tvDetail).text = generateSp(fullStr, share, time)
                } catch (e: Exception) {

                }
            }
        }
        rvContent.isNestedScrollingEnabled = false
        rvContent.layoutManager = LinearLayoutManager(context, RecyclerView.VERTICAL, false)
        rvContent.addItemDecoration(MarginSpaceItemDecoration(1))
        rvContent.adapter = visitorAdapter

        refreshLayout.setOnRefreshListener {
            // Page 0 tells the subscriber to clear visitorList before adding the response.
            currentPage = 0
            getData()
        }
        refreshLayout.setOnLoadMoreListener {
            // totalPage comes from the last successful response, so load-more requests a page only
            // when the server reported more; otherwise the footer closes after 1000 ms.
            if (currentPage < totalPage) {
                refreshLayout.setEnableLoadMore(true)
                currentPage++
                getData()
            } else {
                refreshLayout.finishLoadMore(1000)
            }
        }
    }

    override fun lazyLoad() {

    }

    /**
     * Both counters are overwritten with the server's currentPage and totalPage after each
     * success, so increments here build on those values.
     */
    private var currentPage = 0
    private var totalPage = 0
    private var userId: String? = null
    private var code: String? = null

    override fun initData(savedInstanceState: Bundle?) {
        arguments?.let {
            userId = it.getString(USER_ID)
            code = it.getString(CODE)
        }
        // Shows the loading state before the first request.
        emptyView.show(true)
        getData()
    }

    private fun getData() {
        // Requests ten rows of currentPage; bindToLifecycle ties the request to the fragment's
        // lifecycle, the call runs on the io scheduler, and results arrive on the main thread.
        Retrofits.api().getUserviewerV3(currentPage, 10, userId, code)
                .compose(bindToLifecycle())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(subscriber)
    }

    /**
     * One subscriber instance serves every request, so refreshes, load-mores and retries all share
     * this success and failure handling.
     */
    private val subscriber = object : TokenSubscriber<UserViewResultBean>() {

        override fun onSuccess(result: ResultBean<UserViewResultBean>?) {
            // The synthetic view reference is null once the view is gone, so a late response stops
            // here before touching any view.
            refreshLayout ?: return
            emptyView.hide()
            refreshLayout.finishRefresh()
            refreshLayout.finishLoadMore()
            val data: UserViewResultBean? = result?.data
            if (data != null) {
                // Page 0 means a first load or a refresh: old rows are dropped, and an empty first
                // page shows the empty state.
                if (currentPage == 0) {
                    visitorList.clear()
                    if (data.data.list.isEmpty()) {
                        //数据为空
                        emptyView.show("暂无访客", R.drawable.empty_not_search)
                    }
                }
                val timeMap = data.timeMap
                val startTime = timeMap.startTime
                val endTime = timeMap.endTime
                val cal = Calendar.getInstance()
                val pTime = yyyyMMddFormat.parse(startTime)
                cal.time = pTime
                // Within the current year, each bound drops everything up to its first slash, so
                // "yyyy/MM/dd" bounds become "MM/dd-MM/dd"; otherwise the full strings are joined
                // with a dash.
                if (Calendar.getInstance().get(Calendar.YEAR) == cal.get(Calendar.YEAR)) {
                    tvSelectDate.text = startTime.substring(startTime.indexOf("/") + 1, startTime.length) + "-" + endTime.substring(endTime.indexOf("/") + 1, endTime.length)
                } else {
                    tvSelectDate.text = startTime + "-" + endTime
                }
                val dataBean = data.data
                visitorList.addAll(dataBean.list)

                visitorAdapter.notifyDataSetChanged()

                currentPage = dataBean.currentPage
                totalPage = dataBean.totalPage
            } else {
                // A response without data shows the empty state but leaves the existing rows and
                // page counters untouched.
                emptyView.show("暂无访客", R.drawable.empty_not_search)
            }
        }

        override fun onFailure(e: ApiException) {
            // A failed load-more gives back the page it had taken, so the next attempt asks for it
            // again.
            if (currentPage > 0) {
                currentPage--
            }
            // The page rollback above runs even when the view is gone, so the counter stays
            // consistent for a later request.
            refreshLayout ?: return
            refreshLayout.finishRefresh()
            refreshLayout.finishLoadMore()
            if (visitorList.isEmpty()) {
                // With no rows listed, the error view gets a retry handler that shows the loading
                // state and repeats the request for the same page.
                showErrorEmptyView(emptyView, e.msg, R.drawable.empty_not_search, View.OnClickListener {
                    emptyView.show(true)
                    getData()
                })
            } else {
                //如非第一次加载失败的话，则通过Toast提示，不使用占位图
                ToastUtils.showShort(e.msg)
            }
        }

        override fun onTokenInvalid() {
            // An invalid token signs the user out instead of showing an error.
            logout()
        }
    }

    /**
     * Used only to read the year of the timeMap start; a string in another pattern makes parse
     * throw.
     */
    private val yyyyMMddFormat = SimpleDateFormat("yyyy/MM/dd", Locale.getDefault())

    /**
     * Writes the new values into arguments so that a recreated fragment reads them in initData.
     * autoRefresh runs only while the view exists, and it goes through the refresh listener, which
     * reloads from page 0.
     */
    fun refresh(u: String, c: String) {
        userId = u
        code = c
        arguments?.putSerializable(USER_ID, u)
        arguments?.putSerializable(CODE, c)

        if (refreshLayout != null) {
            refreshLayout.autoRefresh()
        }
    }

    /**
     * Marks every occurrence of each value with a touchable span that has accent-coloured text on
     * white normal and pressed backgrounds.
     */
    private fun generateSp(text: String, vararg value: String): SpannableString {
        val string = SpannableString(text)
        value.forEach {
            // An empty value would match at the same index forever
            if (it.isEmpty()) return@forEach
            var fromIndex = 0
            // The also block stores the indexOf result in fromIndex. On a match, fromIndex moves
            // past the match, so "12" found at 20 is spanned from 20 to 22, and the search resumes
            // at 22.
            while (text.indexOf(it, fromIndex).also { index -> fromIndex = index } > -1) {
                fromIndex += it.length
                string.setSpan(object : QMUITouchableSpan(resources.getColor(R.color.colorAccent), resources.getColor(R.color.colorAccent), resources.getColor(R.color.color_FFFFFF), resources.getColor(R.color.color_FFFFFF)) {
                    override fun onSpanClick(widget: View) {

                    }
                }, fromIndex - it.length, fromIndex, Spannable.SPAN_INCLUSIVE_EXCLUSIVE)
            }
        }
        return string
    }
}
