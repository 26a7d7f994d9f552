/*
 * Shows one item's detail page: it loads the record for id_2 from the API, renders its title,
 * publish time and HTML body in a web view, and lets the user share it or save it into a folder.
 * initData either shows an error state or starts getData, and in both cases it then builds the
 * collection bottom sheet. getData(false) fills the whole page through showData, while
 * getData(true) only refreshes folderList, after a save or after a new folder is added. The
 * fetched bean lives in selItemBean, which the share button, the save request and the folder list
 * all read. Saving runs from the share sheet's collection callback to the bottom sheet, then a
 * folder pick, then collection().
 */
package com.norlalia.palmfactory.module.home.activities

import android.app.Activity
import android.content.Intent
import android.os.Build
import android.os.Bundle
import android.support.design.widget.BottomSheetBehavior
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.webkit.WebSettings
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView

import com.blankj.utilcode.util.ToastUtils
import com.norlalia.palmfactory.R
import com.norlalia.palmfactory.data.http.Retrofits
import com.norlalia.palmfactory.data.http.exception.ApiException
import com.norlalia.palmfactory.data.http.response.bean.ResultBean
import com.norlalia.palmfactory.data.http.subscriber.TokenSubscriber
import com.norlalia.palmfactory.module.base.activities.BaseActivity
import com.norlalia.palmfactory.module.base.adapters.quickadapter.BaseAdapterHelper
import com.norlalia.palmfactory.module.base.adapters.quickadapter.BaseQuickAdapter
import com.norlalia.palmfactory.module.base.adapters.quickadapter.QuickAdapter
import com.norlalia.palmfactory.module.collect.activities.AddFolderActivity
import com.norlalia.palmfactory.module.home.bean.CompanyDetailBean
import com.norlalia.palmfactory.module.home.view.MyScrollView
import com.norlalia.palmfactory.module.login.bean.CheckCodeBean
import com.norlalia.palmfactory.module.tbs.activities.ImageListActivity
import com.norlalia.palmfactory.module.tbs.view.ClickImageWebView
import com.norlalia.palmfactory.rxbus.RxBus
import com.norlalia.palmfactory.rxbus.event.CollectionToCatalogEvent
import com.norlalia.palmfactory.utils.ShareHelper
import com.norlalia.palmfactory.widget.dialog.XBottomSheetDialog
import com.norlalia.palmfactory.widget.recylerview.decoration.MarginSpaceItemDecoration
import com.qmuiteam.qmui.util.QMUIDisplayHelper
import com.qmuiteam.qmui.widget.QMUIEmptyView
import com.qmuiteam.qmui.widget.QMUITopBar

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

import org.jsoup.Jsoup

class CompanyDetailActivity : BaseActivity() {

    // Filled from the "id" extra by CompanyDetailActivity$$ARouter$$Autowired
    @JvmField
    var id_2: String = ""

    // Filled from the "logo" extra by CompanyDetailActivity$$ARouter$$Autowired
    @JvmField
    var logo: String = ""

    override fun layoutId(): Int = R.layout.activity_company_detail

    override fun initView() {

        // setTitle returns the title TextView, which is kept so the scroll listener can fade it
        // along with the bar.
        val tvTitle = findViewById<QMUITopBar>(R.id.topBar).setTitle("公司介绍")
        findViewById<QMUITopBar>(R.id.topBar).addLeftBackImageButton().setOnClickListener { onBackPressed() }
        // The 30dp threshold is converted to pixels; on a 3x density screen it is 90px, so a value
        // of 91 gives bar alpha 180 and title alpha 0.5.
        val height = QMUIDisplayHelper.dpToPx(30)
        val topBar = findViewById<QMUITopBar>(R.id.topBar)
        // Fade the top bar once the content is scrolled past the threshold
        findViewById<MyScrollView>(R.id.myScrollView).setOnScrollListener {
            if (it > height) {
                topBar.setBackgroundAlpha(180)
                tvTitle.alpha = 0.5f
            } else {
                topBar.setBackgroundAlpha(255)
                tvTitle.alpha = 1f
            }
        }

        val webSettings = findViewById<ClickImageWebView>(R.id.wbContent).settings
        webSettings.defaultTextEncodingName = "utf-8"
        // TEXT_AUTOSIZING only exists from API 19, so older versions fall back to NORMAL.
        if (Build.VERSION.SDK_INT >= 19) {
            webSettings.layoutAlgorithm = WebSettings.LayoutAlgorithm.TEXT_AUTOSIZING
        } else {
            webSettings.layoutAlgorithm = WebSettings.LayoutAlgorithm.NORMAL
        }
    }

