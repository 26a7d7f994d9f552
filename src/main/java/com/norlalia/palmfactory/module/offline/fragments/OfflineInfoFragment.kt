/*
 * Lists the files found under an info-centre directory, scanned recursively on an IO thread, and
 * lets the user open one or, in edit mode, select several and delete them. getData fills the
 * shared productList, and the anonymous adapter draws each entry with a thumbnail chosen by file
 * type. The edit toggle, the select-all toggle and item clicks all change isSel flags on that same
 * list and then redraw it. Deletion runs off the main thread, then refreshes and posts
 * DelFileEvent(1), which initRxBus also handles, so a delete here refreshes this fragment twice.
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
import com.norlalia.palmfactory.utils.BrowseTools
import com.norlalia.palmfactory.utils.FileTools
import com.norlalia.palmfactory.widget.recylerview.decoration.MarginSpaceItemDecoration
import io.reactivex.BackpressureStrategy
import io.reactivex.Flowable
import io.reactivex.FlowableOnSubscribe
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import kotlinx.android.synthetic.main.fragment_offline_product.*
import java.io.File
import java.text.SimpleDateFormat
import java.util.Locale

class OfflineInfoFragment : BaseFragment() {

    /**
     * The adapter is built on this same instance, so getData clears and refills it in place rather
     * than replacing it.
     */
    private var productList = arrayListOf<FileBean>()

    /**
     * Assigned in initData, and the listeners set in initView call it, so they must not fire
     * before initData has run.
     */
    private lateinit var productAdapter: SwipeQuickAdapter<FileBean>

    override fun layoutId(): Int = R.layout.fragment_offline_product

    override fun lazyLoad() {

    }

    override fun initView(contentView: View) {
        tbEdit.setOnCheckedChangeListener { _, isChecked ->
            if (productList.isEmpty()) {
                ToastUtils.showShort("列表为空")
                tbEdit.isChecked = false
            } else {
                // Redrawing makes each row re-read tbEdit in convert and show or hide its
                // checkbox.
                llOption.visibility = if (isChecked) View.VISIBLE else View.GONE
                productAdapter.notifyDataSetChanged()
            }
        }

        // Sets every item's flag to the toggle state, so switching it off clears all selections.
        tbAllSel.setOnCheckedChangeListener { _, isChecked ->
            productList.forEach { item ->
                item.isSel = isChecked
            }
            productAdapter.notifyDataSetChanged()
        }

        tvDel.setOnClickListener {
            // Only items flagged isSel are collected, and the confirm callback deletes exactly
            // that snapshot.
            val delList = getSelItem()
            if (delList.isEmpty()) {
                ToastUtils.showShort("请选择要删除的对象")
                return@setOnClickListener
            }
            showSimpleDialog("是否删除所选项？") {
                del(delList)
            }
        }
    }

    override fun initData(savedInstanceState: Bundle?) {
        initRxBus()

        productAdapter = object : SwipeQuickAdapter<FileBean>(context, R.layout.item_offline_product, productList) {
            override fun convert(helper: SwipeAdapterHelper, item: FileBean) {
                // The item's path is stored as a tag so the asynchronous video-frame callback can
                // check that a recycled view still shows this item before drawing on it.
                helper.getImageView(R.id.imgImage).setTag(R.id.imgImage, item.path)
                // Images load through Glide and videos through a decoded frame. Document types are
                // matched by substring, so "a.docx" matches ".doc" and "b.xlsx" matches ".xls".
                // Anything else gets a blank white image.
                when {
                    FileTools.isImgType(item.name) -> Glide.with(context)
                            .load(item.path)
                            .centerCrop()
                            .into(helper.getImageView(R.id.imgImage))
                    FileTools.isVideoType(item.name) -> getVideoImg(item, helper)
                    else -> {
                        // Icons use FIT_CENTER, and a successful video frame switches the view
                        // back to CENTER_CROP.
                        helper.getImageView(R.id.imgImage).scaleType = ImageView.ScaleType.FIT_CENTER
                        when {
                            item.name.contains(".pdf") -> helper.getImageView(R.id.imgImage).setImageResource(R.drawable.pdf)
                            item.name.contains(".doc") -> helper.getImageView(R.id.imgImage).setImageResource(R.drawable.word)
                            item.name.contains(".ppt") -> helper.getImageView(R.id.imgImage).setImageResource(R.drawable.ppt)
                            item.name.contains(".xls") -> helper.getImageView(R.id.imgImage).setImageResource(R.drawable.exale)
                            else -> {
                                helper.getImageView(R.id.imgImage).setImageDrawable(null)
                                helper.getImageView(R.id.imgImage).setBackgroundColor(resources.getColor(R.color.color_FFFFFF))
                            }
                        }
                    }
                }
                helper.getTextView(com.emfg.dddsales.R.id.tvTitle).text = item.name
                // The time is in milliseconds and shown as a date only, with no clock time.
                helper.getTextView(com.emfg.dddsales.R.id.tvTime).text = TimeUtils.millis2String(item.time, SimpleDateFormat("yyyy-MM-dd", Locale.getDefault()))

                helper.getCheckBox(R.id.cbSel).isChecked = item.isSel

                if (tbEdit.isChecked) {
                    helper.getCheckBox(R.id.cbSel).visibility = View.VISIBLE
                } else {
                    helper.getCheckBox(R.id.cbSel).visibility = View.GONE
                }
            }
        }

        productAdapter.setOnItemClickListener(object : SwipeBaseQuickAdapter.OnItemClickListener {
            override fun onItemClick(view: View, position: Int) {
                // In edit mode a tap toggles the item's selection. Otherwise it opens the file,
                // but only while the fragment is attached to an activity.
                if (tbEdit.isChecked) {
                    productList[position].isSel = !productList[position].isSel
                    productAdapter.notifyDataSetChanged()
                } else {
                    activity?.let { BrowseTools.openFile(it, productList[position].path, productList[position].name) }
                }
            }
        })

        rvContent.isNestedScrollingEnabled = false
        rvContent.layoutManager = LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false)
        rvContent.addItemDecoration(MarginSpaceItemDecoration(space = 1))
        rvContent.adapter = productAdapter

        // Pull-to-refresh reloads the whole list. Load-more is disabled because getData returns
        // every file in a single pass.
        refreshLayout.setOnRefreshListener { getData() }

        refreshLayout.setEnableLoadMore(false)

        // Shows the loading state until getData's first result arrives.
        emptyView.show(true)

        getData()
    }

    private fun getVideoImg(item: FileBean, helper: SwipeAdapterHelper) {
        // Reads the closest sync frame at time 0 on an IO thread. The finally block releases the
        // retriever even when setDataSource throws, and Flowable.create passes that exception to
        // the error handler below.
        val observable = Flowable.create(FlowableOnSubscribe<Bitmap> { emitter ->
            val bitmap: Bitmap
            val media = MediaMetadataRetriever()
            try {
                media.setDataSource(item.path)
                bitmap = media.getFrameAtTime(0, MediaMetadataRetriever.OPTION_CLOSEST_SYNC)
            } finally {
                media.release()
            }
            emitter.onNext(bitmap)
            emitter.onComplete()
        }, BackpressureStrategy.BUFFER)

        // bindToLifecycle ends the subscription with the fragment, so callbacks do not touch
        // destroyed views.
        observable
                .compose(this.bindToLifecycle())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({
                    // A video whose frame cannot be read has its image cleared in the error handler.
                    if (helper.getImageView(R.id.imgImage).getTag(R.id.imgImage) == item.path) {
                        helper.getImageView(R.id.imgImage).scaleType = ImageView.ScaleType.CENTER_CROP
                        helper.getImageView(R.id.imgImage).setImageBitmap(it)
                    }
                }, {
                    it.printStackTrace()
                    // Without this tag check, a late failure could blank a recycled view that now
                    // shows another file.
                    if (helper.getImageView(R.id.imgImage).getTag(R.id.imgImage) == item.path) {
                        helper.getImageView(R.id.imgImage).setImageDrawable(null)
                    }
                })
    }

    fun getData() {
        // Resets the empty view to its loading state for refreshes and retries.
        emptyView.show(true)

        val observable = Flowable.create(FlowableOnSubscribe<List<FileBean>> { emitter ->
            try {
                val file = File(FileTools.getInfoCentrePath())
                // A missing path or a non-directory yields an empty list, not an error, so it ends
                // in the "no offline data" view.
                if (file.exists() && file.isDirectory && file.length() > 0) {
                    emitter.onNext(getFiles(file))
                } else {
                    emitter.onNext(arrayListOf())
                }
                emitter.onComplete()
            } catch (e: Exception) {
                // Exceptions from the scan, such as a null listing in getFiles, surface here and
                // lead to the error view with a retry.
                emitter.onError(e)
            }
        }, BackpressureStrategy.BUFFER)
        observable
                .compose(this.bindToLifecycle())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({
                    refreshLayout.finishRefresh()

                    // A non-empty result replaces the list contents and updates the "N files"
                    // counter.
                    if (it.isNotEmpty()) {
                        emptyView.hide()

                        tvCount.text = String.format("%s个文件", it.size)

                        productList.clear()
                        productList.addAll(it)

                        productAdapter.notifyDataSetChanged()
                    } else {
                        // Edit mode is switched off before the list is cleared, so the toggle's
                        // listener still sees items and hides the option bar instead of showing
                        // the empty-list toast.
                        tbEdit.isChecked = false
                        productList.clear()
                        productAdapter.notifyDataSetChanged()
                        tvCount.text = String.format("%s个文件", 0)
                        emptyView.show("暂无离线资料～", R.drawable.empty_product)
                    }
                }, {
                    refreshLayout.finishRefresh()

                    tvCount.text = String.format("%s个文件", 0)

                    // The retry action shows the loading state again and reruns the whole scan.
                    showErrorEmptyView(emptyView, "数据错误", 0) {
                        emptyView.show(true)

                        getData()
                    }
                })
    }

    /**
     * Depth-first flattening: each subdirectory's files are inserted where it appears in the
     * parent listing, and that order follows listFiles. Each entry is built from its parent
     * directory's name, its modification time and its path.
     */
    private fun getFiles(files: File): List<FileBean> {
        val list = arrayListOf<FileBean>()
        files.listFiles().forEach { file ->
            if (file.isDirectory) {
                list.addAll(getFiles(file))
            } else {
                list.add(FileBean(file.parentFile.name, file.lastModified(), file.path))
            }
        }
        return list
    }

    fun del(list: List<FileBean>) {
        // The dialog is dismissed in both the success handler and the error handler.
        val loading = loadingDialog("删除中")
        val observable = Flowable.create(FlowableOnSubscribe<Any> { emitter ->
            try {
                for (item in list) {
                    // Items are filtered by isSel again. Directories and paths that are no longer
                    // regular files are skipped.
                    if (item.isSel) {
                        val file = File(item.path)
                        if (file.isFile)
                            file.delete()
                    }
                }
                emitter.onNext(Any())
                emitter.onComplete()
            } catch (e: Exception) {
                emitter.onError(e)
            }
        }, BackpressureStrategy.BUFFER)
        observable
                .compose(this.bindToLifecycle())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({
                    loading.dismiss()
                    ToastUtils.showShort("删除成功")
                    // autoRefresh fires the refresh listener, which runs getData again.
                    refreshLayout.autoRefresh()

                    // Any DelFileEvent subscriber that checks index 1, including this fragment's
                    // initRxBus, also refreshes.
                    RxBus.get().post(DelFileEvent(1))
                }, {
                    loading.dismiss()
                    ToastUtils.showShort("删除失败")
                })
    }

    /**
     * Returns the selected items in list order, or an empty list when none are selected.
     */
    fun getSelItem() = arrayListOf<FileBean>().apply {
        for (item in productList) {
            if (item.isSel) {
                add(item)
            }
        }
    }

    private fun initRxBus() {
        RxBus.get().toObservable(DelFileEvent::class.java)
                .compose(this.bindToLifecycle())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({
                    // Only events with index 1 trigger a refresh. Other indices are ignored here.
                    if (it.index == 1) {
                        refreshLayout.autoRefresh()
                    }
                })
    }
}
