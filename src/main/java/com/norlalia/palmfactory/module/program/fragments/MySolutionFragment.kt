/*
 * Lists the user's uploaded files in a swipeable list and lets each row be opened, downloaded,
 * shared, collected into a folder or deleted. initData binds LoadService and DownloadService,
 * builds the adapter over solutionList and calls getData. A successful fetch refills that list and
 * rebuilds the folder picker from the same response. Row taps hand work to the bound services,
 * whose listeners dismiss the matching dialog and refresh the rows when a file lands. Collecting
 * and deleting both end in autoRefresh, which reloads the list through the refresh listener. Both
 * service connections are released in onDestroy.
 */
package com.norlalia.palmfactory.module.program.fragments

import android.content.ComponentName
import android.content.Context
import android.content.ServiceConnection
import android.os.Bundle
import android.os.IBinder
import android.support.v7.widget.LinearLayoutManager
import android.util.Log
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
import com.norlalia.palmfactory.rxbus.RxBus
import com.norlalia.palmfactory.rxbus.event.CollectionToCatalogEvent
import com.norlalia.palmfactory.service.DownloadService
import com.norlalia.palmfactory.service.LoadService
import com.norlalia.palmfactory.utils.BrowseTools
import com.norlalia.palmfactory.utils.FileTools
import com.norlalia.palmfactory.utils.ShareHelper
import com.norlalia.palmfactory.widget.recylerview.decoration.MarginSpaceItemDecoration
import com.qmuiteam.qmui.widget.dialog.QMUITipDialog
import com.scwang.smartrefresh.layout.api.RefreshLayout
import com.scwang.smartrefresh.layout.listener.OnRefreshListener
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import kotlinx.android.synthetic.main.fragment_my_solution.*

class MySolutionFragment : BaseFragment() {

    // Assigned in initData; the service listeners and getData call notifyDataSetChanged on it, so
    // they rely on initData having run first.
    lateinit var solutionAdapter: SwipeQuickAdapter<MyUploadBean.UploadListBean>
    // Shared with the adapter by reference, so getData changes it in place with clear and addAll
    // rather than replacing it.
    var solutionList = ArrayList<MyUploadBean.UploadListBean>()
    // The row whose collection action was tapped last; collection() reads its id, logo, name and
    // path. It is assigned just before the picker is shown, and the picker is the only caller of
    // collection.
    lateinit var selItemBean: MyUploadBean.UploadListBean

    // Stays null until LoadService connects; a row tap that needs a fetch does nothing while it is
    // null.
    var binder: LoadService.LoadBinder? = null
    // On connect, keeps the LoadService binder and installs a listener that closes the "正在加载"
    // dialog and reports the result of a row-tap fetch.
    private val loadServiceConnection = object : ServiceConnection {
        override fun onServiceConnected(name: ComponentName?, service: IBinder?) {
            binder = service as LoadService.LoadBinder
            binder?.setLoadListener(object : LoadService.OnLoadListener {
                override fun onLoadFailed(id: String, name: String) {
                    loading.dismiss()
                    showTipDialog("加载失败", QMUITipDialog.Builder.ICON_TYPE_FAIL)
                }

                // Opens the saved file straight away, then redraws the rows so convert finds the
                // file at its path and shows the downloaded marker.
                override fun onLoadComplete(id: String, name: String, savePath: String) {
                    loading.dismiss()
                    activity?.run { BrowseTools.openFile(this, savePath, name) }
                    solutionAdapter.notifyDataSetChanged()
                }

            })
        }

        override fun onServiceDisconnected(name: ComponentName?) {}
    }

