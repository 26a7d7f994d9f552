/*
 * Pages one client's clue records from the server five at a time and shows them in a list grouped
 * by day. Pull-to-refresh restarts at page 1 and replaces the records collected so far. Load-more
 * asks for the next page and appends to them. Each response goes through loadData into souceDatas,
 * and groupData rebuilds datas from it, putting a day header before each new day. The adapter
 * bound to datas in initView is then notified. clientId, set through setData, has to be in place
 * before initData starts the first refresh.
 */
package com.norlalia.palmfactory.module.customer

import android.os.Bundle
import android.view.View
import android.widget.ImageView
import com.norlalia.palmfactory.R
import com.norlalia.palmfactory.data.http.Retrofits
import com.norlalia.palmfactory.data.http.exception.ApiException
import com.norlalia.palmfactory.data.http.response.bean.PageBean
import com.norlalia.palmfactory.data.http.response.bean.ResultBean
import com.norlalia.palmfactory.data.http.subscriber.TokenSubscriber
import com.norlalia.palmfactory.module.base.fragments.BaseFragment
import com.norlalia.palmfactory.module.customer.entity.CustomerDataRes
import com.norlalia.palmfactory.module.customer.entity.CustomerDetailBean
import com.norlalia.palmfactory.utils.DataUtil
import com.norlalia.palmfactory.widget.ListViewForScrollView
import com.scwang.smartrefresh.layout.SmartRefreshLayout
import com.scwang.smartrefresh.layout.api.RefreshLayout
import com.scwang.smartrefresh.layout.listener.OnLoadMoreListener
import com.scwang.smartrefresh.layout.listener.OnRefreshListener
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import java.text.SimpleDateFormat
import java.util.HashSet

/**
 * 客户 model
 */
class CustomerDetailDataFragment : BaseFragment() {
    /**
     * Rows actually displayed: day header beans (type 0) mixed with records (type 1), rebuilt from
     * souceDatas after every successful response.
     */
    private val datas: ArrayList<CustomerDetailBean> = ArrayList()
    /**
     * Every record received so far across pages, in server order; it is cleared only when a
     * refresh response arrives.
     */
    private val souceDatas: ArrayList<CustomerDetailBean> = ArrayList()
    private var commonAdapter: CustomerDataAdapter? = null
    var clientId = ""
    fun setData(id: String) {
        clientId = id
    }

    /**
     * 日期
     */
    fun getDayStr(dataStr: String): String {
        // Parsing reads only the leading year-month-day and ignores any trailing time, so
        // reformatting cuts a full timestamp down to its day; input that does not start with that
        // pattern throws ParseException.
        var format = SimpleDateFormat("yyyy-MM-dd")
        return format.format(format.parse(dataStr))
    }

    /**
     * Last day header created by groupData; as a field it keeps its value between groupData calls.
     */
    var preBean: CustomerDetailBean? = null
    override fun layoutId(): Int {
        return R.layout.fragment_customer_detail_data
    }

    override fun initView(contentView: View) {

        commonAdapter = CustomerDataAdapter(activity, datas)

        var lvData: ListViewForScrollView = requireView().findViewById(R.id.rv_data) as ListViewForScrollView
        lvData.adapter = commonAdapter
    }

    /**
     * 1-based page number used by the next loadData request.
     */
    var currentPage: Int = 1
    override fun initData(savedInstanceState: Bundle?) {
        requireView().findViewById<SmartRefreshLayout>(R.id.refreshLayout).setOnRefreshListener(object : OnRefreshListener {
            override fun onRefresh(it: RefreshLayout) {
                // A refresh goes back to the first page; loadData(false) then drops the old
                // records once the response comes in.
                currentPage = 1
                loadData(false)
            }
        })
        requireView().findViewById<SmartRefreshLayout>(R.id.refreshLayout).setOnLoadMoreListener(object : OnLoadMoreListener {
            override fun onLoadMore(it: RefreshLayout) {
                // The page is advanced before the request, and onFailure steps it back so the same
                // page is asked for again.
                currentPage++
                loadData(true)
            }
        })
        // Fires the refresh listener above, which performs the first load.
        requireView().findViewById<SmartRefreshLayout>(R.id.refreshLayout).autoRefresh()


    }

