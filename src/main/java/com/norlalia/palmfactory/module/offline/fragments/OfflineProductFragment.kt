/*
 * Lists the products saved in the local database, lets the user enter an edit mode to select rows,
 * and deletes the selected rows together with their product files. initData builds the adapter,
 * wires the list and the refresh layout, subscribes to DelFileEvent and then calls getData.
 * getData reads the table on the io scheduler and refills productList on the main thread. The
 * adapter reads the edit toggle each time it binds a row, so a toggle or selection change only
 * needs notifyDataSetChanged. del removes records and files in the background, then refreshes and
 * posts DelFileEvent(0), which this fragment's own subscription also answers with autoRefresh.
 */
package com.norlalia.palmfactory.module.offline.fragments

import android.os.Bundle
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.ToggleButton

import com.alibaba.android.arouter.launcher.ARouter
import com.blankj.utilcode.util.ToastUtils
import com.bumptech.glide.Glide
import com.norlalia.palmfactory.R
import com.norlalia.palmfactory.data.Stores
import com.norlalia.palmfactory.module.base.adapters.quickadapter.swipe.SwipeAdapterHelper
import com.norlalia.palmfactory.module.base.adapters.quickadapter.swipe.SwipeQuickAdapter
import com.norlalia.palmfactory.module.base.fragments.BaseFragment
import com.norlalia.palmfactory.module.product.bean.ProductBean
import com.norlalia.palmfactory.rxbus.RxBus
import com.norlalia.palmfactory.rxbus.event.DelFileEvent
import com.norlalia.palmfactory.utils.FileTools
import com.norlalia.palmfactory.widget.recylerview.decoration.MarginSpaceItemDecoration
import com.litesuits.orm.db.assit.WhereBuilder
import com.qmuiteam.qmui.widget.XEmptyView
import com.scwang.smartrefresh.layout.SmartRefreshLayout

import io.reactivex.BackpressureStrategy
import io.reactivex.Flowable
import io.reactivex.FlowableOnSubscribe
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

import java.io.File

/**
 * 描述：离线产品
 */
class OfflineProductFragment : BaseFragment() {

    /**
     * The adapter is built over this same instance, so the shown code refills it with clear and
     * addAll and never reassigns it; each item's isSel flag is the selection state.
     */
    private var productList = arrayListOf<ProductBean>()
    /**
     * Assigned in initData; the listeners set in initView call it, so it must be assigned before
     * any of them fires.
     */
    private lateinit var productAdapter: SwipeQuickAdapter<ProductBean>

    override fun layoutId(): Int = R.layout.fragment_offline_product

    /**
     * Left empty because initData already calls getData.
     */
    override fun lazyLoad() {}

    override fun initView(contentView: View) {
        // With an empty list, edit mode is refused by unchecking the toggle; that uncheck calls
        // this listener again with editor false, and it returns early again while the list is
        // still empty.
        requireView().findViewById<ToggleButton>(R.id.tbEdit).setOnCheckedChangeListener { _, editor ->
            if (productList.isEmpty()){
                ToastUtils.showShort("列表为空")
                requireView().findViewById<ToggleButton>(R.id.tbEdit).isChecked = false
                return@setOnCheckedChangeListener
            }
            // Rebinding after the option bar changes makes every row's checkbox follow the toggle,
            // because convert reads the toggle state.
            requireView().findViewById<LinearLayout>(R.id.llOption).visibility = if (editor) View.VISIBLE else View.GONE
            productAdapter.notifyDataSetChanged()
        }
        requireView().findViewById<ToggleButton>(R.id.tbAllSel).setOnCheckedChangeListener { _, isAllSel ->
            productList.forEach { it.isSel = isAllSel }
            productAdapter.notifyDataSetChanged()
        }
        requireView().findViewById<TextView>(R.id.tvDel).setOnClickListener {
            // Collects the selection before the dialog opens; del checks isSel again per item, so
            // a row unselected in the meantime is skipped.
            val list = getSelItem()
            if (list.isEmpty()){
                ToastUtils.showShort("请选择要删除的对象")
                return@setOnClickListener
            }
            showSimpleDialog("是否删除所选项？", object : BaseFragment.OnDialogPositive {
                override fun onPositive() {
                    del(list)
                }
            })
        }
        // The count shows 0 until getData delivers a result.
        requireView().findViewById<TextView>(R.id.tvCount).text = String.format("离线产品 (%s)", 0)
    }

