/*
 * Searches the user's uploaded files by keyword and shows the results in a swipeable list, where
 * each row can be shared, added to a folder, downloaded, deleted or opened. Search terms arrive as
 * RxBus events, go to the API through myUploadSearch, and the reply fills solutionList and
 * rebuilds the folder picker. Opening and downloading are handed to two bound services,
 * LoadService and DownloadService, whose binders are stored when each connection succeeds. Their
 * completion listeners dismiss the matching dialog and refresh the adapter so the downloaded badge
 * updates. Both services are bound in initData and unbound in onDestroy.
 */
package com.norlalia.palmfactory.module.program.fragments

import android.content.ComponentName
import android.content.Context
import android.content.ServiceConnection
import android.os.Bundle
import android.os.IBinder
import android.support.v7.widget.LinearLayoutManager
import android.view.View
import android.widget.FrameLayout
import com.bigkoo.pickerview.builder.OptionsPickerBuilder
import com.bigkoo.pickerview.listener.OnOptionsSelectListener
import com.bigkoo.pickerview.view.OptionsPickerView
import com.blankj.utilcode.util.FileUtils
import com.blankj.utilcode.util.ServiceUtils
import com.blankj.utilcode.util.ToastUtils
import com.bumptech.glide.Glide
import com.norlalia.palmfactory.R
import com.norlalia.palmfactory.data.http.Retrofits
import com.norlalia.palmfactory.data.http.exception.ApiException
import com.norlalia.palmfactory.data.http.response.bean.ResultBean
import com.norlalia.palmfactory.data.http.subscriber.TokenSubscriber
import com.norlalia.palmfactory.module.base.activities.BaseActivity
import com.norlalia.palmfactory.module.base.adapters.quickadapter.swipe.SwipeAdapterHelper
import com.norlalia.palmfactory.module.base.adapters.quickadapter.swipe.SwipeQuickAdapter
import com.norlalia.palmfactory.module.base.fragments.BaseFragment
import com.norlalia.palmfactory.module.login.bean.CheckCodeBean
import com.norlalia.palmfactory.module.program.bean.MyUploadBean
import com.norlalia.palmfactory.module.program.bean.MyUploadBean.SlListBean
import com.norlalia.palmfactory.module.program.bean.MyUploadBean.UploadListBean
import com.norlalia.palmfactory.rxbus.RxBus
import com.norlalia.palmfactory.rxbus.event.CollectionToCatalogEvent
import com.norlalia.palmfactory.rxbus.event.SolutionSearchEvent
import com.norlalia.palmfactory.service.DownloadService
import com.norlalia.palmfactory.service.LoadService
import com.norlalia.palmfactory.utils.BrowseTools
import com.norlalia.palmfactory.utils.FileTools
import com.norlalia.palmfactory.utils.ShareHelper
import com.norlalia.palmfactory.widget.recylerview.decoration.MarginSpaceItemDecoration
import com.qmuiteam.qmui.widget.dialog.QMUITipDialog
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.functions.Consumer
import io.reactivex.schedulers.Schedulers
import kotlinx.android.synthetic.main.fragment_my_solution.*

class MySolutionSearchFragment : BaseFragment() {

    // The last non-empty search term; delCatalog reruns the search with it, and an empty search
    // event resets it.
    private var keyword = ""

    lateinit var solutionAdapter: SwipeQuickAdapter<UploadListBean>
    // The adapter reads from this same list, so it is cleared and refilled in place and followed
    // by notifyDataSetChanged rather than replaced.
    private var solutionList = arrayListOf<UploadListBean>()

    // Stays null until LoadService connects, and until then tapping a row whose file is not stored
    // locally does nothing.
    var binder: LoadService.LoadBinder? = null

    private lateinit var loading: QMUITipDialog

    // Stays null until DownloadService connects, and until then the download action on a file that
    // is not stored locally does nothing.
    var downloadBinder: DownloadService.DownloadBinder? = null

    private lateinit var downloadLoading: QMUITipDialog

    // Set by the collection action just before the picker is shown; collection() reads it to build
    // the request, so it must be set before a folder is picked.
    lateinit var selItemBean: UploadListBean

    // Stays null until a search returns a non-empty slList; the safe call on show() makes the
    // collection action do nothing before then.
    var pickerView: OptionsPickerView<SlListBean>? = null

    override fun layoutId(): Int = R.layout.fragment_my_solution

