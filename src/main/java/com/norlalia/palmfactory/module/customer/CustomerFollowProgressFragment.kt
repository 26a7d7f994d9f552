/*
 * Shows a paged list of follow-up records for one client, with pull-to-refresh and load-more.
 * setData stores the client id that every request sends, so it must be called before the first
 * load. initData wires the refresh layout and starts an automatic refresh. Both gestures go
 * through loadData, which fetches a page of five and either replaces or extends the list the
 * adapter shows, switching between the list and an empty image.
 */
package com.norlalia.palmfactory.module.customer

import android.os.Bundle
import android.text.TextUtils
import android.view.View
import android.widget.ImageView
import android.widget.TextView

import com.bumptech.glide.Glide
import com.norlalia.palmfactory.R
import com.norlalia.palmfactory.data.http.Retrofits
import com.norlalia.palmfactory.data.http.exception.ApiException
import com.norlalia.palmfactory.data.http.response.bean.PageBean
import com.norlalia.palmfactory.data.http.response.bean.ResultBean
import com.norlalia.palmfactory.data.http.subscriber.TokenSubscriber
import com.norlalia.palmfactory.module.base.fragments.BaseFragment
import com.norlalia.palmfactory.module.customer.entity.ClientFollowBean
import com.norlalia.palmfactory.module.customer.entity.CustomerFollowRes
import com.norlalia.palmfactory.utils.DataUtil
import com.norlalia.palmfactory.widget.ListViewForScrollView
import com.scwang.smartrefresh.layout.SmartRefreshLayout
import com.scwang.smartrefresh.layout.api.RefreshLayout
import com.scwang.smartrefresh.layout.listener.OnLoadMoreListener
import com.scwang.smartrefresh.layout.listener.OnRefreshListener
import com.zhy.adapter.abslistview.CommonAdapter
import com.zhy.adapter.abslistview.ViewHolder

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

import java.text.SimpleDateFormat

/**
 * 客户跟进进展
 */
class CustomerFollowProgressFragment : BaseFragment() {

    /**
     * Created in initView. The load callbacks call notifyDataSetChanged on it with `!!`, so
     * initView must run before any response arrives.
     */
    private var commonAdapter: CommonAdapter<ClientFollowBean>? = null
    /**
     * Backing list handed to the adapter by reference. loadData changes it in place and then
     * notifies the adapter.
     */
    private val datas = ArrayList<ClientFollowBean>()
    /**
     * Sent as the client filter on each page request. It stays empty until setData is called.
     */
    private var clientId = ""
    /**
     * One-based page number. A refresh resets it to 1, load-more advances it before requesting,
     * and the failure callbacks step it back.
     */
    private var currentPage = 1

    fun setData(id: String) {
        this.clientId = id
    }

    fun refreshData() {
        // Goes through the refresh listener set in initData, so the list restarts from page 1.
        // This needs the fragment's view to exist.
        this.view!!.findViewById<SmartRefreshLayout>(R.id.refreshLayout)!!.autoRefresh()
    }

    override fun initView(contentView: View) {
        commonAdapter = object : CommonAdapter<ClientFollowBean>(activity, R.layout.item_customer_follow_progress, datas) {
            override fun convert(viewHolder: ViewHolder?, item: ClientFollowBean?, position: Int) {

                // Rows without an avatar URL clear any earlier Glide load on the image view, so a
                // recycled row does not keep another user's picture.
                if (!TextUtils.isEmpty(item?.headportrait)) {
                    Glide.with(activity!!)
                        .load(item?.headportrait)
                        .error(R.color.color_F7F7F7)
                        .into(viewHolder?.getView<ImageView>(R.id.tv_user_head_image) as ImageView)
                } else {
                    Glide.with(activity!!).clear(viewHolder?.getView<ImageView>(R.id.tv_user_head_image) as ImageView)
                }
                viewHolder!!.getView<TextView>(R.id.tv_user_name).text = item?.username
                viewHolder.getView<TextView>(R.id.tv_user_content).text = item?.voicetext
                // The raw createtime is shortened for display by getDayStr.
                viewHolder.getView<TextView>(R.id.tv_time).text = getDayStr(item!!.createtime)
                viewHolder.getView<TextView>(R.id.tv_user_name).text = item.username
            }
        }
        view!!.findViewById<ListViewForScrollView>(R.id.rv_data).adapter = commonAdapter
    }

