/*
 * Shows one folder's catalog entries as a paged list, fetched by parent id, with pull-to-refresh
 * and load-more. Tapping a folder entry opens the same screen route for that folder. Tapping an
 * image opens a preview of every image in the list. Other files open from local storage, or are
 * downloaded through the bound LoadService, whose listener opens them when done. The swipe "more"
 * button goes through ShareHelper: collecting a folder entry is one request, while other entries
 * need a folder picked in a bottom sheet. That sheet's folder list comes from the slList of each
 * page response. selItemBean and selFolder hold the entry and the folder between those steps.
 */
package com.norlalia.palmfactory.module.data.activities

import android.app.Activity
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.ServiceConnection
import android.os.Bundle
import android.os.IBinder
import android.support.design.widget.BottomSheetBehavior
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.widget.Button
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.alibaba.android.arouter.facade.annotation.Autowired
import com.alibaba.android.arouter.launcher.ARouter
import com.blankj.utilcode.util.FileUtils
import com.blankj.utilcode.util.ServiceUtils
import com.blankj.utilcode.util.ToastUtils
import com.bumptech.glide.Glide
import com.norlalia.palmfactory.R
import com.norlalia.palmfactory.data.http.Retrofits
import com.norlalia.palmfactory.data.http.exception.ApiException
import com.norlalia.palmfactory.data.http.response.bean.PageBean
import com.norlalia.palmfactory.data.http.response.bean.ResultBean
import com.norlalia.palmfactory.data.http.subscriber.TokenSubscriber
import com.norlalia.palmfactory.module.base.activities.BaseActivity
import com.norlalia.palmfactory.module.base.adapters.quickadapter.BaseAdapterHelper
import com.norlalia.palmfactory.module.base.adapters.quickadapter.BaseQuickAdapter
import com.norlalia.palmfactory.module.base.adapters.quickadapter.QuickAdapter
import com.norlalia.palmfactory.module.base.adapters.quickadapter.swipe.SwipeAdapterHelper
import com.norlalia.palmfactory.module.base.adapters.quickadapter.swipe.SwipeQuickAdapter
import com.norlalia.palmfactory.module.collect.activities.AddFolderActivity
import com.norlalia.palmfactory.module.data.bean.CatalogBean
import com.norlalia.palmfactory.module.example.bean.ExampleDetailBean
import com.norlalia.palmfactory.module.login.bean.CheckCodeBean
import com.norlalia.palmfactory.rxbus.RxBus
import com.norlalia.palmfactory.rxbus.event.CollectionToCatalogEvent
import com.norlalia.palmfactory.service.LoadService
import com.norlalia.palmfactory.utils.BrowseTools
import com.norlalia.palmfactory.utils.FileTools
import com.norlalia.palmfactory.utils.ImagePreviewUtils
import com.norlalia.palmfactory.utils.ShareHelper
import com.norlalia.palmfactory.widget.dialog.XBottomSheetDialog
import com.norlalia.palmfactory.widget.recylerview.decoration.MarginSpaceItemDecoration
import com.qmuiteam.qmui.util.QMUIDisplayHelper
import com.qmuiteam.qmui.widget.QMUITopBar
import com.qmuiteam.qmui.widget.XEmptyView
import com.qmuiteam.qmui.widget.dialog.QMUITipDialog
import com.scwang.smartrefresh.layout.SmartRefreshLayout
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

class InfoCentreActivity : BaseActivity() {

    override fun layoutId(): Int {
        return R.layout.activity_info_centre
    }

    /**
     * Renders solutionCatalogList; created in initData, so anything that reaches it must run after
     * that.
     */
    lateinit var solutionCatalogAdapter: SwipeQuickAdapter<CatalogBean>

    /**
     * currentPage is overwritten by the server's reply, so these two always describe the last page
     * loaded. Example: totalPage 3 and currentPage 3 means load-more sends no request.
     */
    var totalPage = 0
    var currentPage = 1

    /**
     * Filled from the "id" extra by the generated injector and sent to the server as the "search"
     * parameter.
     */
    @JvmField
    @Autowired(name = "id")
    var id_2: String? = ""

    @JvmField
    @Autowired
    var title: String? = ""


