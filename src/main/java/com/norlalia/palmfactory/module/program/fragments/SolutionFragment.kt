/*
 * Shows the user's solution catalogs (folders) from the server in a list of swipeable rows, and
 * lets the user create, share, delete and open them. initData builds the adapter over the shared
 * solutionCatalogList and then calls getData, which refills that list and notifies the adapter.
 * This order matters because the adapter is lateinit and getData's callbacks use it.
 * Pull-to-refresh and the error retry both lead back to getData. After addCatalog or delCatalog
 * succeeds, autoRefresh fires the refresh listener, so the list reloads through that same path.
 */
package com.norlalia.palmfactory.module.program.fragments

import android.content.Intent
import android.os.Bundle
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.text.Editable
import android.text.InputType
import android.view.View
import android.widget.FrameLayout
import android.widget.TextView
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
import com.norlalia.palmfactory.module.program.bean.SolutionCatalogBean.CatalogListBean
import com.norlalia.palmfactory.rxbus.RxBus
import com.norlalia.palmfactory.rxbus.event.AddCatalogEvent
import com.norlalia.palmfactory.utils.ShareHelper
import com.norlalia.palmfactory.widget.recylerview.decoration.MarginSpaceItemDecoration
import com.qmuiteam.qmui.widget.XEmptyView
import com.qmuiteam.qmui.widget.dialog.QMUIDialog
import com.scwang.smartrefresh.layout.SmartRefreshLayout
import com.scwang.smartrefresh.layout.api.RefreshLayout
import com.scwang.smartrefresh.layout.listener.OnRefreshListener
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import java.io.Serializable

class SolutionFragment : BaseFragment() {

    /**
     * Assigned in initData; reading it earlier throws because the property is lateinit.
     */
    lateinit var solutionCatalogAdapter: SwipeQuickAdapter<SolutionCatalogBean.CatalogListBean>
    /**
     * The list the adapter is built over. getData changes it in place and does not assign a new
     * list, then notifies the adapter.
     */
    var solutionCatalogList: ArrayList<CatalogListBean> = ArrayList()


    /**
     * Does nothing; the first load starts from initData instead.
     */
    override fun lazyLoad() {
    }

    override fun layoutId(): Int {
        return R.layout.fragment_solution
    }