    override fun initData(savedInstanceState: Bundle?) {
        initRxBus()
        // convert runs for every row that is bound, and it is the only place where row state is
        // copied into the views.
        productAdapter = object : SwipeQuickAdapter<ProductBean>(context, R.layout.item_offline_product, productList) {
            override fun convert(helper: SwipeAdapterHelper, item: ProductBean) {
                Glide.with(context!!).load(item.productlogo).centerCrop().into(helper.getImageView(R.id.imgImage))
                // The title and time view IDs come from a different R class than the image and
                // checkbox IDs.
                helper.getTextView(com.emfg.dddsales.R.id.tvTitle).text = item.productname
                helper.getTextView(com.emfg.dddsales.R.id.tvTime).text = item.saveTime
                helper.getCheckBox(R.id.cbSel).isChecked = item.isSel
                // Hides the checkbox outside edit mode, so the selection can only be seen and
                // changed while editing.
                if (requireView().findViewById<ToggleButton>(R.id.tbEdit).isChecked) {
                    helper.getCheckBox(R.id.cbSel).visibility = View.VISIBLE
                } else {
                    helper.getCheckBox(R.id.cbSel).visibility = View.GONE
                }
            }
        }
        // In edit mode a tap flips that row's selection; otherwise it opens the product detail
        // route with the row's pid passed as "id".
        productAdapter.setOnItemClickListener { _, position ->
            if (requireView().findViewById<ToggleButton>(R.id.tbEdit).isChecked) {
                productList[position].isSel = !productList[position].isSel
                productAdapter.notifyDataSetChanged()
            } else {
                ARouter.getInstance().build("/product/products/detail")
                        .withString("id", productList[position].pid)
                        .navigation()
            }
        }

        // Nested scrolling is turned off so the list scrolls together with its parent.
        requireView().findViewById<RecyclerView>(R.id.rvContent).isNestedScrollingEnabled = false
        requireView().findViewById<RecyclerView>(R.id.rvContent).layoutManager = LinearLayoutManager(context, RecyclerView.VERTICAL, false)
        requireView().findViewById<RecyclerView>(R.id.rvContent).addItemDecoration(MarginSpaceItemDecoration(1))
        requireView().findViewById<RecyclerView>(R.id.rvContent).adapter = productAdapter
        requireView().findViewById<SmartRefreshLayout>(R.id.refreshLayout).setOnRefreshListener {
            getData()
        }
        // Load more is turned off because getData reads the whole table in one query.
        requireView().findViewById<SmartRefreshLayout>(R.id.refreshLayout).setEnableLoadMore(false)
        // Shows the loading state until the first query result arrives.
        requireView().findViewById<XEmptyView>(R.id.emptyView).show(true)
        getData()
    }

