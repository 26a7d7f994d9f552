/*
 * Searches an offline-materials folder for files whose parent folder name contains a keyword, and
 * lists them in a RecyclerView with an edit mode for deleting several files at once. Keywords
 * arrive as OfflineSearchEvent posts on RxBus. initRxBus either clears the list or calls search,
 * which walks the folder on an IO thread and replaces productList on the main thread. productList
 * is the one backing list shared by the adapter, the select-all toggle, getSelItem and del. After
 * deleting, del reruns search with the stored keyword and posts DelFileEvent.
 */
package com.norlalia.palmfactory.module.offline.fragments

import android.graphics.Bitmap
import android.media.MediaMetadataRetriever
import android.os.Bundle
import android.support.v7.widget.LinearLayoutManager
import android.view.View
import android.widget.ImageView

import com.blankj.utilcode.util.TimeUtils
import com.blankj.utilcode.util.ToastUtils
import com.bumptech.glide.Glide
import com.norlalia.palmfactory.R
import com.norlalia.palmfactory.module.base.adapters.quickadapter.swipe.SwipeAdapterHelper
import com.norlalia.palmfactory.module.base.adapters.quickadapter.swipe.SwipeBaseQuickAdapter
import com.norlalia.palmfactory.module.base.adapters.quickadapter.swipe.SwipeQuickAdapter
import com.norlalia.palmfactory.module.base.fragments.BaseFragment
import com.norlalia.palmfactory.module.offline.bean.FileBean
import com.norlalia.palmfactory.rxbus.RxBus
import com.norlalia.palmfactory.rxbus.event.DelFileEvent
import com.norlalia.palmfactory.rxbus.event.OfflineSearchEvent
import com.norlalia.palmfactory.utils.BrowseTools
import com.norlalia.palmfactory.utils.FileTools
import com.norlalia.palmfactory.widget.recylerview.decoration.MarginSpaceItemDecoration

import io.reactivex.BackpressureStrategy
import io.reactivex.Flowable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

import java.io.File
import java.text.SimpleDateFormat
import java.util.Locale

import kotlinx.android.synthetic.main.fragment_offline_product.*

class OfflineInfoSearchFragment : BaseFragment() {
    override fun layoutId(): Int {
        return R.layout.fragment_offline_product
    }

    override fun lazyLoad() {

    }

    override fun initView(contentView: View) {
        // Edit mode cannot be switched on while the list is empty, so the toggle is reset.
        // Otherwise the notify rebinds every row, and convert shows or hides each row's checkbox
        // from tbEdit.isChecked.
        tbEdit.setOnCheckedChangeListener { compoundButton, b ->
            //点击编辑
            if (productList.isEmpty()) {
                ToastUtils.showShort("列表为空")
                tbEdit.isChecked = false
                return@setOnCheckedChangeListener
            }
            llOption.visibility = if (b) View.VISIBLE else View.GONE
            productAdapter.notifyDataSetChanged()
        }

        // Writes isSel on every bean and then rebinds, because rows read their checkbox state from
        // isSel in convert.
        tbAllSel.setOnCheckedChangeListener { compoundButton, isSel ->
            productList.forEach {
                it.isSel = isSel
            }
            productAdapter.notifyDataSetChanged()
        }

        tvDel.setOnClickListener {
            //删除
            val selItem = getSelItem()
            if (selItem.isEmpty()) {
                ToastUtils.showShort("请选择要删除的对象")
            } else {
                showSimpleDialog("是否删除所选项？", object : BaseFragment.OnDialogPositive {
                    override fun onPositive() {
                        del(selItem)
                    }
                })
            }
        }
    }