    private fun refreshOrLoadMoreEnd() {
        // requireView throws when the fragment has no view, so ending the spinners is skipped once
        // the fragment is no longer added.
        if (isAdded) {
            requireView().findViewById<SmartRefreshLayout>(R.id.refreshLayout).finishRefresh()
            requireView().findViewById<SmartRefreshLayout>(R.id.refreshLayout).finishLoadMore()
        }
    }

    private fun loadData(loadMore: Boolean) {
        Retrofits.api().getClientCluePageList(clientId, currentPage, 5).compose(bindToLifecycle())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread()).subscribe(object : TokenSubscriber<CustomerDataRes<PageBean<CustomerDetailBean>>>() {
                    override fun onTokenInvalid() {
                        refreshOrLoadMoreEnd()
                    }

                    override fun onSuccess(result: ResultBean<CustomerDataRes<PageBean<CustomerDetailBean>>>?) {
                        if (!loadMore) {
                            souceDatas.clear()
                        }
                        val data = result?.data
                        // An empty page during load-more keeps the earlier records and the list
                        // visible; the empty image appears only when nothing has been collected at
                        // all.
                        if (data != null && DataUtil.isNotEmpty(data.clueList.list)) {
                            souceDatas.addAll(data.clueList.list)
                            requireView().findViewById<ListViewForScrollView>(R.id.rv_data).visibility = View.VISIBLE
                            requireView().findViewById<ImageView>(R.id.ic_customer_detail_empty).visibility = View.GONE

                        } else if (souceDatas.isEmpty()) {
                            requireView().findViewById<ListViewForScrollView>(R.id.rv_data).visibility = View.GONE
                            requireView().findViewById<ImageView>(R.id.ic_customer_detail_empty).visibility = View.VISIBLE
                        }
                        groupData()
                        refreshOrLoadMoreEnd()
                        commonAdapter!!.notifyDataSetChanged()

                    }

                    override fun onFailure(e: ApiException) {
                        if (loadMore) {
                            // Undoes the increment from onLoadMore so the next load-more requests
                            // the failed page again.
                            currentPage--
                        }
                        refreshOrLoadMoreEnd()
                        if (souceDatas.isEmpty()) {
                            requireView().findViewById<ListViewForScrollView>(R.id.rv_data).visibility = View.GONE
                            requireView().findViewById<ImageView>(R.id.ic_customer_detail_empty).visibility = View.VISIBLE
                        }
                    }

                })
    }

    override fun lazyLoad() {
    }

    /**
     * Example: records on days A, A, B give datas = header A, record, record (isEnd), header B,
     * record; a header is added only the first time a day string shows up in the set.
     */
    fun groupData() {
        datas.clear()
        var set = HashSet<String>()
        souceDatas.forEach {
            if (!set.contains(getDayStr(it.createtime))) {
                set.add(getDayStr(it.createtime))
                //初始化时间节点
                if (preBean != null) {
                    preBean?.isEnd = true
                }
                // Header bean carrying just the day string; the second pass below tells headers
                // apart by type == 0.
                preBean = CustomerDetailBean(0)
                preBean!!.createtime = getDayStr(it.createtime)
                datas.add(preBean!!)

            }
            // Marks each record as type 1, which separates it from the headers.
            it.type = 1
            datas.add(it)
        }
        // Flags each row that sits directly before a header as the end of its day group; the final
        // row is not changed by this pass.
        datas.forEachIndexed { index, customerDetailBean ->
            if (index > 0) {
                val preIndex = index - 1
                val customerDetailBean1 = datas[preIndex]
                if (customerDetailBean.type == 0) {

                    customerDetailBean1.isEnd = true
                }
            }
        }
    }

}