    override fun initData(savedInstanceState: Bundle?) {
        // With no id there is nothing to request, so the error state is shown straight away.
        if (id_2.isEmpty()) {
            findViewById<QMUIEmptyView>(R.id.emptyView).show("数据异常", "")
        } else {
            getData()
        }
        // This must run here even on the error path, because showData and the folder refresh use
        // folderAdapter, which is only assigned in initCollectionDialog. The response is delivered
        // on the main thread after initData returns, so the adapter exists by then.
        initCollectionDialog()
    }

    /**
     * The no-argument form is the full page load, which the retry button in onFailure also uses.
     */
    fun getData() {
        getData(false)
    }

    /**
     * When isRefreshFolder is true, no loading state is shown and no error view is shown, so a
     * failed folder refresh leaves the page as it was.
     */
    private fun getData(isRefreshFolder: Boolean) {
        if (!isRefreshFolder) {
            findViewById<QMUIEmptyView>(R.id.emptyView).show(true)
        }

        Retrofits.api().getCompanyNewsDetail(id_2)
                .compose(bindToLifecycle())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(object : TokenSubscriber<CompanyDetailBean>() {
                    override fun onSuccess(result: ResultBean<CompanyDetailBean>?) {
                        if (result?.data != null) {
                            findViewById<QMUIEmptyView>(R.id.emptyView).hide()
                            // selItemBean is replaced on every success, and logo comes from the
                            // Intent rather than the response, so it is copied onto each new bean.
                            selItemBean = result.data
                            selItemBean.logo = logo

                            // A refresh only swaps the folder rows, so the web view is not
                            // reloaded and no top bar button is added again.
                            if (isRefreshFolder) {
                                folderList.clear()
                                folderList.addAll(result.data.slList)
                                folderAdapter.notifyDataSetChanged()
                            } else {
                                showData(result.data)
                            }

                        } else if (!isRefreshFolder) {
                            findViewById<QMUIEmptyView>(R.id.emptyView).show("数据异常", "")
                        }
                    }

                    override fun onFailure(e: ApiException) {
                        if (!isRefreshFolder) {
                            // Retry shows the loading state again and repeats the full load.
                            showErrorEmptyView(findViewById(R.id.emptyView), e.msg, View.OnClickListener {
                                findViewById<QMUIEmptyView>(R.id.emptyView).show(true)
                                getData()
                            })
                        }
                    }

                    // An invalid token logs the user out, whether this is a page load or a
                    // refresh.
                    override fun onTokenInvalid() {
                        logout()
                    }

                })
    }

    /**
     * Reading this before the first successful response throws
     * UninitializedPropertyAccessException. The share button is only added in showData, after it
     * has been set.
     */
    lateinit var selItemBean: CompanyDetailBean