    override fun initView(contentView: View) {

        // Each dialog is built once here, shown when its service request starts and dismissed in
        // that service's listener.
        loading = loadingDialog("正在加载")
        downloadLoading = loadingDialog("正在下载")

    }

    // Left empty because the list only fills when a search event arrives.
    override fun lazyLoad() {
    }

    override fun initData(savedInstanceState: Bundle?) {

        // Events are observed on the main thread, so handling is posted after initData, which runs
        // on that thread, has finished assigning solutionAdapter.
        initRxBus()

        // The binding is asynchronous; binder and downloadBinder are filled in later by the
        // connection callbacks.
        ServiceUtils.bindService(LoadService::class.java, loadServiceConnection, Context.BIND_AUTO_CREATE)

        ServiceUtils.bindService(DownloadService::class.java, downloadServiceConnection, Context.BIND_AUTO_CREATE)

        solutionAdapter = object : SwipeQuickAdapter<UploadListBean>(context, R.layout.item_my_solution, solutionList) {

            override fun convert(helper: SwipeAdapterHelper, item: UploadListBean) {
                val upname = item.upname
                // Office-type names get the fixed pdf drawable, and any other file loads uplogo
                // through Glide, centre-cropped.
                if (FileTools.isOfficeType(upname)) {
                    helper.getImageView(R.id.imgSolution).setImageResource(R.drawable.pdf)
                } else {
                    Glide.with(context)
                            .load(item.uplogo)
                            .centerCrop()
                            .into(helper.getImageView(R.id.imgSolution))
                }
                helper.getTextView(R.id.tvTitle).text = item.upname
                helper.getTextView(R.id.tvTime).text = item.uploadtime

                // The same local path is captured by the badge check, the download action and the
                // row click, so all three agree on whether the file exists.
                val filePath = FileTools.getMyUploadFilePath(item.id, item.upname, FileUtils.getFileName(item.uppath))

                // INVISIBLE rather than GONE keeps the badge's space, so rows keep the same layout
                // whether or not the file is downloaded.
                if (FileUtils.isFileExists(filePath)) {
                    helper.getTextView(R.id.tvIsDownload).visibility = View.VISIBLE
                } else {
                    helper.getTextView(R.id.tvIsDownload).visibility = View.INVISIBLE
                }

                // The more button toggles the swipe layout with animation, opening it when closed
                // and closing it when open.
                helper.getFrameLayout(R.id.imgMore).setOnClickListener {
                    if (helper.swipeRevealLayout.isOpened) {
                        helper.swipeRevealLayout.close(true)
                    } else {
                        helper.swipeRevealLayout.open(true)
                    }
                }
                (helper.swipeRevealLayout.findViewById<View>(R.id.flShare) as FrameLayout).setOnClickListener {
                    // Each swipe action closes the row first, so it is not left open after the
                    // action starts.
                    helper.swipeRevealLayout.close(true)
                    activity?.let {
                        ShareHelper.getInstance().start(it as BaseActivity, 6, item)
                    }
                }

                (helper.swipeRevealLayout.findViewById<View>(R.id.flCollection) as FrameLayout).setOnClickListener {
                    helper.swipeRevealLayout.close(true)
                    // Remembers which file the folder picker is for, because the picker callback
                    // only receives the chosen folder's index.
                    selItemBean = item
                    pickerView?.show()
                }
                (helper.swipeRevealLayout.findViewById<View>(R.id.flDownload) as FrameLayout).setOnClickListener {
                    helper.swipeRevealLayout.close(true)
                    // A file already stored at filePath only gets a toast; no second download is
                    // started.
                    if (FileUtils.isFileExists(filePath)) {
                        ToastUtils.showShort("已下载")
                    } else {
                        if (downloadBinder != null) {
                            // The dialog is shown only when the request is actually sent, and
                            // downloadServiceConnection's listener dismisses it on success or
                            // failure.
                            downloadLoading.show()
                            downloadBinder!!.startDownLoad(item.id, item.upname, item.uppath, filePath)
                        }
                    }

                }
                (helper.swipeRevealLayout.findViewById<View>(R.id.flDelete) as FrameLayout).setOnClickListener {
                    helper.swipeRevealLayout.close(true)
                    // The delete request is sent only after the user confirms in the dialog.
                    showSimpleDialog("是否删除此文件？") {
                        this@MySolutionSearchFragment.delCatalog(item.id)
                    }
                }
                // If the file exists it opens at once; otherwise LoadService fetches it, and
                // onLoadComplete opens it from savePath when done.
                helper.getConstraintLayout(R.id.cLayout).setOnClickListener {
                    if (FileUtils.isFileExists(filePath)) {
                        activity?.let { b ->
                            BrowseTools.openFile(b, filePath, item.upname)
                        }
                    } else {
                        if (binder != null) {
                            loading.show()
                            binder!!.startDownLoad(item.id, item.upname, item.uppath, filePath)
                        }
                    }
                }
            }
        }

        // Refresh and load-more are switched off below, so the list changes only through search
        // events, deletion and the service callbacks.
        rvContent.isNestedScrollingEnabled = false
        rvContent.layoutManager = LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false)
        rvContent.addItemDecoration(MarginSpaceItemDecoration(1))
        rvContent.adapter = solutionAdapter

