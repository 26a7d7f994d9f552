/*
 * Shows the files of one catalog, fetched by the id passed in the intent, and lets the user open,
 * share or delete each entry. On start it binds to LoadService, and the binder's listener reports
 * finished or failed downloads back to this screen, which dismisses the shared loading dialog and
 * opens the saved file. Tapping a row either hands business types 1, 2 and 5 to BrowseTools.skip,
 * or opens a cached copy under the program cache directory, asking the bound service to download
 * it first when absent. Deleting calls the delete API and then triggers a refresh, which reruns
 * getData.
 */
package com.norlalia.palmfactory.module.program.activities

import android.content.ComponentName
import android.content.Context
import android.content.ServiceConnection
import android.os.Bundle
import android.os.IBinder
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.util.Log
import android.widget.FrameLayout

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
import com.norlalia.palmfactory.module.program.bean.CatalogDetailBean
import com.norlalia.palmfactory.service.LoadService
import com.norlalia.palmfactory.utils.BrowseTools
import com.norlalia.palmfactory.utils.FileTools
import com.norlalia.palmfactory.utils.ShareHelper
import com.norlalia.palmfactory.widget.recylerview.decoration.MarginSpaceItemDecoration
import com.qmuiteam.qmui.widget.dialog.QMUITipDialog

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

import kotlinx.android.synthetic.main.activity_catalog_detail.*
import java.io.File

/**
 * 文件列表
 */
class CatalogDetailActivity : BaseActivity() {

    /**
     * Shared by row taps, which show it before a download, and by the service listener, which
     * dismisses it on completion or failure; assigned in initView.
     */
    private lateinit var loading: QMUITipDialog

    /**
     * Falls back to an empty string when the extra is missing, and is then sent as-is to
     * getCatalogDetail.
     */
    private var id:String=""

    /**
     * The adapter is built on this same list object, so getData clears and refills it in place
     * rather than replacing it.
     */
    private var solutionCatalogList: ArrayList<CatalogDetailBean> = ArrayList()

    private lateinit var solutionCatalogAdapter: SwipeQuickAdapter<CatalogDetailBean>

    /**
     * Stays null until the service connects; row taps check it and show the failure tip instead of
     * downloading while it is null.
     */
    private var binder: LoadService.LoadBinder? = null


    private val loadServiceConnection = object : ServiceConnection {
        override fun onServiceConnected(name: ComponentName?, service: IBinder?) {
            binder = service as LoadService.LoadBinder
            if (binder != null) {
                // The listener opens the savePath and name reported back by the service, not
                // values captured from the tapped row.
                binder!!.setLoadListener(object : LoadService.OnLoadListener {
                    override fun onLoadComplete(id: String, name: String, savePath: String) {
                        loading.dismiss()
                        BrowseTools.openFile(this@CatalogDetailActivity, savePath, name)
                    }

                    override fun onLoadFailed(id: String, name: String) {
                        loading.dismiss()
                        showTipDialog("加载失败", QMUITipDialog.Builder.ICON_TYPE_FAIL)
                    }

                })
            }
        }

        override fun onServiceDisconnected(name: ComponentName?) {
        }

    }

    override fun initView() {
        topBar.addLeftBackImageButton().setOnClickListener { onBackPressed() }
        loading = loadingDialog("正在加载")
    }