    /**
     * Shown when a download starts and dismissed by the LoadService listener when the download
     * completes or fails.
     */
    lateinit var loading: QMUITipDialog

    /**
     * Backing list of the catalog adapter and source of the image preview paths; cleared only when
     * page 1 arrives.
     */
    var solutionCatalogList = ArrayList<CatalogBean>()

    /**
     * Entry whose "more" button was tapped last; the collect callback and the sheet's Complete
     * button both read it later.
     */
    var selItemBean: CatalogBean? = null

    override fun initView() {
        // lateinit and used by the service connection's listener, so it must be created before any
        // download can finish.
        loading = loadingDialog("正在加载")

        findViewById<QMUITopBar>(R.id.topBar).addLeftBackImageButton().setOnClickListener { onBackPressed() }
        findViewById<QMUITopBar>(R.id.topBar).setTitle(title)

        findViewById<LinearLayout>(R.id.llSearch).setOnClickListener {
            startActivity(InfoCentreSearchActivity::class.java)
        }

        // Resetting to page 1 makes onSuccess clear the list before adding, so a refresh replaces
        // the data instead of appending.
        findViewById<SmartRefreshLayout>(R.id.refreshLayout).setOnRefreshListener {
            currentPage = 1
            getData()
        }
        findViewById<SmartRefreshLayout>(R.id.refreshLayout).setOnLoadMoreListener {
            // Requests the next page only while pages remain. Otherwise the footer is closed after
            // 1000 ms with no request.
            if (currentPage < totalPage) {
                findViewById<SmartRefreshLayout>(R.id.refreshLayout).setEnableLoadMore(true)
                currentPage++
                getData()
            } else {
                findViewById<SmartRefreshLayout>(R.id.refreshLayout).finishLoadMore(1000)
            }
        }

        // Builds the bottom sheet and folderAdapter; getData's success path uses the lateinit
        // folderAdapter, so this must run before any response arrives.
        initCollectionDialog()
    }

