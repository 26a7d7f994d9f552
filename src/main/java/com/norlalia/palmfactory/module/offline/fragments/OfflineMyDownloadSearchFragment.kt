/*
 * Lists files under the directory returned by FileTools.getMyUploadPath whose parent folder name
 * matches a search keyword, and lets the user open, multi-select and delete them. A keyword
 * arrives as an OfflineSearchEvent on RxBus; search walks the directory on an IO thread and swaps
 * the result into productList, which the adapter renders. Selection state lives in each
 * FileBean.isSel: row checkboxes, the select-all toggle and del all read or write that flag. After
 * a delete, the current keyword is searched again and a DelFileEvent is posted so other
 * subscribers can react.
 */
package com.norlalia.palmfactory.module.offline.fragments

import android.graphics.Bitmap
import android.media.MediaMetadataRetriever
import android.os.Bundle
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.ToggleButton

import com.blankj.utilcode.util.TimeUtils
import com.blankj.utilcode.util.ToastUtils
import com.bumptech.glide.Glide
import com.norlalia.palmfactory.R
import com.norlalia.palmfactory.module.base.adapters.quickadapter.swipe.SwipeAdapterHelper
import com.norlalia.palmfactory.module.base.adapters.quickadapter.swipe.SwipeQuickAdapter
import com.norlalia.palmfactory.module.base.fragments.BaseFragment
import com.norlalia.palmfactory.module.offline.bean.FileBean
import com.norlalia.palmfactory.rxbus.RxBus
import com.norlalia.palmfactory.rxbus.event.DelFileEvent
import com.norlalia.palmfactory.rxbus.event.OfflineSearchEvent
import com.norlalia.palmfactory.utils.BrowseTools
import com.norlalia.palmfactory.utils.FileTools
import com.norlalia.palmfactory.widget.recylerview.decoration.MarginSpaceItemDecoration
import com.qmuiteam.qmui.widget.XEmptyView
import com.scwang.smartrefresh.layout.SmartRefreshLayout

import io.reactivex.BackpressureStrategy
import io.reactivex.Flowable
import io.reactivex.FlowableOnSubscribe
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.functions.Consumer
import io.reactivex.schedulers.Schedulers

import java.io.File
import java.text.SimpleDateFormat
import java.util.Locale

/**
 * Description: 我的下载搜索
 */
class OfflineMyDownloadSearchFragment : BaseFragment() {
    /**
     * Created in initData; the listeners set in initView call it only when the user toggles edit
     * or select-all.
     */
    private lateinit var productAdapter: SwipeQuickAdapter<FileBean>
    /**
     * Handed to the adapter at construction, so results are applied in place with clear and addAll
     * rather than by assigning a new list.
     */
    private var productList = ArrayList<FileBean>()
    /**
     * Last non-empty keyword received; the retry button and the post-delete refresh both search
     * with it again.
     */
    var keyword = ""
    override fun layoutId(): Int {
        return R.layout.fragment_offline_product
    }

    override fun lazyLoad() {

    }


    override fun initView(contentView: View) {
        // Edit mode cannot be entered on an empty list: the toggle is pushed back to unchecked.
        // Otherwise it shows the option bar and rebinds every row, because convert decides
        // checkbox visibility from this toggle.
        requireView().findViewById<ToggleButton>(R.id.tbEdit).setOnCheckedChangeListener { buttonView, isChecked ->
            if (productList.isEmpty()) {
                ToastUtils.showShort("列表为空")
                requireView().findViewById<ToggleButton>(R.id.tbEdit).isChecked = false
            } else {
                requireView().findViewById<LinearLayout>(R.id.llOption).visibility = if (isChecked) View.VISIBLE else View.GONE
                productAdapter.notifyDataSetChanged()
            }
        }
        // Writes isChecked into every bean and rebinds, so the row checkboxes pick the new state
        // up from isSel.
        requireView().findViewById<ToggleButton>(R.id.tbAllSel).setOnCheckedChangeListener { buttonView, isChecked ->
            for (item in productList) {
                item.isSel = isChecked
            }
            productAdapter.notifyDataSetChanged()
        }
        // The confirmation dialog captures this snapshot of selected beans; del rechecks isSel on
        // each before deleting.
        requireView().findViewById<TextView>(R.id.tvDel).setOnClickListener {
            val list = getSelItem()
            if (list.isNotEmpty()) {
                showSimpleDialog("是否删除所选项？", object : BaseFragment.OnDialogPositive {
                    override fun onPositive() {
                        del(list)
                    }

                })
            } else {
                ToastUtils.showShort("请选择要删除的对象")
            }
        }
        // The count label uses the same format string everywhere, filled with the current number
        // of results.
        requireView().findViewById<TextView>(R.id.tvCount).text = String.format("%s个文件", 0)
    }

