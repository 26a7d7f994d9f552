/*
 * Lists locally stored products whose names match a term that arrives over RxBus, and lets the
 * user select and delete them. An OfflineSearchEvent with index 0 sets keyword and calls search,
 * which queries the database on the io scheduler and, on the main thread, replaces the contents of
 * productList and refreshes the adapter. The edit toggle, select-all and row taps only flip isSel
 * flags on that shared list and redraw. Delete confirms with a dialog, removes the selected rows
 * and their files in the background, then re-runs search with the saved keyword and posts a
 * DelFileEvent.
 */
package com.norlalia.palmfactory.module.offline.fragments

import android.os.Bundle
import android.support.v7.widget.LinearLayoutManager
import android.view.View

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
import com.norlalia.palmfactory.rxbus.event.OfflineSearchEvent
import com.norlalia.palmfactory.utils.FileTools
import com.norlalia.palmfactory.widget.recylerview.decoration.MarginSpaceItemDecoration
import com.litesuits.orm.db.assit.QueryBuilder
import com.litesuits.orm.db.assit.WhereBuilder

import io.reactivex.BackpressureStrategy
import io.reactivex.Flowable
import io.reactivex.FlowableEmitter
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.functions.Consumer
import io.reactivex.schedulers.Schedulers
import java.io.File

import kotlinx.android.synthetic.main.fragment_offline_product.*

class OfflineProductSearchFragment : BaseFragment() {
    // The adapter is built over this same list instance, so every update clears or fills it in
    // place and then calls notifyDataSetChanged rather than assigning a new list.
    private var productList: ArrayList<ProductBean> = ArrayList()
    // Assigned in initData; the listeners set up in initView use it only when they fire.
    private lateinit var productAdapter: SwipeQuickAdapter<ProductBean>
    override fun layoutId(): Int {
        return R.layout.fragment_offline_product
    }

    override fun initView(contentView: View) {
        // Checkbox visibility in convert is read from tbEdit at bind time, so switching mode needs
        // a full redraw.
        tbEdit.setOnCheckedChangeListener { _, isChecked ->
            if (productList.isEmpty()) {
                ToastUtils.showShort("列表为空")
                tbEdit.isChecked = false
            } else {
                llOption.visibility = if (isChecked) View.VISIBLE else View.GONE
                productAdapter.notifyDataSetChanged()
            }
        }
        // Sets the same flag on every loaded item, so unchecking clears all selections at once.
        tbAllSel.setOnCheckedChangeListener { _, isChecked ->
            productList.forEach { t ->
                t.isSel = isChecked
            }
            productAdapter.notifyDataSetChanged()
        }
        tvDel.setOnClickListener {
            // A snapshot of the selected items is taken before the dialog opens.
            val list = getSelItem()
            if (list.isNotEmpty()) {
                showSimpleDialog("是否删除所选项？", object : BaseFragment.OnDialogPositive {
                    override fun onPositive() {
                        del(list)
                    }
                })
            } else
                ToastUtils.showShort("请选择要删除的对象")

        }
        tvCount.text = String.format("离线产品 (%s)", 0)
    }

    override fun initData(savedInstanceState: Bundle?) {

        initRxBus()
        // Each bind loads the logo and shows or hides the selection checkbox according to the
        // current edit mode.
        productAdapter = object : SwipeQuickAdapter<ProductBean>(context,
            R.layout.item_offline_product, productList) {
            override fun convert(helper: SwipeAdapterHelper, item: ProductBean) {

                Glide.with(context).load(item.productlogo)
                    .centerCrop()
                    .into(helper.getImageView(R.id.imgImage))

                helper.getTextView(com.emfg.dddsales.R.id.tvTitle).text = item.productname
                helper.getTextView(com.emfg.dddsales.R.id.tvTime).text = item.saveTime
                helper.getCheckBox(R.id.cbSel).isChecked = item.isSel

                if (tbEdit.isChecked) {
                    helper.getCheckBox(R.id.cbSel).visibility = View.VISIBLE
                } else {
                    helper.getCheckBox(R.id.cbSel).visibility = View.GONE
                }
            }
        }

        // In edit mode a tap toggles that row's selection; otherwise it opens the product detail
        // screen, passing the product's pid as "id".
        productAdapter.setOnItemClickListener { _, position ->
            if (tbEdit.isChecked) {
                productList[position].isSel = !productList[position].isSel
                productAdapter.notifyDataSetChanged()
            } else {
                ARouter.getInstance().build("/product/products/detail")
                    .withString("id", productList[position].pid)
                    .navigation()
            }
        }

        // Nested scrolling is disabled and the refresh layout is locked, so the list is filled
        // only by search.
        rvContent.isNestedScrollingEnabled = false
        rvContent.layoutManager = LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false)
        rvContent.addItemDecoration(MarginSpaceItemDecoration(1))
        rvContent.adapter = productAdapter