    override fun initData(savedInstanceState: Bundle?) {
        // The binder arrives later in onServiceConnected. Until then, tapping a file that is not
        // on disk does nothing.
        ServiceUtils.bindService(LoadService::class.java, loadServiceConnection, Context.BIND_AUTO_CREATE)

        solutionCatalogAdapter = object : SwipeQuickAdapter<CatalogBean>(this@InfoCentreActivity, R.layout.item_info_centre, solutionCatalogList) {
            override fun convert(helper: SwipeAdapterHelper, item: CatalogBean) {

                val imgPhoto = helper.getImageView(R.id.imgPhoto)
                val imgIcon = helper.getImageView(R.id.imgIcon)

                helper.getTextView(R.id.tvTitle).text = item.name
                // Formatting with "%s" shows a null updatetime as the text "null".
                helper.getTextView(R.id.tvTime).text = String.format("%s", item.updatetime)

                // Category "1" entries are drawn and handled as folders. All other entries are
                // handled as files.
                if (item.category == "1") {
                    imgPhoto.visibility = View.GONE
                    imgIcon.visibility = View.VISIBLE
                    imgIcon.setImageResource(R.drawable.ic_folder)

                    // INVISIBLE rather than GONE keeps the row layout the same width as file rows.
                    helper.getTextView(R.id.tvIsDownload).visibility = View.INVISIBLE

                    helper.getConstraintLayout(R.id.cLayout).setOnClickListener {
                        // Reopens this screen's route with the folder's id and name, so
                        // sub-folders are browsed as new screens.
                        ARouter.getInstance().build("/data/datacentre").withString("id", item.id).withString("title", item.name).navigation()
                    }

                } else {
                    // Empty, image or video types show the datalogo thumbnail. Any other type
                    // shows a file-type icon over a plain background.
                    if (TextUtils.isEmpty(item.type1) || FileTools.isImgType(item.type1) || FileTools.isVideoType(item.type1)) {
                        imgIcon.visibility = View.GONE
                        imgPhoto.visibility = View.VISIBLE
                        Glide.with(this@InfoCentreActivity).load(item.datalogo).error(R.color.color_F7F7F7).into(imgPhoto)
                    } else {
                        imgIcon.visibility = View.VISIBLE
                        imgPhoto.visibility = View.GONE
                        imgIcon.setImageResource(FileTools.getFileTypeImg(item.type1))
                        imgPhoto.setImageResource(R.color.color_F7F7F7)
                    }

                    // 获取目标文件
                    val url = item.datapath
                    // The query string is cut off, so "a/b.pdf?x=1" gives "b.pdf". The !! throws a
                    // NullPointerException if fileName is null.
                    var fileName: String? = FileUtils.getFileName(url)
                    val id = item.id
                    val name = item.name
                    if (fileName!!.contains("?")) {
                        fileName = fileName.substring(0, fileName.indexOf("?"))
                    }
                    // The same local path is used to check whether the file exists and as the
                    // download target.
                    val path = FileTools.getInfoCentreFilePath(id, name, fileName)

                    helper.getConstraintLayout(R.id.cLayout).setOnClickListener {
                        // Only these six case forms count as images, so a path ending in ".Jpg"
                        // goes down the file branch.
                        if (path.endsWith(".png") || path.endsWith(".jpeg") || path.endsWith(".jpg") || path.endsWith(".PNG") || path.endsWith(".JPEG") || path.endsWith(".JPG")) {
                            // 收集列表中所有图片地址用于预览
                            val imagePaths = ArrayList<String>()
                            // Example: entries [A.pdf, B.jpg tapped, C.png] give imagePaths [B, C]
                            // and selPosition 0. It stays -1 if no entry's datapath matches.
                            var selPosition = -1

                            // Builds preview paths from every list entry whose type1 ends in an
                            // image suffix. selPosition is the tapped item's index among
                            // imagePaths. If several entries share a datapath, the last match wins.
                            for (bean in solutionCatalogList) {
                                if (bean != null && item.datapath == bean.datapath)
                                    selPosition = imagePaths.size
                                if (bean != null) {
                                    if (bean.type1.endsWith(".png")) {
                                        imagePaths.add(bean.datapath)
                                    } else if (bean.type1.endsWith(".jpeg")) {
                                        imagePaths.add(bean.datapath)
                                    } else if (bean.type1.endsWith(".jpg")) {
                                        imagePaths.add(bean.datapath)
                                    } else if (bean.type1.endsWith(".PNG")) {
                                        imagePaths.add(bean.datapath)
                                    } else if (bean.type1.endsWith(".JPEG")) {
                                        imagePaths.add(bean.datapath)
                                    } else if (bean.type1.endsWith(".JPG")) {
                                        imagePaths.add(bean.datapath)
                                    }
                                }
                            }
                            for (bean in solutionCatalogList) {
                                bean?.let {
                                }
                            }
                            // The preview opens only when at least one entry has an image type1.
                            if (imagePaths.size > 0) {
                                ImagePreviewUtils.lookBigMutilImage(this@InfoCentreActivity, imagePaths, selPosition)
                            }
                        } else {
                            // A file already on disk opens at once. Otherwise it is downloaded to
                            // path, and the load listener opens it.
                            if (FileUtils.isFileExists(path)) {
                                BrowseTools.openFile(this@InfoCentreActivity, path, item.name)
                            } else {
                                // With no binder, the tap is ignored and no loading dialog
                                // appears.
                                if (binder != null) {
                                    loading.show()
                                    binder!!.startDownLoad(item.id, item.name, item.datapath, path)
                                }
                            }
                        }
                    }
                }

                helper.swipeRevealLayout.findViewById<FrameLayout>(R.id.flMore).setOnClickListener {
                    // Closes the swiped row before the share sheet opens.
                    helper.swipeRevealLayout.close(true)

                    selItemBean = item
                    // ShareHelper calls this when collect is chosen. It keeps one listener, so it
                    // is set at each share, as a sub-folder's screen may have set its own. A folder
                    // entry is collected as a whole, and any other entry needs a folder picked in
                    // the bottom sheet.
                    ShareHelper.getInstance().setCollectionListener(object : ShareHelper.CollectionListener {
                        override fun onCollection() {
                            if (selItemBean != null && selItemBean?.category == "1") {
                                collectionFolder(selItemBean!!)
                            } else {
                                showCollectionDialog()
                            }
                        }
                    })
                    // The share type passed depends only on whether the entry is a folder.
                    ShareHelper.getInstance().start(this@InfoCentreActivity, if (item.category == "1") 7 else 8, item)
                }
            }
        }

        findViewById<RecyclerView>(R.id.rvInfoContent).isNestedScrollingEnabled = false
        findViewById<RecyclerView>(R.id.rvInfoContent).layoutManager = LinearLayoutManager(this@InfoCentreActivity, RecyclerView.VERTICAL, false)
        findViewById<RecyclerView>(R.id.rvInfoContent).addItemDecoration(MarginSpaceItemDecoration(1))
        findViewById<RecyclerView>(R.id.rvInfoContent).adapter = solutionCatalogAdapter
        // The empty view stays up until onSuccess hides it or shows the no-data state.
        findViewById<XEmptyView>(R.id.emptyView).show(true)
        getData()
    }

