/*
 * Shows a paged list of card groups from the API in a RecyclerView, with pull-to-refresh,
 * load-more and a tap-through to each group's detail screen. cardGroupList is shared by reference
 * with the adapter, so getData edits it in place and then notifies the adapter. currentPage and
 * totalPage hold the paging position. Refresh resets them, load-more advances them, a failure
 * rolls them back and a success overwrites them with the server's values. An AddCardGroupEvent on
 * the RxBus triggers a refresh from page 1.
 */
package com.norlalia.palmfactory.module.card.fragment

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView

import com.norlalia.palmfactory.R
import com.norlalia.palmfactory.data.http.Retrofits
import com.norlalia.palmfactory.data.http.exception.ApiException
import com.norlalia.palmfactory.data.http.response.bean.PageBean
import com.norlalia.palmfactory.data.http.response.bean.ResultBean
import com.norlalia.palmfactory.data.http.subscriber.TokenSubscriber
import com.norlalia.palmfactory.module.base.adapters.quickadapter.BaseAdapterHelper
import com.norlalia.palmfactory.module.base.adapters.quickadapter.QuickAdapter
import com.norlalia.palmfactory.module.base.fragments.BaseFragment
import com.norlalia.palmfactory.module.card.activities.AddUpdateCardGroupActivity
import com.norlalia.palmfactory.module.card.activities.CardGroupDetailActivity
import com.norlalia.palmfactory.module.card.bean.CardGroupListBean
import com.norlalia.palmfactory.rxbus.RxBus
import com.norlalia.palmfactory.rxbus.event.AddCardGroupEvent
import com.norlalia.palmfactory.widget.recylerview.decoration.SpaceItemDecoration
import com.qmuiteam.qmui.widget.XEmptyView
import com.scwang.smartrefresh.layout.SmartRefreshLayout

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

class CardGroupFragment : BaseFragment() {
    /**
     * Assigned only in initAdapter. getData's success path calls notifyDataSetChanged on it, so
     * initAdapter must run before any response arrives.
     */
    private lateinit var cardGroupAdapter: QuickAdapter<CardGroupListBean>
    /**
     * The adapter keeps this same instance, so it is cleared and appended to but never reassigned.
     */
    private var cardGroupList: ArrayList<CardGroupListBean> = ArrayList()

    /**
     * The 1-based page to request next. totalPage stays 0 until the first success, so load-more
     * before then only ends its animation.
     */
    private var currentPage = 1
    private var totalPage = 0
    override fun initView(contentView: View) {
        view!!.findViewById<LinearLayout>(R.id.llAddCardGroup).setOnClickListener {
            startActivity(AddUpdateCardGroupActivity::class.java)
        }
        initAdapter()


        view!!.findViewById<SmartRefreshLayout>(R.id.refreshLayout)
            .setOnRefreshListener {
                // Resetting to 1 makes onSuccess clear the list instead of appending.
                currentPage = 1
                getData()
            }

        view!!.findViewById<SmartRefreshLayout>(R.id.refreshLayout).setOnLoadMoreListener {
            // With currentPage 2 and totalPage 3, page 3 is requested. At 3 of 3, no request is
            // sent and the load-more indicator is closed after a 1000 ms delay.
            if (currentPage < totalPage) {
                view!!.findViewById<SmartRefreshLayout>(R.id.refreshLayout)
                    .setEnableLoadMore(true)
                // Incremented before the request. onFailure decrements it again, so a failed page
                // is retried.
                currentPage++
                getData()
            } else {
                view!!.findViewById<SmartRefreshLayout>(R.id.refreshLayout)
                    .finishLoadMore(1000)
            }
        }
    }

    private fun initAdapter() {
        cardGroupAdapter = object :
            QuickAdapter<CardGroupListBean>(context, R.layout.item_card_group, cardGroupList) {
            override fun convert(helper: BaseAdapterHelper, item: CardGroupListBean) {
                // headportrait is a comma-separated string, split into a list that is passed to
                // displayImage.
                helper.getSynthesizedImageView(com.emfg.dddsales.R.id.imgAvatar)
                    .displayImage(item.headportrait.split(",")).load()

                // The tag is visible only when iscreateid is exactly "1". Any other value hides
                // it.
                helper.getTextView(R.id.tvMyCreate).visibility =
                    when (item.iscreateid) {
                        "1" -> {
                            View.VISIBLE
                        }
                        else -> View.GONE
                    }

                helper.getTextView(R.id.tvName).apply {
                    // For example, cgname "Sales" with num 5 shows "Sales(5)".
                    text = "${item.cgname}(${item.num})"
                }
                helper.getTextView(com.emfg.dddsales.R.id.tvReason).apply {
                    text = item.remark
                }
            }
        }
        // The position indexes cardGroupList, the list the adapter displays, and cgid goes to the
        // detail screen as the "id" extra.
        cardGroupAdapter.setOnItemClickListener { _, i ->
            startActivity(
                Intent(
                    activity as Context,
                    CardGroupDetailActivity::class.java
                ).putExtra("id", cardGroupList[i].cgid)
            )
        }
        view!!.findViewById<RecyclerView>(R.id.rvContent).apply {
            isNestedScrollingEnabled = false
            addItemDecoration(SpaceItemDecoration(1))
            layoutManager = LinearLayoutManager(this@CardGroupFragment.context, LinearLayoutManager.VERTICAL, false)
            adapter = cardGroupAdapter
        }
    }