    override fun initView(contentView: View) {
        // Looks the add button up through the fragment's view, not the contentView argument. A tap
        // opens the name dialog, which leads to addCatalog.
        view!!.findViewById<TextView>(R.id.tvAdd).setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View?) {
                showEditTextDialog()
            }
        })
    }

    override fun initData(savedInstanceState: Bundle?) {
        // Binds each row to its title, its file count with update time, the swipe menu's share and
        // delete buttons, and a tap on the row body.
        solutionCatalogAdapter = object : SwipeQuickAdapter<CatalogListBean>(context, R.layout.item_solution, solutionCatalogList) {
            override fun convert(helper: SwipeAdapterHelper, item: CatalogListBean) {
                helper.getTextView(
                    com.emfg.dddsales.R.id.tvTitle
                ).text = item.name
                helper.getTextView(
                    com.emfg.dddsales.R.id.tvTime
                ).text = String.format("%s个文件      %s", item.catalogcount, item.updatetime)
                // The more button opens or closes the swipe menu, so a row can be opened without
                // swiping.
                helper.getFrameLayout(com.emfg.dddsales.R.id.imgMore).setOnClickListener {
                    if (helper.swipeRevealLayout.isOpened) {
                        helper.swipeRevealLayout.close(true)
                    } else {
                        helper.swipeRevealLayout.open(true)
                    }
                }
                (helper.swipeRevealLayout.findViewById<View>(R.id.flShare) as FrameLayout).setOnClickListener {
                    // The row is closed before sharing. The share runs only while the fragment has
                    // an activity, and that activity is cast to BaseActivity.
                    helper.swipeRevealLayout.close(true)
                    activity?.let {
                        ShareHelper.instance.start(
                            it as BaseActivity,
                            3,
                            item as Serializable,
                            false
                        )
                    }
                }
                (helper.swipeRevealLayout.findViewById<View>(R.id.flDelete) as FrameLayout).setOnClickListener {
                    helper.swipeRevealLayout.close(true)
                    // Deletion waits for confirmation; only the positive button calls delCatalog
                    // with this item's id.
                    showSimpleDialog("是否删除此文件夹？", object : BaseFragment.OnDialogPositive {
                        override fun onPositive() {
                            delCatalog(item.id)
                        }

                    })


                }
                // Opens CatalogDetailActivity with the catalog's id and name as the "id" and
                // "title" extras.
                helper.getConstraintLayout(R.id.cLayout).setOnClickListener {
                    startActivity(
                        Intent(activity, CatalogDetailActivity::class.java).putExtra("id", item.id)
                            .putExtra("title", item.name)
                    )
                }
            }
        }
        // Nested scrolling is turned off for this list.
        view!!.findViewById<RecyclerView>(R.id.rvContent).isNestedScrollingEnabled = false
        view!!.findViewById<RecyclerView>(R.id.rvContent).layoutManager =
            LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false)
        view!!.findViewById<RecyclerView>(R.id.rvContent)
            .addItemDecoration(MarginSpaceItemDecoration(1))
        view!!.findViewById<RecyclerView>(R.id.rvContent).adapter = solutionCatalogAdapter

        view!!.findViewById<SmartRefreshLayout>(R.id.refreshLayout)
            .setOnRefreshListener(object : OnRefreshListener {
                override fun onRefresh(it: RefreshLayout) {
                    // Each refresh, whether pulled or started by autoRefresh after an add or
                    // delete, closes any open swipe rows before reloading.
                    solutionCatalogAdapter.closeAll()
                    getData()
                }
            })
        // Load-more is off because getData fetches the whole catalog list in one request.
        view!!.findViewById<SmartRefreshLayout>(R.id.refreshLayout).setEnableLoadMore(false)
        // Puts the empty view into its show(true) state before the first request; onSuccess or
        // onFailure replaces it later.
        view!!.findViewById<XEmptyView>(R.id.emptyView).show(true)
        getData()
    }

    /**
     * Requests the catalog list on the io scheduler and handles the result on the main thread.
     * Unlike add and delete, it passes no loading dialog.
     */
    fun getData() {
        Retrofits.api().solutionCatalog
            .compose(bindToLifecycle())
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(object : TokenSubscriber<SolutionCatalogBean>() {
                override fun onSuccess(result: ResultBean<SolutionCatalogBean>?) {
                    // Refresh is finished before the result is checked, so the pull indicator
                    // stops for both empty and filled results.
                    view!!.findViewById<SmartRefreshLayout>(R.id.refreshLayout)
                        .finishRefresh()
                    // A null body or an empty catalog list shows the empty view. The old rows are
                    // cleared and the count label follows the emptied list.
                    if (result?.data == null || result!!.data.catalogList.isEmpty()) {
                        solutionCatalogList.clear()
                        solutionCatalogAdapter.notifyDataSetChanged()
                        view!!.findViewById<TextView>(R.id.tvCount).text =
                            String.format("解决方案（%s）", 0)
                        view!!.findViewById<XEmptyView>(R.id.emptyView)
                            .show("暂无收藏～", R.drawable.empty_box)
                    } else {
                        view!!.findViewById<XEmptyView>(R.id.emptyView).hide()
                        // The count label uses catalogNum.catalognum from the response, not the
                        // list size. If the server reports 5 while sending 3 items, the label
                        // reads 5.
                        view!!.findViewById<TextView>(R.id.tvCount).text =
                            String.format("解决方案（%s）", result!!.data.catalogNum.catalognum)
                        // The list is cleared and refilled in place, so the adapter still holds
                        // the same list object.
                        solutionCatalogList.clear()
                        solutionCatalogList.addAll(result?.data?.catalogList!!)
                        solutionCatalogAdapter.notifyDataSetChanged()
                    }


                }

                // On failure the old rows stay as they were. The error view shows the message and
                // a retry listener that puts the empty view back into its show(true) state and
                // calls getData again.
                override fun onFailure(e: ApiException) {
                    view!!.findViewById<SmartRefreshLayout>(R.id.refreshLayout)
                        .finishRefresh()
                    showErrorEmptyView(
                        view!!.findViewById<XEmptyView>(R.id.emptyView),
                        e.msg,
                        0,
                        View.OnClickListener {
                            view!!.findViewById<XEmptyView>(R.id.emptyView).show(true)
                            getData()
                        })
                }

                // An invalid token ends the session through logout and shows no error view.
                override fun onTokenInvalid() {
                    logout()
                }

            })

    }


    /**
     * Sends the new folder name while the subscriber holds a loading dialog.
     */
    private fun addCatalog(value: String) {
        Retrofits.api().addCatalog(value)
            .compose(bindToLifecycle())
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(object : TokenSubscriber<Any>(loadingDialog("新建中")) {
                override fun onSuccess(result: ResultBean<Any>?) {
                    ToastUtils.showShort(result?.msg)
                    // autoRefresh runs the refresh listener, which closes open rows and calls
                    // getData, so the new folder shows up through the normal load path.
                    // AddCatalogEvent is then posted for other RxBus subscribers.
                    view!!.findViewById<SmartRefreshLayout>(R.id.refreshLayout).autoRefresh()
                    RxBus.get().post(AddCatalogEvent())
                }

                override fun onFailure(e: ApiException) {
                    // Only a toast is shown; the list is left unchanged.
                    ToastUtils.showShort(e.msg)
                }

                override fun onTokenInvalid() {
                    logout()
                }

            })

    }

    /**
     * Public, and called from the delete confirmation in the row binding.
     */
    fun delCatalog(catalogId: String) {
        Retrofits.api().delCatalog(catalogId)
            .compose(bindToLifecycle())
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(object : TokenSubscriber<Any>(loadingDialog("删除中")) {
                override fun onSuccess(result: ResultBean<Any>?) {
                    ToastUtils.showShort(result?.msg)
                    // Reloads through autoRefresh like addCatalog, but posts no RxBus event.
                    view!!.findViewById<SmartRefreshLayout>(R.id.refreshLayout).autoRefresh()
                }

                override fun onFailure(e: ApiException) {
                    ToastUtils.showShort(e.msg)
                }

                override fun onTokenInvalid() {
                    logout()
                }

            })
    }

    /**
     * The create action reads builder.editText, which is why the builder is kept in a variable and
     * not only chained.
     */
    private fun showEditTextDialog() {
        var builder = QMUIDialog.EditTextDialogBuilder(context)
        builder.setTitle("新建文件夹").setPlaceholder("请输入文件夹名称")
            .setInputType(InputType.TYPE_CLASS_TEXT)
            .addAction("取消") { dialog, _ -> dialog.dismiss() }
            .addAction("新建") { dialog, _ ->
                val text: Editable? = builder.editText.text
                // Only a non-empty name is sent, and then the dialog closes. On empty input the
                // dialog stays open and a toast asks for a name.
                if (text != null && text.isNotEmpty() && text.toString().isNotEmpty()) {
                    addCatalog(text.toString())
                    dialog.dismiss()
                } else {
                    ToastUtils.showShort("文件夹名称不能为空")
                }
            }
            .create().show()
    }


}