    /**
     * Reformats a server timestamp from "yyyy-MM-dd HH:mm:ss" to "MM-dd HH:mm", dropping the year
     * and seconds. SimpleDateFormat.parse throws ParseException when the start of the string does
     * not match the input pattern.
     */
    fun getDayStr(dataStr: String): String {
        val sdf = SimpleDateFormat("yyyy-MM-dd HH:mm:ss")
        return SimpleDateFormat("MM-dd HH:mm").format(sdf.parse(dataStr))
    }

    override fun initData(savedInstanceState: Bundle?) {
        view!!.findViewById<SmartRefreshLayout>(R.id.refreshLayout)!!.setOnRefreshListener(object : OnRefreshListener {
            override fun onRefresh(it: RefreshLayout) {
                // A refresh always restarts from the first page and replaces the list.
                currentPage = 1
                loadData(false)
            }
        })
        view!!.findViewById<SmartRefreshLayout>(R.id.refreshLayout)!!.setOnLoadMoreListener(object : OnLoadMoreListener {
            override fun onLoadMore(it: RefreshLayout) {
                // The page advances before the request is sent, and loadData's failure callbacks
                // undo it.
                currentPage++
                loadData(true)
            }
        })
        // Triggers the first load through the refresh listener above, so setData must already have
        // supplied the client id.
        view!!.findViewById<SmartRefreshLayout>(R.id.refreshLayout)!!.autoRefresh()
    }

    private fun refreshOrLoadMoreEnd() {
        // isAdded is false once the fragment is detached. Skipping then avoids calling `view!!`
        // when there may be no view.
        if (isAdded) {
            // Both finish calls are made because the same callback ends either a refresh or a
            // load-more.
            view!!.findViewById<SmartRefreshLayout>(R.id.refreshLayout)!!.finishRefresh()
            view!!.findViewById<SmartRefreshLayout>(R.id.refreshLayout)!!.finishLoadMore()
        }
    }

    private fun loadData(loadMore: Boolean) {
        // Requests page currentPage, five rows per page, for clientId. bindToLifecycle ties the
        // subscription to the fragment's lifecycle, the network call runs on the IO scheduler, and
        // the callbacks run on the main thread.
        Retrofits.api().getClientFollowPageList(clientId, currentPage, 5)
            .compose(bindToLifecycle())
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(object : TokenSubscriber<CustomerFollowRes<PageBean<ClientFollowBean>>>() {
                override fun onSuccess(it: ResultBean<CustomerFollowRes<PageBean<ClientFollowBean>>>?) {
                    // On refresh, old rows are dropped first, so an empty first page leaves the
                    // list empty and shows the empty image.
                    if (!loadMore) {
                        datas.clear()
                    }
                    // A response counts as empty when it has no data object or an empty
                    // followList.list. During load-more with rows already present, the list stays
                    // visible and unchanged.
                    if (it?.data == null || !DataUtil.isNotEmpty(it.data.followList.list)) {
                        //展示空
                        if (datas.isEmpty()) {
                            view!!.findViewById<ListViewForScrollView>(R.id.rv_data).visibility = View.GONE
                            view!!.findViewById<ImageView>(R.id.ic_customer_detail_empty).visibility = View.VISIBLE
                        }
                    } else {
                        // Appends the page. For example, after page 1 with five rows, a page 2
                        // with three rows leaves eight.
                        datas.addAll(it.data.followList.list)
                        view!!.findViewById<ListViewForScrollView>(R.id.rv_data).visibility = View.VISIBLE
                        view!!.findViewById<ImageView>(R.id.ic_customer_detail_empty).visibility = View.GONE
                    }
                    refreshOrLoadMoreEnd()
                    commonAdapter!!.notifyDataSetChanged()
                }

                // On failure the empty image replaces the list only when no rows are loaded.
                override fun onFailure(e: ApiException) {
                    // Steps back so the next load-more asks for the same page again.
                    if (loadMore) currentPage--
                    refreshOrLoadMoreEnd()
                    if (datas.isEmpty()) {
                        view!!.findViewById<ListViewForScrollView>(R.id.rv_data).visibility = View.GONE
                        view!!.findViewById<ImageView>(R.id.ic_customer_detail_empty).visibility = View.VISIBLE
                    }

                }

                override fun onTokenInvalid() {
                    // Same page rollback as onFailure, but the list and empty image are left as
                    // they are.
                    if (loadMore) currentPage--
                    refreshOrLoadMoreEnd()

                }
            })
    }

    /**
     * No lazy loading. The first load comes from the autoRefresh in initData.
     */
    override fun lazyLoad() {
    }

    override fun layoutId(): Int {
        return R.layout.fragment_customer_follow_progress
    }
}