    /**
     * With isRefreshFolder true, only folderList is rebuilt from slList, and the catalog list and
     * page counters are left alone. Both modes request currentPage.
     */
    private fun getData(isRefreshFolder: Boolean = false) {
        val params = mutableMapOf<String, Any?>()
        // A null or empty id sends "" as the search value.
        params["search"] = if (TextUtils.isEmpty(id_2)) "" else id_2
        params["currentPage"] = currentPage
        params["pageSize"] = 10
        Retrofits
                .api()
                .getDataByParentIdListPage(params)
                .compose(this.bindToLifecycle())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(object : TokenSubscriber<PageBean<CatalogBean>>() {
                    override fun onSuccess(result: ResultBean<PageBean<CatalogBean>>?) {
                        // Returns early if the refresh layout can no longer be found, so nothing
                        // below touches missing views.
                        if (findViewById<SmartRefreshLayout>(R.id.refreshLayout) == null) {
                            return
                        }
                        findViewById<XEmptyView>(R.id.emptyView).hide()
                        findViewById<SmartRefreshLayout>(R.id.refreshLayout).finishRefresh()
                        findViewById<SmartRefreshLayout>(R.id.refreshLayout).finishLoadMore()
                        // A null result or null data shows the no-data state instead of changing
                        // any list.
                        result?.data?.let {
                            if (isRefreshFolder) {
                                folderList.clear()
                                folderList.addAll(result.slList)
                                folderAdapter.notifyDataSetChanged()
                            } else {
                                // Page 1 replaces the list, and later pages append to it. Example:
                                // pages 1 and 2 of size 10 give 20 rows.
                                if (currentPage == 1) {
                                    solutionCatalogList.clear()
                                }
                                solutionCatalogList.addAll(result.data.list)
                                if (solutionCatalogList.isEmpty()) {
                                    findViewById<XEmptyView>(R.id.emptyView).show("暂无资料～", R.drawable.empty_box)
                                }
                                solutionCatalogAdapter.notifyDataSetChanged()
                                // The server's page numbers replace the local ones, and the
                                // load-more check uses them.
                                currentPage = result.data.currentPage
                                totalPage = result.data.totalPage

                                // Every normal load also rebuilds the folder sheet from the same
                                // response.
                                folderList.clear()
                                folderList.addAll(result.slList)
                                folderAdapter.notifyDataSetChanged()
                            }
                        }
                                ?: let { findViewById<XEmptyView>(R.id.emptyView).show("暂无资料～", R.drawable.empty_box) }
                    }

                    override fun onFailure(e: ApiException) {
                        if (findViewById<SmartRefreshLayout>(R.id.refreshLayout) == null) {
                            return
                        }
                        findViewById<SmartRefreshLayout>(R.id.refreshLayout).finishRefresh()
                        findViewById<SmartRefreshLayout>(R.id.refreshLayout).finishLoadMore()
                        // Failures of a folder-only refresh are silent. A list failure shows an
                        // error page when the list is empty, and a toast otherwise.
                        if (!isRefreshFolder) {
                            if (solutionCatalogList.isEmpty()) {
                                // The retry action shows the empty view again and repeats the
                                // request for the current page.
                                showErrorEmptyView(findViewById(R.id.emptyView), e.msg, 0) {
                                    findViewById<XEmptyView>(R.id.emptyView).show(true)
                                    getData()
                                }
                            } else {
                                ToastUtils.showShort(e.msg)
                            }
                        }
                    }

                    override fun onTokenInvalid() {
                        logout()
                    }
                })
    }