    fun showData(data: CompanyDetailBean) {
        // Any exception while filling the page swaps the page for the same error state that an
        // empty response gets.
        try {
            findViewById<TextView>(R.id.tvTitle).text = data.title
            findViewById<TextView>(R.id.tvTime).text = "发布时间：${data.publishtime}"

            // The body is wrapped by getHtmlData so images fit the screen. The base URL is null,
            // so relative links have no origin.
            findViewById<ClickImageWebView>(R.id.wbContent)
                    .loadDataWithBaseURL(null, getHtmlData(data.content), "text/html", "utf-8", null)

            // The same HTML is parsed again to collect each img src in document order. For
            // example, a body with a.png then b.png gives the list [a.png, b.png], and the value
            // the click listener passes goes out as selUrl.
            val doc = Jsoup.parse(data.content)
            val imgList = ArrayList<String>()
            doc.select("img").forEach {
                imgList.add(it.attr("src"))
            }
            findViewById<ClickImageWebView>(R.id.wbContent).setOnImageClickListener {
                startActivity(Intent(this@CompanyDetailActivity, ImageListActivity::class.java)
                        .putExtra("imgList", imgList)
                        .putExtra("selUrl", it))
            }
            findViewById<QMUITopBar>(R.id.topBar).addRightImageButton(R.drawable.tab_more, R.id.qmui_right_img_more).setOnClickListener {
                ShareHelper.getInstance().start(this@CompanyDetailActivity, 9, selItemBean)
            }

            // The collection callback is set on the shared ShareHelper instance so that its
            // collect action opens this screen's bottom sheet.
            ShareHelper.getInstance().setCollectionListener(object : ShareHelper.CollectionListener {
                override fun onCollection() {
                    showCollectionDialog()
                }
            })



            // Folder rows come from the same response as the content, which is also why a refresh
            // refetches the whole record.
            folderList.clear()
            folderList.addAll(data.slList)
            folderAdapter.notifyDataSetChanged()
        } catch (e: Exception) {
            findViewById<QMUIEmptyView>(R.id.emptyView).show("数据异常", "")
        }
    }

    private lateinit var dialogView: View
    private lateinit var bottomSheetDialog: XBottomSheetDialog
    lateinit var folderAdapter: QuickAdapter<CompanyDetailBean.SlListBean>
    /**
     * folderList is the list handed to folderAdapter, and the click listener indexes into it by
     * position. Both load paths clear and refill it in place, then notify the adapter.
     */
    val folderList = arrayListOf<CompanyDetailBean.SlListBean>()
    /**
     * A null value means no folder is chosen, and the complete button then does nothing.
     */
    private var selFolder: CompanyDetailBean.SlListBean? = null
    private lateinit var rvContent: RecyclerView


    private fun initCollectionDialog() {
        dialogView = LayoutInflater.from(this).inflate(R.layout.dialog_collection_layout, null, false)
        bottomSheetDialog = XBottomSheetDialog(this)
        bottomSheetDialog.setContentView(dialogView)
        // The sheet container's background is made transparent so that only the inflated layout
        // draws one.
        val design_bottom_sheet = bottomSheetDialog.delegate.findViewById<View>(R.id.design_bottom_sheet)
        if (design_bottom_sheet != null) {
            design_bottom_sheet.setBackgroundColor(resources.getColor(android.R.color.transparent))
        }
        // Open the sheet at full screen height
        val mBehavior = BottomSheetBehavior.from(dialogView.parent as View)
        mBehavior.setPeekHeight(QMUIDisplayHelper.getScreenHeight(this))

        dialogView.findViewById<ImageView>(R.id.imgClose)?.setOnClickListener { bottomSheetDialog.dismiss() }

        dialogView.findViewById<TextView>(R.id.tvAddFolder).setOnClickListener {
            // Request code 1 is the one onActivityResult checks before refreshing the folders.
            startActivityForResult(Intent(this, AddFolderActivity::class.java), 1)
        }

        dialogView.findViewById<Button>(R.id.btnComplete).setOnClickListener {
            // With nothing selected, the sheet stays open and no request is sent.
            if (selFolder != null) {
                bottomSheetDialog.dismiss()
                collection(selFolder!!.id)
            }
        }

        folderAdapter = object : QuickAdapter<CompanyDetailBean.SlListBean>(this, R.layout.item_collection_folder, folderList) {
            override fun convert(helper: BaseAdapterHelper, item: CompanyDetailBean.SlListBean) {
                helper.getTextView(R.id.tvFolderName).text = item.name

                helper.getTextView(R.id.tvChildFolderNum).text = "${item.catalogcount}个内容"

                // The highlight matches by id rather than by object, so a selection still shows
                // after a refresh refills the list with new objects.
                helper.getImageView(R.id.imgSel).setBackgroundResource(if (selFolder != null && item.id == selFolder!!.id) R.drawable.ic_cb_sel else R.drawable.weixuanze)

            }
        }

        folderAdapter.setOnItemClickListener(object : BaseQuickAdapter.OnItemClickListener {
            override fun onItemClick(view: View?, i: Int) {
                // The position is used directly as an index into folderList, which backs the
                // adapter.
                val item = folderList[i]
                // Clicking the selected folder again clears the selection
                selFolder = if (selFolder == item) null else item
                folderAdapter.notifyDataSetChanged()
                // The location label falls back to the default collection name whenever the
                // selection is cleared.
                dialogView.findViewById<View>(R.id.tvCurrentFolder).let {
                    (it as TextView).text = "当前位置：${if (selFolder == null) "我的收藏" else selFolder?.name}"
                }
            }
        })

        rvContent = dialogView.findViewById(R.id.rvFolderContent)
        rvContent.layoutManager = LinearLayoutManager(this@CompanyDetailActivity)
        rvContent.addItemDecoration(MarginSpaceItemDecoration(20, 1))
        rvContent.adapter = folderAdapter

    }