    override fun initData(savedInstanceState: Bundle?) {
        initRxBus()
        // Each bind reads the row's FileBean afresh, so any change to isSel or the edit toggle
        // only shows after a notify call.
        productAdapter = object : SwipeQuickAdapter<FileBean>(context, R.layout.item_offline_product, productList) {
            override fun convert(helper: SwipeAdapterHelper, item: FileBean) {
                // Records which path this row is showing, so the asynchronous video thumbnail can
                // tell if the view was rebound to another item before the frame arrived.
                helper.getImageView(R.id.imgImage).setTag(R.id.imgImage, item.path)
                // Images and videos go to imgImage; other types get an icon on imgCollection
                // chosen by a substring of the name, checked in the order pdf, doc, ppt, xls.
                if (FileTools.isImgType(item.name)) {
                    Glide.with(context).load(item.path).centerCrop().into(helper.getImageView(R.id.imgImage))
                } else if (FileTools.isVideoType(item.name)) {
                    getVideoImg(item, helper)
                } else {
                    helper.getImageView(R.id.imgImage).scaleType = ImageView.ScaleType.FIT_CENTER
                    when {
                        item.name.contains(".pdf") -> {
                            helper.getImageView(R.id.imgCollection).setImageResource(R.drawable.pdf)
                        }
                        item.name.contains(".doc") -> {
                            helper.getImageView(R.id.imgCollection).setImageResource(R.drawable.word)
                        }
                        item.name.contains(".ppt") -> {
                            helper.getImageView(R.id.imgCollection).setImageResource(R.drawable.ppt)
                        }
                        item.name.contains(".xls") -> {
                            helper.getImageView(R.id.imgCollection).setImageResource(R.drawable.exale)
                        }
                        else -> {
                            helper.getImageView(R.id.imgCollection).setBackgroundColor(resources.getColor(R.color.color_FFFFFF))
                        }
                    }
                }
                val tvTitle = helper.getTextView(com.emfg.dddsales.R.id.tvTitle)
                tvTitle.text = item.name
                val tvTime = helper.getTextView(com.emfg.dddsales.R.id.tvTime)
                tvTime.text = TimeUtils.millis2String(item.time, SimpleDateFormat("yyyy-MM-dd", Locale.getDefault()))
                val cbSel = helper.getCheckBox(R.id.cbSel)
                // Detaching the old listener first stops the programmatic isChecked change from
                // writing into the bean that a recycled view was previously bound to.
                cbSel.setOnCheckedChangeListener(null)
                cbSel.isChecked = item.isSel
                if (requireView().findViewById<ToggleButton>(R.id.tbEdit).isChecked) {
                    helper.getCheckBox(R.id.cbSel).visibility = View.VISIBLE
                } else {
                    helper.getCheckBox(R.id.cbSel).visibility = View.GONE
                }
                // From here on, user taps on the checkbox write straight into this row's bean.
                helper.getCheckBox(R.id.cbSel).setOnCheckedChangeListener { buttonView, isChecked ->
                    item.isSel = isChecked
                }
            }
        }
        // The position indexes productList, the same list the adapter shows.
        productAdapter.setOnItemClickListener { view, i ->
            activity?.let { BrowseTools.openFile(it, productList[i].path, productList[i].name) }
        }

        requireView().findViewById<RecyclerView>(R.id.rvContent).isNestedScrollingEnabled = false
        requireView().findViewById<RecyclerView>(R.id.rvContent).layoutManager = LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false)
        requireView().findViewById<RecyclerView>(R.id.rvContent).addItemDecoration(MarginSpaceItemDecoration(1))
        requireView().findViewById<RecyclerView>(R.id.rvContent).adapter = productAdapter