    private var productList: ArrayList<FileBean> = ArrayList()
    override fun initData(savedInstanceState: Bundle?) {
        initRxBus()
        productAdapter = object : SwipeQuickAdapter<FileBean>(context, R.layout.item_offline_product, productList) {
            // The image view is tagged with the item's path first, so getVideoImg can tell whether
            // a recycled row still shows the same item when its thumbnail arrives.
            override fun convert(helper: SwipeAdapterHelper?, item: FileBean?) {
                //处理Item数据相关
                helper!!.getImageView(R.id.imgImage).setTag(R.id.imgImage, item!!.path)
                if (FileTools.isImgType(item!!.name)) {
                    Glide.with(context).load(item.path).centerCrop().into(helper!!.getImageView(R.id.imgImage))
                } else if (FileTools.isVideoType(item!!.name)) {
                    getVideoImg(item, helper!!)
                } else {
                    helper!!.getImageView(R.id.imgImage).scaleType = ImageView.ScaleType.FIT_CENTER
                    // The document icon is chosen by substring, and the first match wins. For
                    // example, "a.pdf.doc" gets the pdf icon. A name with no match falls to the
                    // white-background branch.
                    if (item.name.contains(".pdf")) {
                        helper!!.getImageView(R.id.imgImage).setImageResource(R.drawable.pdf)
                    } else if (item.name.contains(".doc")) {
                        helper!!.getImageView(R.id.imgImage).setImageResource(R.drawable.word)
                    } else if (item.name.contains(".ppt")) {
                        helper!!.getImageView(R.id.imgImage).setImageResource(R.drawable.ppt)
                    } else if (item.name.contains(".xls")) {
                        helper!!.getImageView(R.id.imgImage).setImageResource(R.drawable.exale)
                    } else {
                        helper!!.getImageView(R.id.imgImage).setImageDrawable(null)
                        helper!!.getImageView(R.id.imgImage).setBackgroundColor(resources.getColor(R.color.color_FFFFFF))
                    }
                }

                helper!!.getTextView(R.id.tvTitle).text = item.name
                helper!!.getTextView(R.id.tvTime).text = TimeUtils.millis2String(item.time, SimpleDateFormat("yyyy-MM-dd", Locale.getDefault()))

                // The old listener is detached before isChecked is set. Otherwise, on a recycled
                // row, the listener bound to the previous item would write this item's state into
                // that other bean.
                helper!!.getCheckBox(R.id.cbSel).setOnCheckedChangeListener(null)
                helper!!.getCheckBox(R.id.cbSel).isChecked = item!!.isSel
                if (tbEdit.isChecked)
                    helper!!.getCheckBox(R.id.cbSel).visibility = View.VISIBLE
                else
                    helper!!.getCheckBox(R.id.cbSel).visibility = View.GONE
                // The new listener writes straight into this row's bean, which is what getSelItem
                // and del later read.
                helper!!.getCheckBox(R.id.cbSel).setOnCheckedChangeListener { compoundButton, b ->
                    item!!.isSel = b
                }
            }
        }
        productAdapter.onItemClickListener = object : SwipeBaseQuickAdapter.OnItemClickListener {
            override fun onItemClick(p0: View?, position: Int) {
                // Clicks that arrive while the fragment is detached from its activity are ignored.
                if (activity == null)
                    return
                activity?.run {
                    BrowseTools.openFile(this, productList[position].path, productList[position].name)
                }
            }
        }
        rvContent.isNestedScrollingEnabled = false
        rvContent.layoutManager = LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false)
        rvContent.addItemDecoration(MarginSpaceItemDecoration(1))
        rvContent.adapter = productAdapter
        // Pull-to-refresh and load-more are disabled. The list changes only through RxBus searches
        // and deletions.
        refreshLayout.setEnableRefresh(false)
        refreshLayout.setEnableLoadMore(false)
        emptyView.show("暂无离线资料～", R.drawable.empty_product)
        // The initial state shows the empty view and a count of zero until the first search event
        // arrives.
        tvCount.text = String.format("%s个文件", 0)
    }

    // Holds the last non-empty search term, so that the error-retry action and del can repeat the
    // same search.
    var keyword = ""

    // Reads the frame nearest time zero (closest sync frame) on an IO thread. The retriever is
    // released in finally even if setDataSource throws.
    private fun getVideoImg(item: FileBean, helper: SwipeAdapterHelper) {
        Flowable.create<Bitmap>({
            val mmr = MediaMetadataRetriever()
            try {
                mmr.setDataSource(item.path)
                it.onNext(mmr.getFrameAtTime(0, MediaMetadataRetriever.OPTION_CLOSEST_SYNC))
            } finally {
                mmr.release()
            }
            it.onComplete()
        }, BackpressureStrategy.BUFFER).compose<Bitmap>(bindToLifecycle<Bitmap>())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({
                    // The bitmap is applied only if the view's tag still equals this item's path.
                    // A view that has been rebound to another item in the meantime keeps its own
                    // image.
                    if (helper!!.getImageView(R.id.imgImage).getTag(R.id.imgImage) == item.path) {
                        helper!!.getImageView(R.id.imgImage).scaleType = ImageView.ScaleType.CENTER_CROP
                        helper!!.getImageView(R.id.imgImage).setImageBitmap(it)
                    }
                }, {

                })
    }

    private fun initRxBus() {
        RxBus.get().toObservable(OfflineSearchEvent::class.java).compose<OfflineSearchEvent>(bindToLifecycle<OfflineSearchEvent>())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe {
                    // Only events with index 1 are handled here; other index values are ignored.
                    if (it.index == 1) {
                        // A null or empty value clears the keyword, the list and the count instead
                        // of searching, so an empty query never lists every file.
                        if (it.value.isNullOrEmpty()) {
                            keyword = ""
                            productList.clear()
                            productAdapter.notifyDataSetChanged()
                            tvCount.text = String.format("%s个文件", 0)
                            emptyView.show("暂无离线资料～", R.drawable.empty_product)
                        } else {
                            keyword = it.value!!
                            search(it.value!!)
                        }
                    }
                }
    }

    // Shows the loading state, scans the folder in the background and replaces productList
    // wholesale with the result.
    fun search(value: String) {
        emptyView.show(true)
        Flowable.create<List<FileBean>>({
            try {
                val file = File(FileTools.getInfoCentrePath())
                // A missing folder, a path that is not a directory, or a zero length yields an
                // empty list rather than an error.
                if (file.exists() && file.isDirectory && file.length() > 0) {
                    it.onNext(getFiles(file, value))
                } else {
                    it.onNext(ArrayList<FileBean>())
                }
                it.onComplete()
            } catch (e: Exception) {
                it.onError(e)
            }
        }, BackpressureStrategy.BUFFER).compose<List<FileBean>>(bindToLifecycle<List<FileBean>>())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({
                    refreshLayout.finishRefresh()
                    if (it.isNotEmpty()) {
                        emptyView.hide()
                        tvCount.text = String.format("%s个文件", it.size)
                        productList.clear()
                        productList.addAll(it)
                        productAdapter.notifyDataSetChanged()
                    } else {
                        // An empty result also switches edit mode off.
                        tbEdit.isChecked = false
                        productList.clear()
                        productAdapter.notifyDataSetChanged()
                        tvCount.text = String.format("%s个文件", 0)
                        emptyView.show("暂无离线资料～", R.drawable.empty_product)
                    }
                }, {
                    refreshLayout.finishRefresh()
                    tvCount.text = String.format("%s个文件", 0)
                    // The retry action searches again with the stored keyword, not with the value
                    // passed to this call.
                    this@OfflineInfoSearchFragment.showErrorEmptyView(emptyView, "数据错误", 0, View.OnClickListener {
                        emptyView.show(true)
                        search(keyword)
                    })
                })
    }

    // Recurses into every subdirectory. A file matches when its parent folder's name contains the
    // keyword, and the bean's name is that folder name. For example, with keyword "pump", the file
    // .../pump-a/manual.pdf becomes FileBean("pump-a", ...), so convert picks its icon from
    // "pump-a". A null result from listFiles throws inside search and is reported through onError.
    private fun getFiles(files: File, value: String): List<FileBean> {
        var data: ArrayList<FileBean> = ArrayList()
        files.listFiles().forEach {
            if (it.isDirectory) {
                data!!.addAll(getFiles(it, value))
            } else {
                if (it.parentFile.name.contains(value))
                    data!!.add(FileBean(it.parentFile.name, it.lastModified(), it.path))
            }
        }
        return data
    }

    fun del(list: List<FileBean>) {
        val dialog = loadingDialog("删除中")
        Flowable.create<Any>({
            try {
                list.forEach {
                    // isSel is checked again here, so only beans still marked selected when the
                    // task runs are deleted. Directories are skipped.
                    if (it.isSel) {
                        val file = File(it.path)
                        if (file.isFile)
                            file.delete()
                    }
                }
                it.onNext(Any())
                it.onComplete()
            } catch (e: Exception) {
                it.onError(e)
            }
        }, BackpressureStrategy.BUFFER).compose<Any>(bindToLifecycle<Any>())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({
                    dialog.dismiss()
                    ToastUtils.showShort("删除成功")
                    // After a deletion the list is rebuilt by searching again rather than by
                    // removing rows. DelFileEvent(1) is then posted for other RxBus subscribers.
                    search(keyword)
                    RxBus.get().post(DelFileEvent(1))
                }, {
                    dialog.dismiss()
                    ToastUtils.showShort("删除失败")
                })
    }

    // Assigned in initData. The listeners set up in initView and every later call rely on it being
    // set by then.
    private lateinit var productAdapter: SwipeQuickAdapter<FileBean>

    // Returns a new list that holds references to the same beans, so changes to their isSel are
    // seen by del.
    fun getSelItem(): ArrayList<FileBean> {
        val selList: ArrayList<FileBean> = arrayListOf()
        productList.forEach {
            if (it.isSel) {
                selList.add(it)
            }
        }
        return selList
    }
}
