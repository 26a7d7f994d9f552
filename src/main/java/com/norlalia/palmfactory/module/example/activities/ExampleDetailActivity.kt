/*
 * Shows one example case: its title, publish time and HTML body in a WebView, with tappable images
 * and a share menu that can collect the case into a folder. initView builds the top bar's scroll
 * fade, the collection bottom sheet and the WebView settings; initData then loads the detail for
 * eid. The same request runs in two modes: a full load that fills the page, and a quiet refresh
 * that only replaces the folder list. The quiet refresh runs after a successful collection or
 * after AddFolderActivity returns. selItemBean holds the last loaded detail, and sharing and
 * collecting both read it, so they rely on a completed load.
 */
package com.norlalia.palmfactory.module.example.activities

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

import com.alibaba.android.arouter.facade.annotation.Autowired
import com.blankj.utilcode.util.ToastUtils
import com.norlalia.palmfactory.R
import com.norlalia.palmfactory.data.http.Retrofits
import com.norlalia.palmfactory.data.http.exception.ApiException
import com.norlalia.palmfactory.data.http.response.bean.ResultBean
import com.norlalia.palmfactory.data.http.subscriber.TokenSubscriber
import com.norlalia.palmfactory.module.base.activities.BaseActivity
import com.norlalia.palmfactory.module.base.adapters.quickadapter.BaseAdapterHelper
import com.norlalia.palmfactory.module.base.adapters.quickadapter.QuickAdapter
import com.norlalia.palmfactory.module.collect.activities.AddFolderActivity
import com.norlalia.palmfactory.module.example.bean.ExampleDetailBean
import com.norlalia.palmfactory.module.login.bean.CheckCodeBean
import com.norlalia.palmfactory.module.tbs.activities.ImageListActivity
import com.norlalia.palmfactory.rxbus.RxBus
import com.norlalia.palmfactory.rxbus.event.CollectionToCatalogEvent
import com.norlalia.palmfactory.utils.ShareHelper
import com.norlalia.palmfactory.widget.dialog.XBottomSheetDialog
import com.norlalia.palmfactory.widget.recylerview.decoration.MarginSpaceItemDecoration
import com.qmuiteam.qmui.util.QMUIDisplayHelper

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

import kotlinx.android.synthetic.main.activity_example_detail.*

import org.jsoup.Jsoup

class ExampleDetailActivity : BaseActivity() {


    @JvmField
    @Autowired(name = "id")
    var eid = ""


    override fun layoutId() = R.layout.activity_example_detail

    /**
     * The adapter and both load modes share this list; it is cleared and refilled in place, so the
     * adapter keeps its reference.
     */
    internal val folderList = ArrayList<ExampleDetailBean.SlListBean>()
    internal lateinit var folderAdapter: QuickAdapter<ExampleDetailBean.SlListBean>
    /**
     * This is the folder ticked in the dialog, or null when none is ticked; the complete button
     * does nothing while it is null.
     */
    private var selFolder: ExampleDetailBean.SlListBean? = null

    private lateinit var dialogView: View
    private lateinit var bottomSheetDialog: XBottomSheetDialog
    private lateinit var rvContent: RecyclerView

