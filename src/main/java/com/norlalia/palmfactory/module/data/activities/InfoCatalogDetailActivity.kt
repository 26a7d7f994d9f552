/*
 * Shows the files of one catalog, fetched by the id passed in the intent, in a swipeable list
 * whose rows can be opened, downloaded, shared or collected into a folder. On start the activity
 * binds a load service, whose completion opens the fetched file, and a download service, whose
 * completion only reports success; both refresh the list so the downloaded marker follows the
 * local file. getData fills the shared list and, when entries arrive, builds the folder picker;
 * choosing a folder sends the row held in selItemBean to collection. Both service bindings are
 * released in onDestroy.
 */
package com.norlalia.palmfactory.module.data.activities

import android.annotation.SuppressLint
import android.content.ComponentName
import android.content.Context
import android.content.ServiceConnection
import android.os.Bundle
import android.os.IBinder
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.OrientationHelper
import android.support.v7.widget.RecyclerView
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
import com.norlalia.palmfactory.module.data.bean.CatalogBean
import com.norlalia.palmfactory.module.data.bean.InfoFileBean
import com.norlalia.palmfactory.module.login.bean.CheckCodeBean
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
import kotlinx.android.synthetic.main.activity_catalog_detail.*

@SuppressLint("CheckResult")
class InfoCatalogDetailActivity : BaseActivity() {

    // Built in initData over infoCatalogList, so the list must be changed in place and followed by
    // a notify call.
    lateinit var infoCatalogAdapter: SwipeQuickAdapter<InfoFileBean.DetailMapBean>
    // Backing list of the adapter, cleared and refilled by each getData result.
    var infoCatalogList = ArrayList<InfoFileBean.DetailMapBean>()
    // Stays null until a fetch returns a non-empty folder list, so until then the collect button's
    // show call does nothing.
    var pickerView: OptionsPickerView<InfoFileBean.SlListBean>? = null
    // Assigned by the collect button just before the picker opens; collection reads it when a
    // folder is chosen.
    lateinit var selItemBean: InfoFileBean.DetailMapBean
    // Null until the load service connects; the row tap checks it before showing the loading
    // dialog, so early taps do nothing.
    var binder: LoadService.LoadBinder? = null
    // Null until the download service connects, guarded the same way as binder by the download
    // button.
    var downloadBinder: DownloadService.DownloadBinder? = null
    // Both dialogs are created in initView and shown by row clicks, then dismissed by the service
    // listeners.
    lateinit var loading: QMUITipDialog
    lateinit var downloadLoading: QMUITipDialog
    // Empty when the intent carries no id extra.
    private var catalogId = ""


    // On connect, keeps the LoadService binder and registers the listener that ends a load started
    // by a row tap.
    private val loadServiceConnection = object : ServiceConnection {
        override fun onServiceConnected(className: ComponentName?, serviceIBinder: IBinder?) {
            binder = serviceIBinder as LoadService.LoadBinder
            binder?.setLoadListener(object : LoadService.OnLoadListener {
                // Dismisses the dialog, opens the saved file, then redraws rows so this one shows
                // its downloaded marker now that the file exists at that path.
                override fun onLoadComplete(id: String, title: String, savePath: String) {
                    loading.dismiss()
                    BrowseTools.openFile(this@InfoCatalogDetailActivity, savePath, title)
                    infoCatalogAdapter.notifyDataSetChanged()
                }

                override fun onLoadFailed(id: String, title: String) {
                    loading.dismiss()
                    showTipDialog("加载失败", 3)
                }
            })
        }

        // Nothing is cleared here; binder keeps its last reference.
        override fun onServiceDisconnected(name: ComponentName?) {

        }
    }

    // Same pattern for DownloadService, but completion only reports success and does not open the
    // file.
    private val downloadServiceConnection = object : ServiceConnection {
        override fun onServiceConnected(className: ComponentName?, serviceIBinder: IBinder?) {
            downloadBinder = serviceIBinder as DownloadService.DownloadBinder
            downloadBinder?.setDownloadListener(object : DownloadService.OnDownloadListener {
                override fun onDownloadComplete(id: String, title: String, savePath: String) {
                    downloadLoading.dismiss()
                    showTipDialog("下载成功", 2)
                    infoCatalogAdapter.notifyDataSetChanged()
                }

                override fun onDownloadFailed(id: String, title: String) {
                    downloadLoading.dismiss()
                    showTipDialog("下载失败", 3)
                }
            })
        }

        // Nothing is cleared here; downloadBinder keeps its last reference.
        override fun onServiceDisconnected(name: ComponentName?) {

        }
    }


    // Sets the back button and creates the two dialogs used by the load and download flows.
    override fun initView() {
        topBar.addLeftBackImageButton().setOnClickListener { onBackPressed() }
        loading = loadingDialog("正在加载")
        downloadLoading = loadingDialog("正在下载")
    }