    /**
     * Built in initCollectionDialog over folderList; getData's success path notifies it.
     */
    lateinit var folderAdapter: QuickAdapter<ExampleDetailBean.SlListBean>
    val folderList = ArrayList<ExampleDetailBean.SlListBean>()
    /**
     * Folder chosen in the bottom sheet. Tapping the same folder again clears it.
     */
    private var selFolder: ExampleDetailBean.SlListBean? = null
    private lateinit var dialogView: View
    private lateinit var bottomSheetDialog: XBottomSheetDialog
    private lateinit var rvContent: RecyclerView

    private fun initCollectionDialog() {
        dialogView = LayoutInflater
                .from(this@InfoCentreActivity)
                .inflate(R.layout.dialog_collection_layout, null, false)

        bottomSheetDialog = XBottomSheetDialog(this@InfoCentreActivity).apply {
            setContentView(dialogView)

            // Makes the design bottom sheet container transparent, so only the inflated layout's
            // own background shows.
            this.delegate.findViewById<View>(android.support.design.R.id.design_bottom_sheet).apply { this?.setBackgroundColor(resources.getColor(android.R.color.transparent)) }
        }

        // dialogView.parent exists only after setContentView above. Setting the peek height to the
        // full screen height opens the sheet fully.
        BottomSheetBehavior.from(dialogView.parent as View).apply {
            // 设置最大弹出高度
            val screenHeight = QMUIDisplayHelper.getScreenHeight(this@InfoCentreActivity)
            peekHeight = screenHeight
        }

        dialogView.findViewById<ImageView>(R.id.imgClose)?.setOnClickListener { bottomSheetDialog.dismiss() }
        dialogView.findViewById<TextView>(R.id.tvAddFolder).setOnClickListener {
            // Request code 1 is handled in onActivityResult, which reloads the folders when a
            // folder was created.
            this@InfoCentreActivity.startActivityForResult(Intent(this@InfoCentreActivity, AddFolderActivity::class.java), 1)
        }

        dialogView.findViewById<Button>(R.id.btnComplete).setOnClickListener {
            // With no folder selected, Complete does nothing and the sheet stays open.
            if (selFolder == null) {
                return@setOnClickListener
            }
            bottomSheetDialog.dismiss()

            // Only category "2" entries are sent. For any other category, the sheet closes without
            // a request.
            if (selItemBean != null && selItemBean?.category == "2") {
                collection(selItemBean!!, selFolder!!)
            }
        }

        folderAdapter = object : QuickAdapter<ExampleDetailBean.SlListBean>(this@InfoCentreActivity, R.layout.item_collection_folder, folderList) {
            override fun convert(helper: BaseAdapterHelper, item: ExampleDetailBean.SlListBean) {
                helper.getTextView(R.id.tvFolderName).text = item.name
                helper.getTextView(R.id.tvChildFolderNum).text = item.catalogcount.toString() + "个内容"

                // The tick is chosen by id, so a folder stays ticked after the list is reloaded
                // with new objects.
                helper.getImageView(R.id.imgSel).setBackgroundResource(
                        if (selFolder != null && item.id == (selFolder?.id))
                            R.drawable.ic_cb_sel
                        else
                            R.drawable.weixuanze
                )
            }
        }
        folderAdapter.setOnItemClickListener(object : BaseQuickAdapter.OnItemClickListener {
            override fun onItemClick(v: View?, position: Int) {
                val itemBean = folderList[position]
                // The toggle compares by ==, and the label falls back to "我的收藏" when nothing is
                // selected.
                selFolder = if (selFolder == itemBean) null else itemBean

                folderAdapter.notifyDataSetChanged()
                dialogView.findViewById<TextView>(R.id.tvCurrentFolder).text = "当前位置：" + if (selFolder == null) "我的收藏" else selFolder?.name
            }
        })

        rvContent = dialogView.findViewById(R.id.rvFolderContent)
        rvContent.layoutManager = LinearLayoutManager(this@InfoCentreActivity)
        rvContent.addItemDecoration(MarginSpaceItemDecoration(20, 1))
        rvContent.adapter = folderAdapter
    }