        refreshLayout.setEnableRefresh(false)
        refreshLayout.setEnableLoadMore(false)

        emptyView.show("暂无我的下载～", R.drawable.empty_product)


    }
    // Last non-empty search term; the error retry and the post-delete refresh both re-run search
    // with it.
    private  var keyword:String = ""
    private fun initRxBus() {
        RxBus.get().toObservable(OfflineSearchEvent::class.java)
            .compose(bindToLifecycle<OfflineSearchEvent>())
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe {
                // Events with any other index are ignored. A null or empty value clears the list
                // and count without querying the database.
                if (it.index == 0) {
                    if (it.value.isNullOrEmpty()) {
                        keyword = ""
                        productList.clear()
                        productAdapter.notifyDataSetChanged()
                        tvCount.text = String.format("离线产品 (%s)", 0)
                        emptyView.show("暂无我的下载～", R.drawable.empty_product)
                    } else {
                        keyword = it.value
                        search(it.value)
                    }
                }
            }
    }

    // Runs the query off the main thread and applies the result on it; the subscription is tied to
    // the fragment lifecycle, so a result arriving after teardown is dropped.
    fun search(value: String) {

        Flowable.create({ t: FlowableEmitter<List<ProductBean>> ->
            try {
                t.onNext(
                    Stores.db.query(
                        QueryBuilder(ProductBean::class.java)
                            .where("productname LIKE ?", "%$value%")
                    )
                )
                t.onComplete()
            } catch (e: Exception) {
                // A query exception is routed to the error consumer below instead of being thrown
                // on the io thread.
                t.onError(e)
            }

        }, BackpressureStrategy.BUFFER)
            .compose(bindToLifecycle<List<ProductBean>>())
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(Consumer<List<ProductBean>> {
                refreshLayout.finishRefresh()
                if (it.isNotEmpty()) {
                    emptyView.hide()
                    tvCount.text = String.format("离线产品 (%s)", it.size)
                    productList.clear()
                    productList.addAll(it)
                    productAdapter.notifyDataSetChanged()
                } else {
                    // An empty result also turns edit mode off, so the toolbar does not stay open
                    // over an empty list.
                    tbEdit.isChecked = false
                    productList.clear()
                    productAdapter.notifyDataSetChanged()
                    tvCount.text = String.format("离线产品 (%s)", 0)
                    emptyView.show("暂无我的下载～", R.drawable.empty_product)
                }
            }, Consumer<Throwable> {
                refreshLayout.finishRefresh()
                tvCount.text = String.format("离线产品 (%s)", 0)
                // The error view's retry re-runs the search with the stored keyword, not the value
                // passed to this call.
                showErrorEmptyView(emptyView, "数据错误", 0, View.OnClickListener {
                    emptyView.show(true)
                    search(keyword)
                })
            })
    }


    fun del(list: ArrayList<ProductBean>) {
        val loadingDialog = loadingDialog("删除中")
        // Emits one placeholder value once the loop finishes, so the success consumer runs only
        // after every selected item has been processed.
        Flowable.create({ t: FlowableEmitter<Any> ->
            try {
                list.forEach {
                    // Only items still marked selected are removed. Deletion matches on pid, so
                    // every stored row with that pid goes, and the product's files go with it.
                    if (it.isSel) {
                        Stores.db.delete(
                            WhereBuilder.create(ProductBean::class.java)
                                .equals("pid", it.pid)
                        )
                        FileTools.delFile(File(FileTools.getProductPath(it.productname)))
                    }
                }
                t.onNext(Any())
                t.onComplete()
            } catch (e: Exception) {
                // If one deletion throws, items deleted before it stay deleted; only the failure
                // toast appears and the list is not re-queried.
                t.onError(e)
            }

        }, BackpressureStrategy.BUFFER)
            .compose(bindToLifecycle<Any>())
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(Consumer<Any> {
                loadingDialog.dismiss()
                ToastUtils.showShort("删除成功")
                // Re-querying reloads the list from the database, so deleted rows disappear and
                // the count updates.
                search(keyword)
                RxBus.get().post(DelFileEvent(0))
            }, Consumer<Throwable> {
                loadingDialog.dismiss()
                ToastUtils.showShort("删除失败")
            })
    }

    override fun lazyLoad() {

    }


    // Returns a new list of the items flagged isSel, in display order; it is empty when nothing is
    // selected.
    fun getSelItem(): ArrayList<ProductBean> {
        val list: ArrayList<ProductBean> = ArrayList()
        productList.forEach {
            if (it.isSel) {
                list.add(it)
            }
        }
        return list
    }
}