        // Both refresh gestures are off; the finishRefresh calls in search only close any
        // indicator state.
        requireView().findViewById<SmartRefreshLayout>(R.id.refreshLayout).setEnableRefresh(false)
        requireView().findViewById<SmartRefreshLayout>(R.id.refreshLayout).setEnableLoadMore(false)

        requireView().findViewById<XEmptyView>(R.id.emptyView).show("暂无我的下载～", R.drawable.empty_product)
    }

    /**
     * Extracts a frame on an IO thread and applies it on the main thread, bound to the fragment
     * lifecycle so late results are dropped after teardown.
     */
    private fun getVideoImg(item: FileBean, helper: SwipeAdapterHelper) {
        Flowable.create(FlowableOnSubscribe<Bitmap> {
            val media = MediaMetadataRetriever()
            try {
                media.setDataSource(item.path)
                // OPTION_CLOSEST_SYNC at time 0 takes the sync frame nearest the start; if
                // setDataSource throws, no frame is emitted, and the finally still releases the
                // retriever.
                it.onNext(media.getFrameAtTime(0, MediaMetadataRetriever.OPTION_CLOSEST_SYNC))
            } finally {
                media.release()
            }
            it.onComplete()
        }, BackpressureStrategy.BUFFER)
            .compose(bindToLifecycle())
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(Consumer<Bitmap> {
                // Only applies the bitmap if the view's tag still holds this item's path, since
                // recycled rows may now show a different file.
                if (helper.getImageView(R.id.imgImage).getTag(R.id.imgImage) == item.path) {
                    helper.getImageView(R.id.imgImage).scaleType = ImageView.ScaleType.CENTER_CROP
                    helper.getImageView(R.id.imgImage).setImageBitmap(it)
                }
            }, Consumer<Throwable> {
                // A missing thumbnail is not an error worth showing
            })
    }

    /**
     * Search events are the only way this fragment loads data; lazyLoad does nothing.
     */
    private fun initRxBus() {
        RxBus.get().toObservable(OfflineSearchEvent::class.java)
            .compose(bindToLifecycle())
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(Consumer<OfflineSearchEvent> {
                // Only events carrying index 2 are handled here; others are ignored.
                if (it.index == 2) {
                    // A null or empty keyword resets the list, count and empty view without
                    // touching the disk.
                    if (it.value == null || it.value.isEmpty()) {
                        keyword = ""
                        productList.clear()
                        productAdapter.notifyDataSetChanged()
                        requireView().findViewById<TextView>(R.id.tvCount).text = String.format("%s个文件", 0)
                        requireView().findViewById<XEmptyView>(R.id.emptyView).show("暂无我的下载～", R.drawable.empty_product)
                    } else {
                        keyword = it.value!!
                        search(it.value!!)
                    }
                }
            })
    }

    fun search(value: String) {
        requireView().findViewById<XEmptyView>(R.id.emptyView).show(true)
        Flowable.create(FlowableOnSubscribe<List<FileBean>> {
            try {
                val file = File(FileTools.getMyUploadPath())
                // A missing path or a non-directory yields an empty list, which the subscriber
                // shows as the empty state rather than as an error.
                if (file.exists() && file.isDirectory && file.length() > 0) {
                    it.onNext(getFiles(file, value))
                } else {
                    it.onNext(ArrayList())
                }
                it.onComplete()
            } catch (e: Exception) {
                it.onError(e)
            }
        }, BackpressureStrategy.BUFFER)
            .compose(bindToLifecycle())
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(Consumer<List<FileBean>> {
                requireView().findViewById<SmartRefreshLayout>(R.id.refreshLayout).finishRefresh()
                if (it.isEmpty()) {
                    // Unchecking edit mode before clearing means the tbEdit listener still sees
                    // the old non-empty list and hides the option bar; cleared first, it would
                    // only show the empty-list toast. If the toggle was already off, no callback
                    // fires.
                    requireView().findViewById<ToggleButton>(R.id.tbEdit).isChecked = false
                    productList.clear()
                    productAdapter.notifyDataSetChanged()
                    requireView().findViewById<TextView>(R.id.tvCount).text = String.format("%s个文件", 0)
                    requireView().findViewById<XEmptyView>(R.id.emptyView).show("暂无我的下载～", R.drawable.empty_product)
                } else {
                    // Edit mode is left as it was, so a new non-empty result keeps checkboxes
                    // visible if they were showing.
                    requireView().findViewById<XEmptyView>(R.id.emptyView).hide()
                    requireView().findViewById<TextView>(R.id.tvCount).text = String.format("%s个文件", it.size)
                    productList.clear()
                    productList.addAll(it)
                    productAdapter.notifyDataSetChanged()
                }
            }, Consumer<Throwable> {
                requireView().findViewById<SmartRefreshLayout>(R.id.refreshLayout).finishRefresh()
                requireView().findViewById<TextView>(R.id.tvCount).text = String.format("%s个文件", 0)
                // The retry reruns search with the stored keyword, not the value this call
                // received.
                showErrorEmptyView(requireView().findViewById<XEmptyView>(R.id.emptyView), "数据错误", 0, View.OnClickListener {
                    requireView().findViewById<XEmptyView>(R.id.emptyView).show(true)
                    search(keyword)
                })
            })
    }

    // Collects files whose parent folder name contains the keyword, walking subfolders
    private fun getFiles(files: File, value: String): List<FileBean> {
        val list = ArrayList<FileBean>()
        // Depth-first: each subdirectory's matches are added before later entries of its parent.
        for (file in files.listFiles()) {
            if (file.isDirectory) {
                list.addAll(getFiles(file, value))
            } else {
                val parentFile = file.parentFile
                // The bean's name is the folder name, so convert's type checks and icons test that
                // name. Example: keyword abc and file ".../abc12/a.pdf" gives a bean named abc12
                // whose path points to a.pdf.
                if (parentFile.name.contains(value)) {
                    list.add(FileBean(parentFile.name, file.lastModified(), file.path))
                }
            }
        }
        return list
    }

    /**
     * Runs on an IO thread behind a loading dialog that both outcomes dismiss.
     */
    fun del(list: List<FileBean>) {
        val dialog = loadingDialog("删除中")
        Flowable.create(FlowableOnSubscribe<Any> {
            try {
                for (item in list) {
                    // Selection is rechecked here, and only regular files are removed; directories
                    // are skipped.
                    if (item.isSel) {
                        val file = File(item.path)
                        if (file.isFile) {
                            file.delete()
                        }
                    }
                }
                // The emitted value carries no data; it only signals that the loop finished
                // without throwing. The results of the individual delete calls are not inspected.
                it.onNext(Any())
                it.onComplete()
            } catch (e: Exception) {
                it.onError(e)
            }
        }, BackpressureStrategy.BUFFER)
            .compose(bindToLifecycle())
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(Consumer<Any> {
                dialog.dismiss()
                ToastUtils.showShort("删除成功")
                // Rescanning with the current keyword rebuilds productList from disk, so removed
                // files disappear and the count updates.
                search(keyword)
                // Posted with the same number 2 that this fragment uses to pick its search events.
                RxBus.get().post(DelFileEvent(2))
            }, Consumer<Throwable> {
                dialog.dismiss()
                ToastUtils.showShort("删除失败")
            })
    }

    /**
     * Returns a new list holding the same bean objects; an empty result makes the delete button
     * show a prompt instead of the dialog.
     */
    fun getSelItem(): ArrayList<FileBean> {
        val list = ArrayList<FileBean>()
        for (item in productList) {
            if (item.isSel) {
                list.add(item)
            }
        }
        return list
    }
}
