/*
 * Shows a paged list of gifts that can be bought with points, with pull-to-refresh and load-more,
 * and opens the exchange screen for a tapped gift. initView wires the adapter over
 * integralGiftList and sets up the refresh callbacks, which change currentPage and then call
 * getData. initData shows the loading view and requests the first page. getData fetches ten items
 * for currentPage on an IO thread and handles the result on the main thread. On success it
 * replaces or extends the shared list and takes currentPage and totalPage from the server; on
 * failure it rolls the page back.
 */
package com.norlalia.palmfactory.module.integral.activities

import android.content.Intent
import android.os.Bundle
import android.support.v7.widget.LinearLayoutManager
import android.view.View
import android.widget.Toast

import com.bumptech.glide.Glide
import com.norlalia.palmfactory.R
import com.norlalia.palmfactory.data.http.Retrofits
import com.norlalia.palmfactory.module.base.activities.BaseActivity
import com.norlalia.palmfactory.module.base.adapters.quickadapter.BaseAdapterHelper
import com.norlalia.palmfactory.module.base.adapters.quickadapter.QuickAdapter
import com.norlalia.palmfactory.module.integral.bean.IntegralGiftBean
import com.norlalia.palmfactory.data.http.exception.ApiException
import com.norlalia.palmfactory.data.http.response.bean.PageBean
import com.norlalia.palmfactory.data.http.response.bean.ResultBean
import com.norlalia.palmfactory.data.http.subscriber.TokenSubscriber

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import kotlinx.android.synthetic.main.activity_integral_gift.*

class IntegralGiftActivity : BaseActivity() {
    override fun layoutId(): Int {
        return R.layout.activity_integral_gift
    }

    override fun initView() {
        topBar.setTitle("积分兑换")
        topBar.addLeftBackImageButton().setOnClickListener {
            onBackPressed()
        }
        // The adapter holds the same list instance that getData changes, so the list is updated in
        // place with clear and addAll rather than replaced, and notifyDataSetChanged must follow
        // each change.
        integralGiftAdapter = object : QuickAdapter<IntegralGiftBean>(this, R.layout.item_integral_exchange, integralGiftList) {
            override fun convert(helper: BaseAdapterHelper, item: IntegralGiftBean) {
                Glide.with(this@IntegralGiftActivity).load(item.cover).into(helper.getImageView(com.emfg.dddsales.R.id.imgExchange))
                helper.getTextView(com.emfg.dddsales.R.id.tvIntegral).text = "${item.inte}积分"
                helper.getTextView(com.emfg.dddsales.R.id.tvExchangeNum).text = "已兑换${item.exchnum}件"
                helper.getTextView(com.emfg.dddsales.R.id.tvTitle).text = item.title

            }

        }
        // The click position i indexes integralGiftList, and that gift's giftid is passed on as
        // the "id" extra.
        integralGiftAdapter.setOnItemClickListener { view, i ->
            startActivity(Intent(this, IntegralExchangeActivity::class.java).putExtra("id", integralGiftList[i].giftid))
        }
        rvContent.isNestedScrollingEnabled = false
        rvContent.layoutManager = LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false)
        rvContent.adapter = integralGiftAdapter
        refreshLayout.setOnRefreshListener {
            // Going back to page 1 makes onSuccess clear the list before adding, so a refresh
            // replaces the items instead of appending duplicates.
            currentPage = 1
            getData()
        }
        refreshLayout.setOnLoadMoreListener {
            // A next page is fetched only while pages remain. For example, page 2 of 3 increments
            // to 3 and loads it, while page 3 of 3 only ends the load-more indicator. Until the
            // first response arrives totalPage is 0, so load-more never fetches.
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
        emptyView.show(true)
        getData()
    }

    private lateinit var integralGiftAdapter: QuickAdapter<IntegralGiftBean>
    private var integralGiftList = ArrayList<IntegralGiftBean>()
    // Starts at 0 and is set only from a successful response.
    var totalPage = 0
    var currentPage = 1

    fun getData() {
        Retrofits.api().getGiftListPage(mutableMapOf<String, Any?>("currentPage" to currentPage, "pageSize" to 10)).compose(bindToLifecycle())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(object : TokenSubscriber<PageBean<IntegralGiftBean>>() {
                    override fun onSuccess(result: ResultBean<PageBean<IntegralGiftBean>>?) {
                        emptyView.hide()
                        refreshLayout.finishRefresh()
                        refreshLayout.finishLoadMore()
                        // If the result or its data is null, the indicators above are still
                        // cleared but the list and the paging state stay unchanged.
                        result?.data?.also {
                            if (currentPage == 1) {
                                this@IntegralGiftActivity.integralGiftList.clear()
                            }
                            this@IntegralGiftActivity.integralGiftList.addAll(it.list)
                            integralGiftAdapter.notifyDataSetChanged()
                            // Taking the page numbers from the server keeps the next load-more
                            // check in step with what was actually returned.
                            currentPage = it.currentPage
                            totalPage = it.totalPage
                        }
                    }

                    override fun onFailure(e: ApiException) {
                        // This undoes the increment made by load-more, so the next attempt asks
                        // for the same page again; page 1 is never decremented.
                        if (currentPage > 1) {
                            currentPage--
                        }
                        refreshLayout.finishRefresh()
                        refreshLayout.finishLoadMore()
                        // When nothing is on screen, the failure replaces the list with an error
                        // view whose click retries the current page. Otherwise a toast reports the
                        // error and the loaded items stay visible.
                        if (integralGiftList.isEmpty()) {
                            showErrorEmptyView(emptyView, e.msg, View.OnClickListener {
                                emptyView.show(true)
                                getData()
                            })
                        } else {
                            Toast.makeText(this@IntegralGiftActivity, e.msg, Toast.LENGTH_SHORT).show()
                        }
                    }

                    override fun onTokenInvalid() {
                        logout()
                    }
                })
    }
}