    // Null until DownloadService connects; the download action is skipped while it is null.
    var downloadBinder: DownloadService.DownloadBinder? = null
    // Like loadServiceConnection, but for the explicit download action, which only reports success
    // and does not open the file.
    private val downloadServiceConnection = object : ServiceConnection {
        override fun onServiceConnected(name: ComponentName?, service: IBinder?) {
            downloadBinder = service as DownloadService.DownloadBinder
            downloadBinder?.setDownloadListener(object : DownloadService.OnDownloadListener {
                // Redraws the rows so the downloaded marker appears for the new file.
                override fun onDownloadComplete(id: String, name: String, savePath: String) {
                    downloadLoading.dismiss()
                    showTipDialog("下载成功", QMUITipDialog.Builder.ICON_TYPE_SUCCESS)
                    solutionAdapter.notifyDataSetChanged()
                }

                override fun onDownloadFailed(id: String, name: String) {
                    downloadLoading.dismiss()
                    showTipDialog("下载失败", QMUITipDialog.Builder.ICON_TYPE_FAIL)
                }

            })
        }

        override fun onServiceDisconnected(name: ComponentName?) {}
    }

    override fun layoutId(): Int {
        return R.layout.fragment_my_solution
    }

    // Both dialogs are built here, so initView must run before any tap or service callback that
    // shows or dismisses them.
    override fun initView(contentView: View) {
        loading = loadingDialog("正在加载")
        downloadLoading = loadingDialog("正在下载")
    }

    override fun lazyLoad() {
    }