    /**
     * 获取离线产品列表
     */
    fun getData() {
        // Wraps the database query so it runs off the main thread; any exception from the query
        // reaches the error handler through onError, and bindToLifecycle links the stream to the
        // fragment's lifecycle.
        Flowable.create(FlowableOnSubscribe<List<ProductBean>> {
            try {
                it.onNext(Stores.db.query(ProductBean::class.java))
                it.onComplete()
            } catch (e: Exception) {
                it.onError(e)
            }
        }, BackpressureStrategy.BUFFER).compose(bindToLifecycle<List<ProductBean>>())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({ list ->
                    this@OfflineProductFragment.requireView().findViewById<SmartRefreshLayout>(R.id.refreshLayout).finishRefresh()
                    // For example, if 3 rows come back, the empty view is hidden, the header reads
                    // "离线产品 (3)" and the list content is replaced.
                    if (list.isNotEmpty()) {
                        this@OfflineProductFragment.requireView().findViewById<XEmptyView>(R.id.emptyView).hide()
                        this@OfflineProductFragment.requireView().findViewById<TextView>(R.id.tvCount).text = String.format("离线产品 (%s)", list.size)
                        productList.clear()
                        productList.addAll(list)
                        productAdapter.notifyDataSetChanged()
                    } else {
                        // With no rows, edit mode is left and the list is cleared, so no old rows
                        // remain visible behind the empty view.
                        this@OfflineProductFragment.requireView().findViewById<ToggleButton>(R.id.tbEdit).isChecked = false
                        productList.clear()
                        productAdapter.notifyDataSetChanged()
                        this@OfflineProductFragment.requireView().findViewById<TextView>(R.id.tvCount).text = String.format("离线产品 (%s)", 0)
                        this@OfflineProductFragment.requireView().findViewById<XEmptyView>(R.id.emptyView).show("暂无我的下载～", R.drawable.empty_product)
                    }
                }, {
                    this@OfflineProductFragment.requireView().findViewById<SmartRefreshLayout>(R.id.refreshLayout).finishRefresh()
                    this@OfflineProductFragment.requireView().findViewById<TextView>(R.id.tvCount).text = String.format("离线产品 (%s)", 0)
                    // The retry action brings back the loading state and runs the query again.
                    this@OfflineProductFragment.showErrorEmptyView(this@OfflineProductFragment.requireView().findViewById<XEmptyView>(R.id.emptyView), "数据错误", 0, View.OnClickListener {
                       this@OfflineProductFragment.requireView().findViewById<XEmptyView>(R.id.emptyView).show(true)
                       getData()
                    })
                })

    }

    /**
     * 删除离线资料
     */
    fun del(list: ArrayList<ProductBean>) {
        // The dialog is dismissed in both the success handler and the error handler.
        val dialog = loadingDialog("删除中")
        Flowable.create(FlowableOnSubscribe<Any> {
            try {
                // For each selected item, the database row matching its pid is deleted, then the
                // folder derived from its productname. If one step throws, the deletions already
                // done stay and the error handler runs.
                list.forEach { portfolioBean ->
                    if (portfolioBean.isSel) {
                        Stores.db.delete(WhereBuilder.create(ProductBean::class.java).equals("pid", portfolioBean.pid))
                        val productPath = FileTools.getProductPath(portfolioBean.productname)
                        FileTools.delFile(File(productPath))
                    }
                }
                // Emits one placeholder value so the success handler runs exactly once.
                it.onNext(Any())
                it.onComplete()
            } catch (e: Exception) {
                it.onError(e)
            }
        }, BackpressureStrategy.BUFFER).compose(bindToLifecycle<Any>())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({
                    dialog.dismiss()
                    ToastUtils.showShort("删除成功")
                    // The refresh reloads the list from the database. The posted event with index
                    // 0 also reaches initRxBus, which starts another autoRefresh.
                    this@OfflineProductFragment.requireView().findViewById<SmartRefreshLayout>(R.id.refreshLayout).autoRefresh()
                    RxBus.get().post(DelFileEvent(0))
                }, {
                    dialog.dismiss()
                    ToastUtils.showShort("删除失败")
                })
    }

    /**
     * 获取选中项
     */
    fun getSelItem(): ArrayList<ProductBean> {
        // Builds a new list, so later changes to productList do not change what the caller
        // received.
        val list = arrayListOf<ProductBean>()
        productList.forEach { productBean ->
            if (productBean.isSel) {
                list.add(productBean)
            }
        }
        return list
    }

    private fun initRxBus() {
        // Only events with index 0 trigger a refresh; other index values are ignored.
        RxBus.get().toObservable(DelFileEvent::class.java).compose(bindToLifecycle<DelFileEvent>())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe { event ->
                    if (event.index == 0) {
                        this@OfflineProductFragment.requireView().findViewById<SmartRefreshLayout>(R.id.refreshLayout).autoRefresh()
                    }
                }
    }
}