    override fun initData(savedInstanceState: Bundle?) {
        initRxBus()
        // Puts the empty view into its show(true) state before the first request. onSuccess hides
        // it.
        view!!.findViewById<XEmptyView>(R.id.emptyView).show(true)
        getData()
    }

    private fun initRxBus() {
        //添加群组
        RxBus.get().toObservable(AddCardGroupEvent::class.java)
            .compose(bindToLifecycle<AddCardGroupEvent>())
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe {
                // autoRefresh runs the refresh listener set in initView, which reloads from page 1
                // so the new group appears.
                if (view!!.findViewById<SmartRefreshLayout>(R.id.refreshLayout) != null) {
                    view!!.findViewById<SmartRefreshLayout>(R.id.refreshLayout)
                        .autoRefresh()
                }
            }
    }

    fun getData() {
        val params = mutableMapOf<String, Any>()
        params["currentPage"] = currentPage
        // The page size is fixed at 10, and totalPage from the server is relative to it.
        params["pageSize"] = 10
        Retrofits.api().getCardGroupListPage(params)
            .compose(bindToLifecycle<ResultBean<PageBean<CardGroupListBean>>>())
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(object : TokenSubscriber<PageBean<CardGroupListBean>>() {
                override fun onSuccess(result: ResultBean<PageBean<CardGroupListBean>>?) {
                    if (view!!.findViewById<SmartRefreshLayout>(R.id.refreshLayout) == null) return
                    view!!.findViewById<XEmptyView>(R.id.emptyView).hide()
                    view!!.findViewById<SmartRefreshLayout>(R.id.refreshLayout)
                        .finishRefresh()

                    view!!.findViewById<SmartRefreshLayout>(R.id.refreshLayout)
                        .finishLoadMore()

                    result?.data?.apply {
                        // The qualified this is needed because PageBean also has currentPage, and
                        // inside apply the bare name would resolve to the bean's field.
                        if (this@CardGroupFragment.currentPage == 1) {
                            cardGroupList.clear()
                        }
                        // Page 1 replaces the list and later pages append. Page 1 with 10 items
                        // and then page 2 with 4 items gives 14.
                        cardGroupList.addAll(list)
                        if (cardGroupList.isEmpty()) {
                            view!!.findViewById<XEmptyView>(R.id.emptyView).show(
                                "暂无名片组",
                                R.drawable.empty_search_card
                            )
                        }
                        cardGroupAdapter.notifyDataSetChanged()
                        // Adopting the server's page values means the load-more check compares
                        // against the server's real totalPage.
                        this@CardGroupFragment.currentPage = this.currentPage
                        this@CardGroupFragment.totalPage = this.totalPage
                    } ?: run {
                        view!!.findViewById<XEmptyView>(R.id.emptyView).show(
                            "暂无名片组",
                            R.drawable.empty_search_card
                        )
                    }

                    // Counts the items loaded so far, not the server's total.
                    view!!.findViewById<TextView>(R.id.tvCount).apply {
                        text = "群组(${cardGroupList.size})"
                    }

                }

                override fun onFailure(e: ApiException) {
                    if (view!!.findViewById<SmartRefreshLayout>(R.id.refreshLayout) == null) return
                    // Undoes the load-more increment. If page 3 fails, currentPage becomes 2, and
                    // the next load-more asks for 3 again.
                    if (currentPage > 1) currentPage--
                    view!!.findViewById<SmartRefreshLayout>(R.id.refreshLayout)
                        .finishRefresh()

                    view!!.findViewById<SmartRefreshLayout>(R.id.refreshLayout)
                        .finishLoadMore()
                    // The error view appears only when nothing is loaded. Otherwise the already
                    // loaded items stay visible. Its retry re-enters the loading state and reruns
                    // getData with the current page.
                    if (cardGroupList.isEmpty()) showErrorEmptyView(
                        view!!.findViewById<XEmptyView>(R.id.emptyView),
                        e.msg,
                        R.drawable.empty_search_card,
                        View.OnClickListener {
                            view!!.findViewById<XEmptyView>(R.id.emptyView).show(true)
                            getData()
                        }
                    )
                    view!!.findViewById<TextView>(R.id.tvCount).apply {
                        text = "群组(${cardGroupList.size})"
                    }
                }

                override fun onTokenInvalid() {
                    logout()
                }
            })

    }

    /**
     * Intentionally empty, since initData already starts the first load.
     */
    override fun lazyLoad() {
    }

    override fun layoutId(): Int {
        return R.layout.fragment_card_group
    }

}