    private fun showCollectionDialog() {
        bottomSheetDialog.show()
    }

    private fun collection(catalogId: String) {
        // The body names the chosen folder, the record's newsid and its title, and sends logo and
        // link as empty strings.
        Retrofits.api().joinSL(mapOf(
                "catalogid" to catalogId,
                "businessid" to selItemBean.newsid,
                "businesstype" to 5,
                "businesslogo" to "",
                "businessname" to selItemBean.title,
                "businesslink" to ""
        )
        ).compose(bindToLifecycle())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(object : TokenSubscriber<CheckCodeBean>(loadingDialog("收藏中")) {
                    override fun onSuccess(result: ResultBean<CheckCodeBean>?) {
                        if (result?.data != null) {
                            // Flag "1" means the item was saved. The folders are then refetched so
                            // their counts update, and a CollectionToCatalogEvent is posted on
                            // RxBus. Flag "2" means it was already saved, and any other flag or a
                            // missing body counts as a failure.
                            if (result.data.flag == "1") {
                                showTipDialog("收藏成功", 2)
                                getData(true)
                                RxBus.get().post(CollectionToCatalogEvent())
                            } else if (result.data.flag == "2") {
                                showTipDialog("内容已收藏", 4)
                            } else {
                                showTipDialog("收藏失败", 3)
                            }
                        } else {
                            showTipDialog("收藏失败", 3)
                        }
                    }

                    // The sheet was dismissed before the request, so on failure only a toast is
                    // shown.
                    override fun onFailure(e: ApiException) {
                        ToastUtils.showShort(e.msg)
                    }

                    override fun onTokenInvalid() {
                        logout()
                    }
                })
    }

    private fun getHtmlData(bodyHTML: String): String {
        // The viewport meta and the img max-width of 100% make images scale down to the web view's
        // width.
        val head = "<html><head><meta name=\"viewport\" content=\"width=device-width, initial-scale=1.0, user-scalable=no\"> <style>img{max-width: 100%; width:auto; height:auto;}</style></head>"
        return "$head<body>$bodyHTML</body></html>"
    }


    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // Only request 1 that returns RESULT_OK refreshes the folders, so a cancelled folder
        // creation leaves the list unchanged.
        if (resultCode == Activity.RESULT_OK && requestCode == 1) {
            getData(true)
        }
    }
}