    override fun initView() {
        val tvTitle = topBar.setTitle("行业案例")
        topBar.addLeftBackImageButton().setOnClickListener {
            onBackPressed()
        }
        // The threshold is 30dp in pixels. Past it, the bar's alpha drops to 180 of 255 and the
        // title fades to half; at or below it, both return to full.
        val height = QMUIDisplayHelper.dpToPx(30)
        myScrollView.setOnScrollListener {
            if (it > height) {
                topBar.setBackgroundAlpha(180)
                tvTitle.alpha = 0.5f
            } else {
                topBar.setBackgroundAlpha(255)
                tvTitle.alpha = 1f
            }
        }
        // This must run before any load, because showData and the refresh path both call
        // notifyDataSetChanged on the lateinit folderAdapter created here.
        initCollectionDialog()

        wbContent.settings.defaultTextEncodingName = "utf-8"
        // TEXT_AUTOSIZING needs KitKat or later; older versions fall back to NORMAL.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            wbContent.settings.layoutAlgorithm = WebSettings.LayoutAlgorithm.TEXT_AUTOSIZING
        } else {
            wbContent.settings.layoutAlgorithm = WebSettings.LayoutAlgorithm.NORMAL
        }
    }

    override fun initData(savedInstanceState: Bundle?) {
        // Without an id, the error state is shown and no request is sent.
        if (eid.isEmpty()) {
            emptyView.show("数据异常", "")
            return
        }
        getData()
    }

    /**
     * This is assigned only from a successful response that carries data.
     */
    internal lateinit var selItemBean: ExampleDetailBean

    fun getData() {
        getData(false)
    }

    /**
     * When isRefreshFolder is true, no loading or error view is shown and only folderList is
     * replaced; when false, the whole page is filled and failures replace it with an error view.
     */
    private fun getData(isRefreshFolder: Boolean) {
        if (!isRefreshFolder) {
            emptyView.show(true)
        }
        Retrofits.api()
                .getExampleDetail(eid)
                .compose(bindToLifecycle())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(object : TokenSubscriber<ExampleDetailBean>() {
                    override fun onSuccess(result: ResultBean<ExampleDetailBean>?) {
                        if (result?.data != null) {
                            emptyView.hide()
                            selItemBean = result.data!!
                            if (isRefreshFolder) {
                                folderList.clear()
                                folderList.addAll(result.data!!.slList)
                                folderAdapter.notifyDataSetChanged()
                            } else {
                                showData(result.data!!)
                            }
                        } else if (!isRefreshFolder) {
                            emptyView.show("数据异常", "")
                        }
                    }

                    override fun onFailure(e: ApiException) {
                        if (!isRefreshFolder) {
                            // The retry action shows loading again and repeats a full load.
                            showErrorEmptyView(emptyView, e.msg, View.OnClickListener {
                                emptyView.show(true)
                                getData()
                            })
                        }
                    }

                    // An invalid token logs the user out in either mode.
                    override fun onTokenInvalid() {
                        logout()
                    }
                })

    }

    internal fun showData(data: ExampleDetailBean) {
        try {
            tvTitle.text = data.exampleMap.title
            tvTime.text = String.format("发布时间：%s", data.exampleMap.publishtime)
            // The body is wrapped by getHtmlData so images fit the width; the base URL is null.
            wbContent.loadDataWithBaseURL(null, getHtmlData(data.exampleMap.content), "text/html", "utf-8", null)

            val imgList = ArrayList<String>()
            // Image URLs are taken from the same raw content in document order, so the viewer gets
            // the full list plus the tapped URL as selUrl.
            val tmpDoc = Jsoup.parse(data.exampleMap.content)
            //获取所有img标签
            val tmpImgElements = tmpDoc.select("img")
            //获取所有imge标签的url,并填充到imgList中
            tmpImgElements.mapTo(imgList) { it.attr("src") }

            wbContent.setOnImageClickListener {
                startActivity(Intent(this, ImageListActivity::class.java)
                        .putExtra("imgList", imgList)
                        .putExtra("selUrl", it))
            }
            // The more button opens the share panel with type 2 and the loaded example; the
            // panel's collection entry comes back through the listener below.
            topBar.addRightImageButton(R.drawable.tab_more, R.id.qmui_right_img_more).setOnClickListener {
                ShareHelper.instance.start(this, 2, selItemBean.exampleMap)
            }
            ShareHelper.instance.setCollectionListener(object : ShareHelper.CollectionListener {
                override fun onCollection() {
                    showCollectionDialog()
                }
            })
            folderList.clear()
            folderList.addAll(data.slList)
            folderAdapter.notifyDataSetChanged()
        } catch (e: Exception) {
            emptyView.show("数据异常", "")
        }
    }


    private fun initCollectionDialog() {
        dialogView = LayoutInflater.from(this).inflate(R.layout.dialog_collection_layout, null, false)
        bottomSheetDialog = XBottomSheetDialog(this)
        bottomSheetDialog.run {
            setContentView(dialogView)
            // The sheet container's background is cleared, so only the inflated layout's own
            // background shows.
            delegate.findViewById<View>(R.id.design_bottom_sheet)?.setBackgroundColor(resources.getColor(android.R.color.transparent))
        }
        // This takes the behavior from the parent that setContentView put dialogView in, so it has
        // to come after that call; a peek height of the full screen height makes the collapsed
        // sheet span the screen.
        val behavior = BottomSheetBehavior.from(dialogView.parent as View)

        behavior.run {
            peekHeight = QMUIDisplayHelper.getScreenHeight(this@ExampleDetailActivity)
        }
        dialogView.findViewById<ImageView>(R.id.imgClose)?.setOnClickListener { bottomSheetDialog.dismiss() }
        dialogView.findViewById<TextView>(R.id.tvAddFolder).setOnClickListener {
            // Request code 1 is the one onActivityResult answers with a folder refresh.
            startActivityForResult(Intent(this@ExampleDetailActivity, AddFolderActivity::class.java), 1)
        }

        dialogView.findViewById<Button>(com.emfg.dddsales.R.id.btnComplete).setOnClickListener {
            // The dialog closes and the case is collected into the ticked folder only when a
            // folder is ticked.
            if (selFolder != null) {
                bottomSheetDialog.dismiss()
                selFolder!!.id.let {
                    collection(it)
                }
            }
        }
        folderAdapter = object : QuickAdapter<ExampleDetailBean.SlListBean>(
                this, R.layout.item_collection_folder, folderList) {
            // Each row shows the folder name and its item count followed by "个内容"; only the row
            // whose id matches selFolder's id gets the ticked icon.
            override fun convert(helper: BaseAdapterHelper, item: ExampleDetailBean.SlListBean) {
                helper.getTextView(R.id.tvFolderName).text = item.name
                helper.getTextView(R.id.tvChildFolderNum).text = item.catalogcount.toString() + "个内容"
                helper.getImageView(R.id.imgSel).setBackgroundResource(
                        if (selFolder != null && item.id == selFolder?.id)
                            R.drawable.ic_cb_sel
                        else R.drawable.weixuanze
                )
            }
        }
        folderAdapter.setOnItemClickListener { view, position ->
            val folder = folderList[position]
            // Tapping the ticked folder again unticks it, and tapping another folder moves the
            // tick there. The whole list is redrawn so the old tick clears, and the label falls
            // back to 我的收藏 when nothing is ticked.
            if (selFolder == folder) {
                selFolder = null
            } else {
                selFolder = folder
            }
            folderAdapter.notifyDataSetChanged()
            dialogView.findViewById<TextView>(R.id.tvCurrentFolder).text = "当前位置：" + (if (selFolder == null) "我的收藏" else selFolder?.name)
        }
        rvContent = dialogView.findViewById(R.id.rvFolderContent)
        rvContent.layoutManager = LinearLayoutManager(this)
        rvContent.addItemDecoration(MarginSpaceItemDecoration(20, 1))
        rvContent.adapter = folderAdapter
    }


    private fun showCollectionDialog() {
        bottomSheetDialog.show()
    }


    /**
     * This sends the folder id with the loaded example's eid, logo and title, using businesstype 2
     * and an empty link.
     */
    private fun collection(catalogId: String) {
        Retrofits.api()
                .joinSL(mapOf(
                        "catalogid" to catalogId,
                        "businessid" to selItemBean.exampleMap.eid,
                        "businesstype" to 2,
                        "businesslogo" to selItemBean.exampleMap.logo,
                        "businessname" to selItemBean.exampleMap.title,
                        "businesslink" to ""
                ))
                .compose(bindToLifecycle())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(object : TokenSubscriber<CheckCodeBean>(loadingDialog("收藏中")) {
                    override fun onSuccess(result: ResultBean<CheckCodeBean>?) {
                        if (result?.data != null) {
                            // Flag "1" means saved: folder counts are refreshed quietly and a
                            // CollectionToCatalogEvent is posted on RxBus. Flag "2" means already
                            // collected. Any other flag, or missing data, shows the failure tip.
                            if (result.data!!.flag == "1") {
                                showTipDialog("收藏成功", 2)
                                getData(true)
                                RxBus.get().post(CollectionToCatalogEvent())
                            } else if (result.data!!.flag == "2") {
                                showTipDialog("内容已收藏", 4)
                            } else {
                                showTipDialog("收藏失败", 3)
                            }
                        } else {
                            showTipDialog("收藏失败", 3)
                        }
                    }

                    // A failed request only shows its message as a toast; the dialog stays closed.
                    override fun onFailure(e: ApiException) {
                        ToastUtils.showShort(e.msg)
                    }

                    override fun onTokenInvalid() {
                        logout()
                    }
                })
    }


    /**
     * The viewport tag and img max-width 100% keep the body at device width, with images never
     * wider than the screen.
     */
    private fun getHtmlData(bodyHTML: String): String {
        return "<html><head><meta name=\"viewport\" content=\"width=device-width, initial-scale=1.0, user-scalable=no\"> <style>img{max-width: 100%; width:auto; height:auto;}</style></head><body>$bodyHTML</body></html>"
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, result: Intent?) {
        // Only an OK result for request 1 (from AddFolderActivity) triggers the quiet folder
        // refresh; other results are ignored.
        if (resultCode == Activity.RESULT_OK) {
            when (requestCode) {
                1        ->//添加收藏夹
                    getData(true)
            }
        }
    }


}