    private fun showCollectionDialog() {
        bottomSheetDialog.show()
    }

    /**
     * Collects a whole folder by its id and name, with no folder pick. Status 203 shows the
     * server's message as information, and any other reply shows success.
     */
    private fun collectionFolder(bean: CatalogBean) {
        // 收藏到目录
        Retrofits
                .api()
                .dataCatalogJoinSL(bean.id, bean.name)
                .compose(this.bindToLifecycle())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(object : TokenSubscriber<Any>(loadingDialog("收藏中")) {
                    override fun onSuccess(result: ResultBean<Any>) {
                        // Any exception thrown while showing the tip is caught and ignored.
                        findViewById<SmartRefreshLayout>(R.id.refreshLayout).finishRefresh()
                        try {
                            if (result.status == 203) {
                                showTipDialog(result.msg, QMUITipDialog.Builder.ICON_TYPE_INFO)
                            } else {
                                showTipDialog("收藏成功", QMUITipDialog.Builder.ICON_TYPE_SUCCESS)
                            }
                        } catch (e: Exception) {
                        }
                    }

                    override fun onFailure(e: ApiException) {
                        findViewById<SmartRefreshLayout>(R.id.refreshLayout).finishRefresh()
                        showTipDialog(e.msg, QMUITipDialog.Builder.ICON_TYPE_FAIL)
                    }

                    override fun onTokenInvalid() {
                        logout()
                    }
                })
    }

    /**
     * 收藏
     */
    private fun collection(bean: CatalogBean, selFolder: ExampleDetailBean.SlListBean) {
        // Sends the selected folder id with the entry's id, logo, name and link, under business
        // type "3".
        Retrofits
                .api()
                .joinSL(
                        mapOf<String, String>(
                                "catalogid" to selFolder.id,
                                "businessid" to bean.id,
                                "businesstype" to "3",
                                "businesslogo" to bean.datalogo,
                                "businessname" to bean.name,
                                "businesslink" to bean.datapath
                        )
                )
                .compose(this@InfoCentreActivity.bindToLifecycle<ResultBean<CheckCodeBean>>())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(object : TokenSubscriber<CheckCodeBean>(loadingDialog("收藏中")) {
                    override fun onSuccess(result: ResultBean<CheckCodeBean>?) {
                        if (result?.data != null) {
                            // Flag "1" means collected: folder counts are reloaded and other
                            // screens are told through RxBus. Flag "2" means already collected,
                            // and anything else is a failure.
                            if (result.data.flag == "1") {
                                ToastUtils.showShort("收藏成功")
                                getData(true)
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

    override fun onDestroy() {
        super.onDestroy()
        // Matches the bind in initData, so the service connection is not left open after the
        // screen is gone.
        ServiceUtils.unbindService(loadServiceConnection)
    }


    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // Any result other than RESULT_OK is ignored, whatever the request code.
        if (resultCode != Activity.RESULT_OK) {
            return
        }
        when (requestCode) {
            1 -> {
                // Reloads folderList from the slList of the current page's response, so a newly
                // created folder appears in the sheet.
                getData(true)
            }
        }
    }

    /**
     * Null until the service connects. It guards the download step in the list's click handler.
     */
    var binder: LoadService.LoadBinder? = null

    private val loadServiceConnection = object : ServiceConnection {
        override fun onServiceConnected(name: ComponentName?, service: IBinder?) {
            // The listener is set each time the service connects, and it routes completion back to
            // this activity.
            binder = service as LoadService.LoadBinder
            binder?.let {
                it.setLoadListener(object : LoadService.OnLoadListener {
                    override fun onLoadComplete(id: String, name: String, savePath: String) {
                        // Dismisses the loading dialog and opens the saved file under the entry's
                        // name.
                        loading.dismiss()
                        BrowseTools.openFile(this@InfoCentreActivity, savePath, name)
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

}