    // loading covers LoadService fetches started by tapping a row; downloadLoading covers the
    // download action.
    lateinit var loading: QMUITipDialog
    lateinit var downloadLoading: QMUITipDialog
    override fun initData(savedInstanceState: Bundle?) {
        // BIND_AUTO_CREATE starts each service if it is not already running; the binders arrive
        // later, asynchronously, in the connection callbacks.
        ServiceUtils.bindService(LoadService::class.java, loadServiceConnection, Context.BIND_AUTO_CREATE)
        ServiceUtils.bindService(DownloadService::class.java, downloadServiceConnection, Context.BIND_AUTO_CREATE)
        // convert runs every time a row is bound, so all click listeners are attached again and
        // capture that row's item and filePath.
        solutionAdapter = object : SwipeQuickAdapter<MyUploadBean.UploadListBean>(context, R.layout.item_my_solution, solutionList) {
            override fun convert(helper: SwipeAdapterHelper, item: MyUploadBean.UploadListBean) {
                // Office-type names get the static pdf icon; any other name loads uplogo through
                // Glide, center-cropped.
                if (FileTools.isOfficeType(item.upname)) {
                    helper.getImageView(R.id.imgSolution).setImageResource(R.drawable.pdf)
                } else {
                    Glide.with(context)
                            .load(item.uplogo)
                            .centerCrop()
                            .into(helper.getImageView(R.id.imgSolution))
                }
                helper.getTextView(R.id.tvTitle).text = item.upname
                helper.getTextView(R.id.tvTime).text = item.uploadtime
                // The same path is used for the existence check, as the download target and to
                // open the file, so all three always agree on where a row's file lives.
                val filePath = FileTools.getMyUploadFilePath(item.id, item.id, item.upname)
                Log.i("jamie.roe", ">>>>$filePath")
                // INVISIBLE rather than GONE keeps the row layout the same whether or not the
                // marker shows.
                if (FileUtils.isFileExists(filePath)) {
                    helper.getTextView(R.id.tvIsDownload).visibility = View.VISIBLE
                } else {
                    helper.getTextView(R.id.tvIsDownload).visibility = View.INVISIBLE
                }

                // The more button toggles the swipe panel open or closed.
                helper.getFrameLayout(R.id.imgMore).setOnClickListener(object : View.OnClickListener {
                    override fun onClick(v: View?) {
                        if (helper.swipeRevealLayout.isOpened) {
                            helper.swipeRevealLayout.close(true)
                        } else {
                            helper.swipeRevealLayout.open(true)
                        }
                    }
                })

                (helper.swipeRevealLayout.findViewById<View>(R.id.flShare) as FrameLayout).setOnClickListener(object : View.OnClickListener {
                    override fun onClick(v: View?) {
                        helper.swipeRevealLayout.close(true)
                        // The host activity is cast to BaseActivity, so sharing requires the
                        // fragment to sit inside one.
                        activity?.run { ShareHelper.getInstance().start(this as BaseActivity, 6, item) }
                    }
                })
                (helper.swipeRevealLayout.findViewById<View>(R.id.flCollection) as FrameLayout).setOnClickListener(object : View.OnClickListener {
                    override fun onClick(v: View?) {
                        helper.swipeRevealLayout.close(true)
                        // pickerView stays null until a load returns a non-empty folder list, so
                        // before that this tap only closes the panel.
                        selItemBean = item
                        pickerView?.show()
                    }
                })

                (helper.swipeRevealLayout.findViewById<View>(R.id.flDownload) as FrameLayout).setOnClickListener(object : View.OnClickListener {
                    override fun onClick(v: View?) {
                        helper.swipeRevealLayout.close(true)
                        // The file is checked again at tap time, so a file that finished
                        // downloading after the row was drawn is not fetched twice.
                        if (FileUtils.isFileExists(filePath)) {
                            ToastUtils.showShort("已下载")
                            return
                        }
                        if (downloadBinder != null) {
                            downloadLoading.show()
                            downloadBinder!!.startDownLoad(item.id, item.upname, item.uppath, filePath)
                        }
                    }
                })

                (helper.swipeRevealLayout.findViewById<View>(R.id.flDelete) as FrameLayout).setOnClickListener(object : View.OnClickListener {
                    override fun onClick(v: View?) {
                        helper.swipeRevealLayout.close(true)
                        // The item is deleted only after the user confirms the dialog.
                        showSimpleDialog("是否删除此文件？",object : BaseFragment.OnDialogPositive { override fun onPositive() { delCatalog(item.id) } })
                    }
                })

                // Tapping the row opens a local copy if one exists; otherwise it fetches through
                // LoadService, and onLoadComplete opens the file once it is saved.
                helper.getConstraintLayout(R.id.cLayout).setOnClickListener(object : View.OnClickListener {
                    override fun onClick(v: View?) {
                        if (FileUtils.isFileExists(filePath)) {
                            activity?.run { BrowseTools.openFile(this, filePath, item.upname) }
                        } else {
                            if (binder != null) {
                                loading.show()
                                binder!!.startDownLoad(item.id, item.upname, item.uppath, filePath)
                            }
                        }
                    }
                })
            }
        }
        // Nested scrolling is off, and the list uses a vertical linear layout with a 1-unit margin
        // decoration.
        rvContent.isNestedScrollingEnabled = false
        rvContent.layoutManager = LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false)
        rvContent.addItemDecoration(MarginSpaceItemDecoration(1))
        rvContent.adapter = solutionAdapter
        // Pull-to-refresh reloads the whole list; load-more is disabled because getData fetches
        // every upload in one call.
        refreshLayout.setOnRefreshListener(object : OnRefreshListener {
            override fun onRefresh(refreshLayout: RefreshLayout) {
                getData()
            }
        })
        refreshLayout.setEnableLoadMore(false)
        // The empty view is shown before the first fetch; getData hides it only when the list
        // comes back non-empty.
        emptyView.show(true)
        getData()
    }

    // Runs the request on the io scheduler and delivers results on the main thread.
    // bindToLifecycle ties the subscription to the fragment's lifecycle.
    fun getData() {
        Retrofits
                .api()
                .myUpload
                .compose(bindToLifecycle())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(object : TokenSubscriber<MyUploadBean>() {
                    override fun onSuccess(result: ResultBean<MyUploadBean>?) {
                        refreshLayout.finishRefresh()
                        // Only a non-empty uploadList takes the early return. Null result, null
                        // data or an empty list all fall through to the cleared "0个文件" state.
                        result?.data?.run {
                            if (uploadList.isNotEmpty()) {
                                emptyView.hide()
                                // The count comes from the server's uploadNum field, not from the
                                // list size; a value of 5 shows "5个文件" however many rows arrived.
                                tvCount.text = String.format("%s个文件", uploadNum.uploadNum)
                                solutionList.clear()
                                solutionList.addAll(uploadList)
                                solutionAdapter.notifyDataSetChanged()
                                // The picker is rebuilt on each successful load. A null or empty
                                // slList leaves any earlier picker in place.
                                initPicker(slList)
                                return
                            }
                        }
                        solutionList.clear()
                        solutionAdapter.notifyDataSetChanged()
                        tvCount.text = String.format("%s个文件", 0)
                        emptyView.show("暂无上传文件～", R.drawable.empty_box)
                    }

                    override fun onFailure(e: ApiException) {
                        refreshLayout.finishRefresh()
                        // The error view's retry shows the empty view again and repeats the fetch.
                        showErrorEmptyView(emptyView, e.msg, 0, View.OnClickListener {
                            emptyView.show(true)
                            getData()
                        })
                    }

                    // An invalid token logs the user out here and in every request below.
                    override fun onTokenInvalid() {
                        logout()
                    }

                })
    }

    // Adds selItemBean to the folder catalogId, sending the item's id, logo, name and path.
    private fun collection(catalogId: String) {
        val params = HashMap<String, Any>()
        params["catalogid"] = catalogId//添加到的文件夹id
        params["businessid"] = selItemBean.id
        params["businesstype"] = "4"
        params["businesslogo"] = selItemBean.uplogo
        params["businessname"] = selItemBean.upname
        params["businesslink"] = selItemBean.uppath
        Retrofits
                .api()
                .joinSL(params)
                .compose(bindToLifecycle())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(object : TokenSubscriber<CheckCodeBean>(loadingDialog("收藏中")) {
                    override fun onSuccess(result: ResultBean<CheckCodeBean>?) {
                        // let returns the Unit from a toast, which is never null, so the elvis
                        // branch runs only when result or data is null. Flag "1" means collected,
                        // "2" already collected, and anything else is a failure.
                        result?.data?.let {
                            when (it.flag) {
                                "1" -> {
                                    ToastUtils.showShort("收藏成功")
                                    // After a successful collection the list is reloaded and
                                    // CollectionToCatalogEvent is posted on RxBus for any
                                    // subscribers.
                                    refreshLayout.autoRefresh()
                                    RxBus.get().post(CollectionToCatalogEvent())
                                }
                                "2" -> {
                                    ToastUtils.showShort("内容已收藏")
                                }
                                else -> {
                                    ToastUtils.showShort("收藏失败")
                                }

                            }
                        } ?: ToastUtils.showShort("收藏失败")
                    }

                    override fun onFailure(e: ApiException) {
                        ToastUtils.showShort(e.msg)
                    }

                    override fun onTokenInvalid() {
                        logout()
                    }

                })
    }

    // Deletes the upload with the given id on the server, shows the server's message, then reloads
    // the list through autoRefresh.
    fun delCatalog(id: String) {
        Retrofits
                .api()
                .delMyUpload(id)
                .compose(bindToLifecycle())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(object : TokenSubscriber<Any>(loadingDialog("删除中")) {
                    override fun onSuccess(result: ResultBean<Any>?) {
                        ToastUtils.showShort(result?.msg)
                        refreshLayout.autoRefresh()
                    }

                    override fun onFailure(e: ApiException) {
                        ToastUtils.showShort(e.msg)
                    }

                    override fun onTokenInvalid() {
                        logout()
                    }

                })
    }

    // Stays null until initPicker receives a non-empty folder list.
    var pickerView: OptionsPickerView<MyUploadBean.SlListBean>? = null
    fun initPicker(options1Items: List<MyUploadBean.SlListBean>?) {
        options1Items?.let {
            if (it.isEmpty()) return
            // options1 indexes the same list the picker was filled from, so picking the third
            // folder gives options1 = 2 and sends it[2].id to collection.
            pickerView = OptionsPickerBuilder(context, object : OnOptionsSelectListener {
                override fun onOptionsSelect(options1: Int, options2: Int, options3: Int, v: View?) {
                    collection(it[options1].id)
                }

            }).setTitleText("请选择文件夹").build()
            pickerView?.setPicker(options1Items)
        }
    }

    // Both services were bound in initData, so both connections are unbound here.
    override fun onDestroy() {
        super.onDestroy()
        ServiceUtils.unbindService(loadServiceConnection)
        ServiceUtils.unbindService(downloadServiceConnection)
    }
}
