/*
 * Lists the downloaded files found under FileTools.getMyUploadPath, shows each with a thumbnail,
 * name and date, and lets the user open them or delete several at once. getData walks the folder
 * on an io thread. It then replaces productList on the main thread, and the adapter renders that
 * list while its isSel flags hold the selection. The tbEdit toggle switches edit mode: its checked
 * state decides whether row checkboxes show and whether a tap toggles selection or opens the file.
 * del removes the selected files off the main thread, then refreshes and posts DelFileEvent(2), an
 * event that initRxBus also answers with a refresh.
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
import com.norlalia.palmfactory.module.base.adapters.quickadapter.swipe.SwipeBaseQuickAdapter
import com.norlalia.palmfactory.module.base.adapters.quickadapter.swipe.SwipeQuickAdapter
import com.norlalia.palmfactory.module.base.fragments.BaseFragment
import com.norlalia.palmfactory.module.offline.bean.FileBean
import com.norlalia.palmfactory.rxbus.RxBus
import com.norlalia.palmfactory.rxbus.event.DelFileEvent
import com.norlalia.palmfactory.utils.BrowseTools
import com.norlalia.palmfactory.utils.FileTools
import com.norlalia.palmfactory.widget.recylerview.decoration.MarginSpaceItemDecoration
import com.qmuiteam.qmui.widget.XEmptyView
import com.scwang.smartrefresh.layout.SmartRefreshLayout
import com.scwang.smartrefresh.layout.api.RefreshLayout
import com.scwang.smartrefresh.layout.listener.OnRefreshListener

import io.reactivex.BackpressureStrategy
import io.reactivex.Flowable
import io.reactivex.FlowableOnSubscribe
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.functions.Consumer
import io.reactivex.schedulers.Schedulers

import java.io.File
import java.text.SimpleDateFormat
import java.util.Locale

class OfflineMyDownloadFragment : BaseFragment() {

    /**
     * The adapter was built with this same instance, so the list is changed in place with clear
     * and addAll rather than replaced, and each change is followed by notifyDataSetChanged.
     */
    private var productList = arrayListOf<FileBean>()
    /**
     * Assigned in initData, while the listeners set in initView read it; it must be set before any
     * of those listeners fire, or the access throws.
     */
    private lateinit var productAdapter: SwipeQuickAdapter<FileBean>

    override fun layoutId(): Int {
        return R.layout.fragment_offline_product
    }

    override fun initView(contentView: View) {

        // In edit mode the option bar follows the toggle. The whole list is rebound so convert can
        // show or hide every row's checkbox.
        requireView().findViewById<ToggleButton>(R.id.tbEdit).setOnCheckedChangeListener { buttonView, isChecked ->
            if (productList.isEmpty()) {
                ToastUtils.showShort("列表为空")
                requireView().findViewById<ToggleButton>(R.id.tbEdit).isChecked = false
            } else {
                requireView().findViewById<LinearLayout>(R.id.llOption).visibility = if (isChecked) View.VISIBLE else View.GONE
                productAdapter.notifyDataSetChanged()
            }
        }

        // Sets every item's flag to match the toggle, so unchecking it also clears selections that
        // were picked one by one.
        requireView().findViewById<ToggleButton>(R.id.tbAllSel).setOnCheckedChangeListener { buttonView, isChecked ->
            productList.forEach {
                it.isSel = isChecked
            }
            productAdapter.notifyDataSetChanged()
        }

        // The selection is taken when the button is pressed, and the dialog's positive action
        // deletes exactly that captured list.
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

        // The counter shows zero until getData delivers its first result.
        requireView().findViewById<TextView>(R.id.tvCount).text = String.format("%s个文件", 0)
    }

    override fun lazyLoad() {
    }


    override fun initData(savedInstanceState: Bundle?) {

        initRxBus()

        // convert also rebinds recycled rows. The file path is stored as a tag on the image view
        // first, so getVideoImg can later drop a frame that arrives after the row was reused for
        // another file.
        productAdapter = object : SwipeQuickAdapter<FileBean>(context, R.layout.item_offline_product, productList) {
            override fun convert(helper: SwipeAdapterHelper, item: FileBean) {
                helper.getImageView(R.id.imgImage).setTag(R.id.imgImage, item.path)
                // Images load through Glide and videos get their first frame. Other files get an
                // icon chosen by a substring of the name, with the first match winning; for
                // example "report.docx" contains ".doc" and gets the word icon.
                if (FileTools.isImgType(item.name)) {
                    Glide.with(context).load(item.path).centerCrop().into(helper.getImageView(R.id.imgImage))

                } else if (FileTools.isVideoType(item.name)) {
                    getVideoImg(item, helper)
                } else {
                    helper.getImageView(R.id.imgImage).scaleType = ImageView.ScaleType.FIT_CENTER
                    if (item.name.contains(".pdf")) {
                        helper.getImageView(R.id.imgImage).setImageResource(R.drawable.pdf)
                    } else if (item.name.contains(".doc")) {
                        helper.getImageView(R.id.imgImage).setImageResource(R.drawable.word)
                    } else if (item.name.contains(".ppt")) {
                        helper.getImageView(R.id.imgImage).setImageResource(R.drawable.ppt)
                    } else if (item.name.contains(".xls")) {
                        helper.getImageView(R.id.imgImage).setImageResource(R.drawable.exale)
                    } else {
                        // Files matching none of the types get no image and a white background.
                        helper.getImageView(R.id.imgImage).setImageDrawable(null)
                        helper.getImageView(R.id.imgImage).setBackgroundColor(resources.getColor(R.color.color_FFFFFF))
                    }
                }

                helper.getTextView(R.id.tvTitle).text = item.name

                // item.time is the lastModified value in milliseconds that getFiles recorded, and
                // only the date part is shown.
                helper.getTextView(R.id.tvTime).text = TimeUtils.millis2String(item.time, SimpleDateFormat("yyyy-MM-dd", Locale.getDefault()))

                helper.getCheckBox(R.id.cbSel).isChecked = item.isSel

                // Visibility reads the live toggle state, so a toggle change reaches the rows only
                // through notifyDataSetChanged.
                if (requireView().findViewById<ToggleButton>(R.id.tbEdit).isChecked!!) {
                    helper.getCheckBox(R.id.cbSel).visibility = View.VISIBLE
                } else {
                    helper.getCheckBox(R.id.cbSel).visibility = View.GONE
                }
            }

        }

        productAdapter.setOnItemClickListener(object : SwipeBaseQuickAdapter.OnItemClickListener {
            override fun onItemClick(view: View?, position: Int) {
                // In edit mode a tap flips that item's selection. Otherwise the file is passed to
                // BrowseTools.openFile, and only while the fragment has an activity.
                if (requireView().findViewById<ToggleButton>(R.id.tbEdit).isChecked) {
                    productList[position].isSel = !productList[position].isSel
                    productAdapter.notifyDataSetChanged()
                } else {
                    activity?.apply {
                        BrowseTools.openFile(this, productList[position].path, productList[position].name)
                    }
                }
            }
        })

        requireView().findViewById<RecyclerView>(R.id.rvContent).isNestedScrollingEnabled = false
        requireView().findViewById<RecyclerView>(R.id.rvContent).layoutManager = LinearLayoutManager(context, RecyclerView.VERTICAL, false)
        requireView().findViewById<RecyclerView>(R.id.rvContent).addItemDecoration(MarginSpaceItemDecoration(1))
        requireView().findViewById<RecyclerView>(R.id.rvContent).adapter = productAdapter

        // Pull-to-refresh reloads the whole folder. Load-more is disabled because getData always
        // returns the full list at once.
        requireView().findViewById<SmartRefreshLayout>(R.id.refreshLayout).setOnRefreshListener(object : OnRefreshListener {
            override fun onRefresh(it: RefreshLayout) {
                getData()
            }
        })
        requireView().findViewById<SmartRefreshLayout>(R.id.refreshLayout).setEnableLoadMore(false)

        requireView().findViewById<XEmptyView>(R.id.emptyView).show(true)
        getData()
    }

    /**
     * 获取视频第一帧
     */
    private fun getVideoImg(item: FileBean, helper: SwipeAdapterHelper) {
        // Runs on an io thread, and the retriever is released in finally even if setDataSource
        // throws. A null frame fails the !! check, the error goes to the empty error consumer, and
        // the row keeps whatever image it had.
        Flowable.create(FlowableOnSubscribe<Bitmap> { e ->
            val retriever = MediaMetadataRetriever()
            try {
                retriever.setDataSource(item.path)
                e?.onNext(retriever.getFrameAtTime(0, MediaMetadataRetriever.OPTION_CLOSEST_SYNC)!!)
                e?.onComplete()
            } finally {
                retriever.release()
            }
        }, BackpressureStrategy.BUFFER)
                .compose(bindToLifecycle())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(Consumer {
                    // The row may have been rebound while the frame was loading, so the bitmap is
                    // applied only if the tag still holds this item's path.
                    if (helper.getImageView(R.id.imgImage).getTag(R.id.imgImage) == item.path) {
                        helper.getImageView(R.id.imgImage).scaleType = ImageView.ScaleType.CENTER_CROP
                        helper.getImageView(R.id.imgImage).setImageBitmap(it)
                    }
                }, Consumer {

                })
    }

    /**
     * 获取已下载的文件列表
     */
    fun getData() {
        requireView().findViewById<XEmptyView>(R.id.emptyView)!!.show(true)

        // A missing path or one that is not a directory gives an empty list rather than an error.
        // Any exception thrown during the scan is passed to the error consumer.
        Flowable.create(FlowableOnSubscribe<List<FileBean>> {
            try {
                val myUploadFile = File(FileTools.getMyUploadPath())

                if (myUploadFile.exists() && myUploadFile.isDirectory && myUploadFile.length() > 0) {
                    it?.onNext(getFiles(myUploadFile))
                } else {
                    it?.onNext(arrayListOf())
                }

                it?.onComplete()
            } catch (e: Exception) {
                it?.onError(e)
            }
        }, BackpressureStrategy.BUFFER)
                .compose(bindToLifecycle())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(Consumer {
                    // Both consumers call finishRefresh, so the pull indicator stops whether the
                    // scan succeeds or fails.
                    requireView().findViewById<SmartRefreshLayout>(R.id.refreshLayout).finishRefresh()

                    // On an empty result, productList is cleared after edit mode is turned off,
                    // and the counter and the empty view change.
                    if (it.isNotEmpty()) {
                        requireView().findViewById<XEmptyView>(R.id.emptyView)!!.hide()

                        requireView().findViewById<TextView>(R.id.tvCount).text = String.format("%s个文件", it.size)

                        // Replacing the contents keeps the instance the adapter holds; reassigning
                        // the field would leave the adapter showing the old list.
                        productList.clear()
                        productList.addAll(it)
                        productAdapter.notifyDataSetChanged()

                    } else {
                        requireView().findViewById<ToggleButton>(R.id.tbEdit).isChecked = false
                        productList.clear()
                        productAdapter.notifyDataSetChanged()

                        requireView().findViewById<TextView>(R.id.tvCount).text = String.format("%s个文件", 0)
                        requireView().findViewById<XEmptyView>(R.id.emptyView)!!.show("暂无我的下载～", R.drawable.empty_product)
                    }
                }, Consumer {
                    requireView().findViewById<SmartRefreshLayout>(R.id.refreshLayout).finishRefresh()

                    requireView().findViewById<TextView>(R.id.tvCount).text = String.format("%s个文件", 0)

                    // The error view offers a retry that shows the loading view again and calls
                    // getData.
                    showErrorEmptyView(requireView().findViewById<XEmptyView>(R.id.emptyView)!!, "数据错误", 0, View.OnClickListener {
                        requireView().findViewById<XEmptyView>(R.id.emptyView)!!.show(true)
                        getData()
                    })
                })
    }

    /**
     * A recursive depth-first walk that returns one flat list, where files in subfolders count
     * like top-level ones. Each bean gets its parent folder's name, its modification time and its
     * full path; root/a/x.pdf, for example, gets "a" as the first argument. Order follows
     * listFiles, which guarantees no order.
     */
    private fun getFiles(files: File): List<FileBean> {
        val list = arrayListOf<FileBean>()
        files.listFiles().forEach {

            if (it.isDirectory) {
                list.addAll(getFiles(it))
            } else {
                list.add(FileBean(it.parentFile.name, it.lastModified(), it.path))
            }
        }
        return list
    }

    /**
     * Deletes each item that is still selected and is a regular file, and skips missing paths and
     * folders. A failed delete does not stop the loop, so some files may be gone even when one
     * error is reported at the end.
     */
    fun del(list: List<FileBean>) {
        val dialog = loadingDialog("删除中")
        Flowable.create(FlowableOnSubscribe<Any> {
            try {
                var failed = false

                list.forEach {
                    if (it.isSel) {
                        val file = File(it.path)
                        if (file.isFile) {
                            if (!file.delete()) {
                                failed = true
                            }
                        }
                    }
                }

                if (failed) {
                    it?.onError(Exception("删除失败"))
                } else {
                    it?.onNext(Any())
                    it?.onComplete()
                }

            } catch (e: Exception) {
                it?.onError(e)
            }
        }, BackpressureStrategy.BUFFER)
                .compose(bindToLifecycle())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(Consumer {
                    dialog.dismiss()
                    ToastUtils.showShort("删除成功")
                    // autoRefresh runs in both outcomes so that the list matches what is left on
                    // disk.
                    requireView().findViewById<SmartRefreshLayout>(R.id.refreshLayout).autoRefresh()
                    // Index 2 is the same value initRxBus reacts to, so every subscriber for that
                    // index reloads as well.
                    RxBus.get().post(DelFileEvent(2))

                }, Consumer {
                    dialog.dismiss()
                    ToastUtils.showShort("删除失败")
                    requireView().findViewById<SmartRefreshLayout>(R.id.refreshLayout).autoRefresh()
                })
    }

    /**
     * Returns a new list that holds the same bean objects as productList, not copies, so flag
     * changes on them show in both lists.
     */
    fun getSelItem(): ArrayList<FileBean> {
        val list = arrayListOf<FileBean>()
        productList.forEach {
            if (it.isSel) {
                list.add(it)
            }
        }
        return list
    }

    /**
     * The subscription lasts until the lifecycle binding ends. Only index 2 triggers autoRefresh,
     * which calls the refresh listener and so getData.
     */
    private fun initRxBus() {
        RxBus.get().toObservable(DelFileEvent::class.java)
                .compose(bindToLifecycle())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(Consumer {
                    if (it.index == 2) {
                        requireView().findViewById<SmartRefreshLayout>(R.id.refreshLayout).autoRefresh()
                    }
                })
    }
}
