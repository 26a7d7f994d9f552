/*
 * Shows catalog search results in a swipeable list. A bus event carries the keyword, a server
 * search runs, and its results replace the shared list that the adapter renders. Each row can open
 * a detail screen, share, or delete after a confirm dialog, and a successful delete reruns the
 * search with the stored keyword. initData subscribes to the bus and then builds the adapter that
 * every later callback refreshes. Pull-refresh and load-more are switched off, so only bus events,
 * the retry button and deletes start a load.
 */
package com.norlalia.palmfactory.module.program.fragments

import android.content.Intent
import android.os.Bundle
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.OrientationHelper
import android.view.View
import android.widget.FrameLayout
import com.blankj.utilcode.util.ToastUtils
import com.norlalia.palmfactory.R
import com.norlalia.palmfactory.data.http.Retrofits
import com.norlalia.palmfactory.data.http.exception.ApiException
import com.norlalia.palmfactory.data.http.response.bean.ResultBean
import com.norlalia.palmfactory.data.http.subscriber.TokenSubscriber
import com.norlalia.palmfactory.module.base.activities.BaseActivity
import com.norlalia.palmfactory.module.base.adapters.quickadapter.swipe.SwipeAdapterHelper
import com.norlalia.palmfactory.module.base.adapters.quickadapter.swipe.SwipeQuickAdapter
import com.norlalia.palmfactory.module.base.fragments.BaseFragment
import com.norlalia.palmfactory.module.program.activities.CatalogDetailActivity
import com.norlalia.palmfactory.module.program.bean.SolutionCatalogBean
import com.norlalia.palmfactory.rxbus.RxBus
import com.norlalia.palmfactory.rxbus.event.SolutionSearchEvent
import com.norlalia.palmfactory.utils.ShareHelper
import com.norlalia.palmfactory.widget.recylerview.decoration.MarginSpaceItemDecoration
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import kotlinx.android.synthetic.main.fragment_solution.*

class SolutionSearchFragment : BaseFragment() {

    // Assigned in initData, and reading it before then throws. The bus callback and both network
    // callbacks notify it.
    lateinit var solutionCatalogAdapter: SwipeQuickAdapter<SolutionCatalogBean.CatalogListBean>
    // The adapter holds this list by reference. It is only cleared and refilled in place, each
    // time followed by notifyDataSetChanged, so the adapter keeps seeing the current rows.
    var solutionCatalogList: ArrayList<SolutionCatalogBean.CatalogListBean> = arrayListOf()
    // Holds the last non-empty search term so a delete can rerun the same search. It is reset to
    // empty when an event clears the search.
    private var keyword = ""

    override fun layoutId(): Int {
        return R.layout.fragment_solution
    }

    override fun initView(contentView: View) {
        // Search results offer no add action, so the shared layout's add button is hidden.
        tvAdd.visibility = View.GONE
    }


    override fun initData(savedInstanceState: Bundle?) {
        initRxBus()

        // Each row binds the title and file summary, plus four click handlers: the more button,
        // share, delete and the row body.
        solutionCatalogAdapter =
            object : SwipeQuickAdapter<SolutionCatalogBean.CatalogListBean>(
                context,
                R.layout.item_solution,
                solutionCatalogList
            ) {
                override fun convert(helper: SwipeAdapterHelper, item: SolutionCatalogBean.CatalogListBean) {
                    helper.getTextView(R.id.tvTitle).text = item.name
                    // A catalogcount of 3 gives text starting with "3个文件", followed by six spaces
                    // and the update time.
                    helper.getTextView(R.id.tvTime).text =
                        String.format("%s个文件      %s", item.catalogcount, item.updatetime)

                    // Toggles the swipe menu open or closed
                    helper.getFrameLayout(R.id.imgMore).setOnClickListener {
                        if (helper.swipeRevealLayout.isOpened) {
                            helper.swipeRevealLayout.close(true)
                        } else {
                            helper.swipeRevealLayout.open(true)
                        }
                    }

                    val shareLayout =
                        helper.swipeRevealLayout.findViewById<View>(R.id.flShare) as FrameLayout
                    shareLayout.setOnClickListener {
                        // The swipe menu is closed first so the row is not left open after the
                        // action.
                        helper.swipeRevealLayout.close(true)
                        activity?.let {
                            // The host activity is cast to BaseActivity, so this requires the
                            // fragment to sit inside one. Nothing happens if the fragment is
                            // detached and activity is null.
                            ShareHelper.instance.start(
                                it as BaseActivity,
                                3, item
                            )
                        }
                    }

                    val deleteLayout =
                        helper.swipeRevealLayout.findViewById<View>(R.id.flDelete) as FrameLayout
                    deleteLayout.setOnClickListener {
                        helper.swipeRevealLayout.close(true)
                        // The catalog is deleted only when the dialog is confirmed. Cancelling
                        // leaves the row as it is.
                        showSimpleDialog("是否删除此文件夹？", object : BaseFragment.OnDialogPositive {
                            override fun onPositive() {
                                delCatalog(item.id)
                            }

                        })
                    }

                    // Tapping the row body opens the catalog's detail screen, passing the id and
                    // name as the "id" and "title" extras.
                    helper.getConstraintLayout(R.id.cLayout).setOnClickListener {
                        startActivity(
                            Intent(activity, CatalogDetailActivity::class.java)
                                .putExtra("id", item.id)
                                .putExtra("title", item.name)
                        )
                    }
                }
            }
        rvContent.isNestedScrollingEnabled = false
        rvContent.layoutManager = LinearLayoutManager(context, OrientationHelper.VERTICAL, false)
        rvContent.addItemDecoration(MarginSpaceItemDecoration(1))
        rvContent.adapter = solutionCatalogAdapter

        // With both gestures off, the list changes only through search events, the retry button
        // and deletes.
        refreshLayout.setEnableRefresh(false)
        refreshLayout.setEnableLoadMore(false)
        // This is the empty state shown before any search arrives.
        emptyView.show("暂无解决方案～", R.drawable.empty_box)
    }