    @SuppressLint("CheckResult")
    override fun initData(savedInstanceState: Bundle?) {
        // Missing extras fall back to empty strings rather than null.
        catalogId = intent.getStringExtra("id") ?: ""
        val titleName = intent.getStringExtra("title") ?: ""
        topBar.setTitle(titleName)
        // BIND_AUTO_CREATE creates each service if needed; connections arrive asynchronously, so
        // binder fields may still be null when the first rows appear.
        ServiceUtils.bindService(LoadService::class.java, loadServiceConnection, Context.BIND_AUTO_CREATE)
        ServiceUtils.bindService(DownloadService::class.java, downloadServiceConnection, Context.BIND_AUTO_CREATE)
        infoCatalogAdapter = object : SwipeQuickAdapter<InfoFileBean.DetailMapBean>(
            this,
            R.layout.item_info_catalog_detail,
            infoCatalogList
        ) {
            // Rebinds one row: texts, icon, downloaded marker and the four click handlers, all
            // keyed on the local path derived below.
            override fun convert(holder: SwipeAdapterHelper, item: InfoFileBean.DetailMapBean) {
                holder.getTextView(R.id.tvTitle).text = item.dataname
                holder.getTextView(R.id.tvTime).text = item.updatetime
                var fileName = FileUtils.getFileName(item.datapath)
                // drop the URL query part from the file name
                if (fileName.contains("?")) {
                    // For example "report.pdf?v=2" has "?" at index 10, so substring(0, 10) yields
                    // "report.pdf".
                    fileName = fileName.substring(0, fileName.indexOf("?"))
                }
                // Local path built from id, display name and file name; whether this file exists
                // decides the marker and whether taps open or fetch.
                val path = FileTools.getInfoCentreFilePath(item.id, item.dataname, fileName)
                // Checks the display name, not the path, and matches ".pdf" anywhere in it.
                if (item.dataname.contains(".pdf")) {
                    holder.getImageView(R.id.imgCollection).setImageResource(R.drawable.pdf)
                } else {
                    Glide.with(this@InfoCatalogDetailActivity).load(item.datalogo).centerCrop()
                        .into(holder.getImageView(R.id.imgCollection))
                }
                if (FileUtils.isFileExists(path)) {
                    holder.getTextView(R.id.tvIsDownload).visibility = View.VISIBLE
                } else {
                    // INVISIBLE keeps the marker's space so row layout does not shift.
                    holder.getTextView(R.id.tvIsDownload).visibility = View.INVISIBLE
                }
                // Toggles the swipe menu open or closed with animation.
                holder.getFrameLayout(R.id.imgMore).setOnClickListener {
                    if (holder.swipeRevealLayout.isOpened) {
                        holder.swipeRevealLayout.close(true)
                    } else {
                        holder.swipeRevealLayout.open(true)
                    }
                }
                holder.swipeRevealLayout.findViewById<FrameLayout>(R.id.flShare).setOnClickListener {
                    holder.swipeRevealLayout.close(true)
                    // Shares a CatalogBean copied from the row's id, name, logo and show type.
                    ShareHelper.getInstance().start(
                        this@InfoCatalogDetailActivity, 8,
                        CatalogBean().apply { id = item.id; name = item.dataname; datalogo = item.datalogo; showtype = item.showtype }
                    )
                }
                holder.swipeRevealLayout.findViewById<FrameLayout>(R.id.flCollection)
                    .setOnClickListener {
                        holder.swipeRevealLayout.close(true)
                        // Remembers the row so the picker callback knows what to collect.
                        selItemBean = item
                        pickerView?.show()

                    }
                holder.swipeRevealLayout.findViewById<FrameLayout>(R.id.flDownload)
                    .setOnClickListener {
                        holder.swipeRevealLayout.close(true)
                        // An existing local file short-circuits with a toast instead of
                        // downloading again.
                        if (FileUtils.isFileExists(path)) {
                            ToastUtils.showShort("已下载")
                        } else {
                            // The dialog is shown only when a binder exists, since only its
                            // listener dismisses it.
                            if (downloadBinder != null) downloadLoading.show()
                            downloadBinder?.startDownLoad(item.id, item.dataname, item.datapath, path)
                        }
                    }
                // Tapping the row opens the local file, or else fetches it through LoadService,
                // whose completion opens it.
                holder.getConstraintLayout(R.id.cLayout).setOnClickListener {
                    if (FileUtils.isFileExists(path)) {
                        BrowseTools.openFile(this@InfoCatalogDetailActivity, path, item.dataname)
                    } else {
                        if (binder != null) loading.show()
                        binder?.startDownLoad(item.id, item.dataname, item.datapath, path)
                    }
                }
            }
        }
        // Disables the RecyclerView's own nested scrolling.
        rvContent.isNestedScrollingEnabled = false
        rvContent.layoutManager = LinearLayoutManager(this, RecyclerView.VERTICAL, false)
        rvContent.addItemDecoration(
            MarginSpaceItemDecoration(OrientationHelper.VERTICAL)
        )
        rvContent.adapter = infoCatalogAdapter
        // Pull to refresh first closes any open swipe menu, then refetches.
        refreshLayout.setOnRefreshListener(object : OnRefreshListener {
            override fun onRefresh(refreshlayout: RefreshLayout) {
                infoCatalogAdapter.closeAll()
                getData()
            }
        })
        // Paging is off; the whole catalog arrives in one request.
        refreshLayout.setEnableLoadMore(false)
        // Shows the empty view before the first fetch; getData hides it only when entries arrive.
        emptyView.show(true)
        getData()
    }