    override fun initData(saveInstanceState: Bundle?) {
        id = intent.getStringExtra("id")?:""
        val title:String=intent.getStringExtra("title")?:""
        topBar.setTitle(title)
        // BIND_AUTO_CREATE creates the service if it is not running; onDestroy unbinds the same
        // connection.
        ServiceUtils.bindService(LoadService::class.java, loadServiceConnection, Context.BIND_AUTO_CREATE)
        solutionCatalogAdapter = object : SwipeQuickAdapter<CatalogDetailBean>(this, R.layout.item_catalog_detail, solutionCatalogList) {
            override fun convert(helper: SwipeAdapterHelper, item: CatalogDetailBean) {
                // Office-type names get the fixed pdf drawable; every other entry loads
                // businesslogo through Glide with center-crop.
                if (FileTools.isOfficeType(item.businessname)) {
                    helper.getImageView(R.id.imgCollection).setImageResource(R.drawable.pdf)
                } else {
                    Glide.with(context).load(item.businesslogo).centerCrop().into(helper.getImageView(R.id.imgCollection))
                }
                helper.getTextView(R.id.tvTitle).text = item.businessname
                helper.getTextView(R.id.tvTime).text = item.createtime
                helper.getFrameLayout(R.id.imgMore).setOnClickListener {
                    // The more button toggles the row's swipe menu, closing it when open and
                    // opening it when closed.
                    if (helper.swipeRevealLayout.isOpened) {
                        helper.swipeRevealLayout.close(true)
                    } else {
                        helper.swipeRevealLayout.open(true)
                    }
                }

                (helper.swipeRevealLayout.findViewById(R.id.flShare) as FrameLayout).setOnClickListener {
                    // The menu is closed before sharing so the row is not left revealed.
                    helper.swipeRevealLayout.close(true)
                    ShareHelper.instance.start(this@CatalogDetailActivity, 4, item,false)
                }

                (helper.swipeRevealLayout.findViewById(R.id.flDelete) as FrameLayout).setOnClickListener {
                    helper.swipeRevealLayout.close(true)
                    // Deletion runs only after the user confirms, and it uses the row's id rather
                    // than businessid.
                    showSimpleDialog("是否删除此文件？", object : BaseActivity.OnDialogPositive {
                        override fun onPositive() {
                            delSL(item.id)
                        }
                    })
                }

                helper.getConstraintLayout(R.id.cLayout).setOnClickListener {
                    // The path joins the row id and file name, e.g. id "7" and name "a.pdf" give
                    // the cache path for "7/a.pdf".
                    val savePath = FileTools.getProgramFileCachePath("${item.id}/${item.businessname}")
                    Log.i("dev.user","shoucang"+savePath)
                    // Business types 1, 2 and 5 are routed to BrowseTools.skip; any other type is
                    // treated as a file to open from cache or download.
                    if (item.businesstype != 1 && item.businesstype != 2 && item.businesstype != 5) {
                        // A file name that resolves outside the cache directory, for example one
                        // containing "../", fails this check and only shows the failure tip.
                        if (!isInProgramCache(savePath)) {
                            showTipDialog("加载失败", QMUITipDialog.Builder.ICON_TYPE_FAIL)
                            return@setOnClickListener
                        }
                        // 已缓存则直接打开，否则先下载
                        if (FileUtils.isFileExists(savePath)) {
                            BrowseTools.openFile(this@CatalogDetailActivity, savePath, item.businessname)
                        } else {
                            if (binder != null) {
                                loading.show()
                                // The download is keyed by businessid and fetched from
                                // businesslink, while the cache path uses item.id.
                                binder!!.startDownLoad(item.businessid, item.businessname, item.businesslink, savePath)
                            } else {
                                showTipDialog("加载失败", QMUITipDialog.Builder.ICON_TYPE_FAIL)
                            }
                        }
                    } else {
                        BrowseTools.skip(this@CatalogDetailActivity, item.businesstype,item.businessid)
                    }
                }
            }
        }


        rvContent.isNestedScrollingEnabled = false
        rvContent.layoutManager = LinearLayoutManager(this@CatalogDetailActivity, RecyclerView.VERTICAL, false)
        rvContent.addItemDecoration(MarginSpaceItemDecoration(1))
        rvContent.adapter = solutionCatalogAdapter

        // Open swipe menus are closed before reloading, since rows are rebound with new data.
        refreshLayout.setOnRefreshListener {
            solutionCatalogAdapter.closeAll()
            getData()
        }

        refreshLayout.setEnableLoadMore(false)

        // The empty view is shown before the first fetch and is hidden only when a non-empty list
        // arrives.
        emptyView.show(true)
        getData()
    }

    fun getData() {
        // Requests run on the io scheduler, results arrive on the main thread, and bindToLifecycle
        // ties the subscription to this activity.
        Retrofits.api().getCatalogDetail(id)
                .compose(this.bindToLifecycle())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(object : TokenSubscriber<List<CatalogDetailBean>>() {
                    override fun onSuccess(result: ResultBean<List<CatalogDetailBean>>?) {
                        // The refresh indicator is stopped on both success and failure paths.
                        refreshLayout.finishRefresh()
                        // Both a null result and an empty list clear the rows, set the count to
                        // zero and show the no-content state.
                        if (result != null && result.data is List && result.data.isNotEmpty()) {
                            emptyView.hide()
                            // For example, three returned entries set the count text to "3个文件".
                            tvCount.text = String.format("%s个文件", result.data.size)
                            solutionCatalogList.clear()
                            solutionCatalogList.addAll(result.data)
                            solutionCatalogAdapter.notifyDataSetChanged()
                        } else {
                            solutionCatalogList.clear()
                            solutionCatalogAdapter.notifyDataSetChanged()
                            tvCount.text = "0个文件"
                            emptyView.show("暂无内容", "")
                        }
                    }

                    override fun onFailure(e: ApiException) {
                        refreshLayout.finishRefresh()
                        // The retry action puts the empty view back into its shown state and
                        // fetches again.
                        showErrorEmptyView(emptyView, e.msg) {
                            emptyView.show(true)
                            getData()
                        }
                    }

                    // An invalid token logs the user out instead of showing an error.
                    override fun onTokenInvalid() {
                        logout()
                    }
                })
    }

    fun delSL(filedetailid: String) {
        Retrofits.api().delSL(filedetailid)
                .compose(this.bindToLifecycle())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(object : TokenSubscriber<Any>(loadingDialog("删除中")) {
                    override fun onSuccess(result: ResultBean<Any>?) {
                        // The server's message is shown whether or not it is null.
                        ToastUtils.showShort(result?.msg)
                        // autoRefresh fires the refresh listener, which closes open menus and
                        // calls getData.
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


    override fun onDestroy() {
        super.onDestroy()
        ServiceUtils.unbindService(loadServiceConnection)
    }

    override fun layoutId(): Int {
        return R.layout.activity_catalog_detail
    }

    /**
     * Compares canonical paths, so symbolic links and ".." segments are resolved before the prefix
     * test.
     */
    private fun isInProgramCache(path: String): Boolean {
        val base = File(FileTools.getProgramFileCachePath("")).canonicalFile
        val target = File(path).canonicalFile
        // Appending the separator rejects a sibling directory sharing the prefix, such as "cache2"
        // next to "cache", and rejects the base directory itself.
        return target.path.startsWith(base.path + File.separator)
    }

}