        refreshLayout.setEnableRefresh(false)
        refreshLayout.setEnableLoadMore(false)

        // The empty state is shown until the first non-empty search succeeds.
        emptyView.show("暂无上传文件～", R.drawable.empty_box)
    }

    private fun initRxBus() {
        RxBus.get().toObservable(SolutionSearchEvent::class.java)
                .compose(bindToLifecycle())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(object : Consumer<SolutionSearchEvent> {
                    override fun accept(t: SolutionSearchEvent) {
                        // Only events with index 1 are handled. An empty or null value clears the
                        // list, resets the count to 0 and shows the empty view without calling the
                        // API.
                        if (t.index == 1) {
                            if (t.value.isNullOrEmpty()) {
                                keyword = ""
                                solutionList.clear()
                                solutionAdapter.notifyDataSetChanged()
                                tvCount.text = String.format("%s个文件", 0)
                                emptyView.show("暂无上传文件～", R.drawable.empty_box)
                            } else {
                                keyword = t.value
                                myUploadSearch(t.value)
                            }

                        }
                    }
                })
    }


    fun myUploadSearch(keyword: String) {

        emptyView.show(true)

        Retrofits.api().myUploadSearch(keyword)
                .compose(bindToLifecycle())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(object : TokenSubscriber<MyUploadBean>() {
                    override fun onSuccess(result: ResultBean<MyUploadBean>?) {
                        // A null data object and an empty uploadList are both shown as an empty
                        // result.
                        if (result?.data != null && result.data.uploadList.isNotEmpty()) {
                            emptyView.hide()

                            // The count comes from the server's uploadNum, not from the list size;
                            // for example, uploadNum 3 shows "3个文件".
                            tvCount.text = String.format("%s个文件", result.data.uploadNum.uploadNum)

                            solutionList.clear()
                            solutionList.addAll(result.data.uploadList)
                            solutionAdapter.notifyDataSetChanged()

                            // The picker is rebuilt on every non-empty result; if slList is null
                            // or empty, initPicker keeps any earlier picker.
                            initPicker(result.data.slList)
                        } else {
                            solutionList.clear()
                            solutionAdapter.notifyDataSetChanged()
                            tvCount.text = String.format("%s个文件", 0)
                            emptyView.show("暂无上传文件～", R.drawable.empty_box)
                        }
                    }

                    override fun onFailure(e: ApiException) {
                        // Retry shows the empty view's loading state, zeroes the count and reruns
                        // the search with this call's keyword.
                        showErrorEmptyView(emptyView, e.msg, 0, View.OnClickListener {
                            emptyView.show(true)
                            tvCount.text = String.format("%s个文件", 0)
                            myUploadSearch(keyword)
                        })
                    }

                    override fun onTokenInvalid() {
                        // An invalid token on any request logs the user out.
                        logout()
                    }
                })
    }

    /**
     * 加入收藏
     */
    private fun collection(catalogId: String) {
        // The request pairs the chosen folder id with the selected file's id, logo, name and path,
        // plus the fixed businesstype "4".
        val map = hashMapOf<String, Any>()
        map["catalogid"] = catalogId
        map["businessid"] = selItemBean.id
        map["businesstype"] = "4"
        map["businesslogo"] = selItemBean.uplogo
        map["businessname"] = selItemBean.upname
        map["businesslink"] = selItemBean.uppath

        Retrofits.api().joinSL(map)
                .compose(bindToLifecycle())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(object : TokenSubscriber<CheckCodeBean>(loadingDialog("收藏中")) {
                    override fun onSuccess(result: ResultBean<CheckCodeBean>?) {
                        if (result?.data != null) {
                            // Flag "1" means added and "2" means already collected; any other
                            // flag, or missing data, is reported as a failure.
                            if (result.data.flag == "1") {
                                ToastUtils.showShort("收藏成功")
                                refreshLayout.autoRefresh()

                                // Subscribers to CollectionToCatalogEvent are told that a folder's
                                // contents changed.
                                RxBus.get().post(CollectionToCatalogEvent())

                            } else if (result.data.flag == "2") {
                                ToastUtils.showShort("内容已收藏")
                            } else {
                                ToastUtils.showShort("收藏失败")
                            }
                        } else {
                            ToastUtils.showShort("收藏失败")
                        }
                    }

                    override fun onFailure(e: ApiException) {
                        ToastUtils.showShort(e.msg)
                    }

                    override fun onTokenInvalid() {
                        logout()
                    }
                })
    }

    // Deletes an upload by id. On success it shows the server message and reruns the stored search
    // so the removed row disappears; on failure it only shows a toast.
    fun delCatalog(id: String) {
        Retrofits.api().delMyUpload(id)
                .compose(bindToLifecycle())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(object : TokenSubscriber<Any>(loadingDialog("删除中")) {
                    override fun onSuccess(result: ResultBean<Any>?) {
                        ToastUtils.showShort(result?.msg)
                        this@MySolutionSearchFragment.myUploadSearch(keyword)
                    }

                    override fun onFailure(e: ApiException) {
                        ToastUtils.showShort(e.msg)
                    }

                    override fun onTokenInvalid() {
                        logout()
                    }
                })
    }


    // Builds the folder picker from the search result's slList; a null or empty list leaves
    // pickerView as it was.
    fun initPicker(list: List<SlListBean>?) {
        if (!list.isNullOrEmpty()) {
            // Only the first column index is used; options1 picks the folder whose id is sent to
            // collection().
            pickerView = OptionsPickerBuilder(context, OnOptionsSelectListener { options1, option2, options3, v ->

                collection(list[options1].id)
            })
                    .setTitleText("请选择文件夹")
                    .build<SlListBean>()
            pickerView?.setPicker(list)
        }

    }


    private val loadServiceConnection = object : ServiceConnection {
        override fun onServiceDisconnected(name: ComponentName?) {
        }

        override fun onServiceConnected(name: ComponentName?, service: IBinder?) {

            // The binder is kept for the row click, and the listener below is registered on it
            // once.
            binder = service as LoadService.LoadBinder

            if (binder != null) {

                binder?.setLoadListener(object : LoadService.OnLoadListener {

                    override fun onLoadComplete(id: String, name: String, savePath: String) {

                        loading.dismiss()

                        // The file is opened only while the fragment is still attached, and the
                        // adapter refresh then shows the downloaded badge for the new file.
                        activity?.let {
                            BrowseTools.openFile(it, savePath, name)
                        }
                        solutionAdapter.notifyDataSetChanged()
                    }

                    override fun onLoadFailed(id: String, name: String) {
                        loading.dismiss()
                        // On failure the dialog is dismissed and a fail tip is shown, with no
                        // retry.
                        showTipDialog("加载失败", QMUITipDialog.Builder.ICON_TYPE_FAIL)
                    }
                })

            }
        }
    }

    private val downloadServiceConnection = object : ServiceConnection {
        override fun onServiceDisconnected(name: ComponentName?) {
        }

        override fun onServiceConnected(name: ComponentName?, service: IBinder?) {

            // The binder is kept for the download action, and its listener handles every download
            // started from this list.
            downloadBinder = service as DownloadService.DownloadBinder

            if (downloadBinder != null) {

                downloadBinder?.setDownloadListener(object : DownloadService.OnDownloadListener {
                    override fun onDownloadComplete(id: String, name: String, savePath: String) {

                        downloadLoading.dismiss()

                        showTipDialog("下载成功", QMUITipDialog.Builder.ICON_TYPE_SUCCESS)
                        // Refreshing rebinds the rows, so the finished file's badge becomes
                        // visible.
                        solutionAdapter.notifyDataSetChanged()
                    }

                    override fun onDownloadFailed(id: String, name: String) {
                        downloadLoading.dismiss()
                        showTipDialog("下载失败", QMUITipDialog.Builder.ICON_TYPE_FAIL)
                    }
                })
            }
        }
    }

    // Both connections are unbound when the fragment is destroyed, matching the two bindService
    // calls in initData.
    override fun onDestroy() {
        super.onDestroy()
        ServiceUtils.unbindService(loadServiceConnection)
        ServiceUtils.unbindService(downloadServiceConnection)
    }
}