    // bindToLifecycle ends the subscription with the fragment's lifecycle, and results are handled
    // on the main thread because they touch views.
    private fun initRxBus() {
        RxBus.get()
            .toObservable(SolutionSearchEvent::class.java)
            .compose(bindToLifecycle())
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe {
                // Events with any other index are ignored by this page.
                if (it.index == 0) {
                    // A null or empty value clears the page to a count of zero without a network
                    // call.
                    if (it.value == null || it.value.isEmpty()) {
                        keyword = ""
                        solutionCatalogList.clear()
                        solutionCatalogAdapter.notifyDataSetChanged()
                        tvCount.text = String.format("解决方案（%s）", 0)
                        emptyView.show("暂无收藏～", R.drawable.empty_box)
                    } else {
                        keyword = it.value
                        searchSLCatalog(it.value)
                    }
                }
            }

    }

    override fun lazyLoad() {
    }

    fun searchSLCatalog(keyword: String) {
        // The empty view shows its loading state until the request finishes.
        emptyView.show(true)
        Retrofits.api().searchSLCatalog(keyword)
            .compose(bindToLifecycle())
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(object : TokenSubscriber<SolutionCatalogBean>() {
                override fun onSuccess(result: ResultBean<SolutionCatalogBean>?) {
                    // A null result, null data or an empty catalog list all fall to the empty
                    // branch, so only a non-empty list is shown.
                    if (result?.data != null && !result.data.catalogList.isEmpty()) {
                        emptyView.hide()
                        // The count shown comes from the server's catalogNum, not from the size of
                        // the list.
                        tvCount.text = String.format("解决方案（%s）", result.data.catalogNum.catalognum)

                        solutionCatalogList.clear()
                        solutionCatalogList.addAll(result.data.catalogList)
                        solutionCatalogAdapter.notifyDataSetChanged()
                    } else {
                        solutionCatalogList.clear()
                        solutionCatalogAdapter.notifyDataSetChanged()
                        tvCount.text = String.format("解决方案（%s）", 0)
                        emptyView.show("暂无收藏～", R.drawable.empty_box)
                    }
                }

                override fun onFailure(e: ApiException) {
                    // The retry handler resets the count to 0, restores the loading state and
                    // reruns the search with this call's keyword parameter.
                    showErrorEmptyView(emptyView, e.msg, 0, View.OnClickListener {
                        emptyView.show(true)
                        tvCount.text = String.format("解决方案（%s）", 0)
                        searchSLCatalog(keyword)
                    })
                }

                // With an invalid token the user is logged out instead of being shown an error.
                override fun onTokenInvalid() {
                    logout()
                }

            })
    }

    fun delCatalog(id: String) {
        Retrofits.api().delCatalog(id)
            .compose(bindToLifecycle())
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(object : TokenSubscriber<Any>(loadingDialog("删除中")) {
                override fun onSuccess(result: ResultBean<Any>?) {
                    ToastUtils.showShort(result?.msg)
                    // Rerunning the last search reloads the list so the deleted catalog
                    // disappears.
                    searchSLCatalog(keyword)
                }

                // On failure the list is left unchanged and only the server message is shown.
                override fun onFailure(e: ApiException) {
                    ToastUtils.showShort(e.msg)
                }

                override fun onTokenInvalid() {
                    logout()
                }

            })
    }
}