    // Requests the catalog on the IO scheduler and handles the result on the main thread, composed
    // with bindToLifecycle from the base class.
    fun getData() {
        Retrofits.api().getDataCatalogDetail(catalogId)
            .compose(bindToLifecycle<ResultBean<InfoFileBean>>())
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(object : TokenSubscriber<InfoFileBean>() {
                override fun onSuccess(t: ResultBean<InfoFileBean>?) {
                    refreshLayout.finishRefresh()
                    val result = t?.data
                    // A null body and an empty detail list are handled alike: count zero, list
                    // cleared, empty message shown.
                    if (result == null || result.detailMap.isEmpty()) {
                        tvCount.text = "0个文件"
                        infoCatalogList.clear()
                        infoCatalogAdapter.notifyDataSetChanged()
                        emptyView.show("暂无内容", "")
                    } else {
                        emptyView.hide()
                        // For example three entries give "3个文件".
                        tvCount.text = String.format("%s个文件", result.detailMap.size)
                        infoCatalogList.clear()
                        infoCatalogList.addAll(result.detailMap)
                        infoCatalogAdapter.notifyDataSetChanged()
                        // The picker is rebuilt on every non-empty result; an empty result leaves
                        // the previous picker in place.
                        initPicker(result.slList)
                    }
                }

                // Shows an error view whose click shows the empty view again and retries.
                override fun onFailure(e: ApiException) {
                    refreshLayout.finishRefresh()
                    showErrorEmptyView(emptyView, e.msg, View.OnClickListener {
                        emptyView.show(true)
                        getData()
                    })
                }

                // An invalid token logs the user out.
                override fun onTokenInvalid() {
                    // Same handling as the collect request.
                    logout()
                }

            })
    }

    // Returns early on a null or empty list, leaving pickerView unchanged.
    fun initPicker(slList: List<InfoFileBean.SlListBean>?) {
        if (slList.isNullOrEmpty()) {
            return
        }
        pickerView = OptionsPickerBuilder(this,
            OnOptionsSelectListener { options1, _, _, _ ->
                val categoryBean = slList[options1]
                collection(categoryBean.id)
            })
            .setTitleText("请选择文件夹")
            .build()
        pickerView?.setPicker(slList)
    }

    // The parameter shadows the field: it is the chosen folder's id, not this screen's catalog.
    // Posts the selected row's id, logo, name and path with business type "3".
    private fun collection(catalogId: String) {
        Retrofits.api().joinSL(
            mapOf(
                "catalogid" to catalogId,
                "businessid" to selItemBean.id,
                "businesstype" to "3",
                "businesslogo" to selItemBean.datalogo,
                "businessname" to selItemBean.dataname,
                "businesslink" to selItemBean.datapath
            )
        ).compose(bindToLifecycle<ResultBean<CheckCodeBean>>())
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(object : TokenSubscriber<CheckCodeBean>(loadingDialog("收藏中")) {
                override fun onSuccess(t: ResultBean<CheckCodeBean>?) {
                    val result = t?.data
                    if (result == null) {
                        ToastUtils.showShort("收藏失败")
                    } else {
                        // Flag "1" means collected, "2" already collected, anything else or a null
                        // body is a failure.
                        if (result.flag == "1") {
                            ToastUtils.showShort("收藏成功")
                            // autoRefresh fires the refresh listener, which closes swipe menus and
                            // calls getData.
                            refreshLayout.autoRefresh()
                            // Notifies other screens through RxBus that a collection changed.
                            RxBus.get().post(CollectionToCatalogEvent())
                        } else if (result.flag == "2") {
                            ToastUtils.showShort("内容已收藏")
                        } else {
                            ToastUtils.showShort("收藏失败")
                        }
                    }
                }

                // Shows the server's message; the list is left as it is.
                override fun onFailure(e: ApiException) {
                    ToastUtils.showShort(e.msg)
                }

                override fun onTokenInvalid() {
                    logout()
                }

            })
    }

    // Supplies the layout this activity inflates.
    override fun layoutId(): Int {
        return R.layout.activity_catalog_detail
    }

    // Unbinds both connections bound in initData.
    override fun onDestroy() {
        super.onDestroy()
        ServiceUtils.unbindService(loadServiceConnection)
        ServiceUtils.unbindService(downloadServiceConnection)
    }
}
