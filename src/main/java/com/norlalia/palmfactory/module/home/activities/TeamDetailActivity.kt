/*
 * Shows a team's detail page and lets the user save it into a collection folder. initView sets up
 * the fading top bar and the WebView settings. initData checks the injected id and calls getData,
 * which fetches the detail and passes it to showData to fill the title, time, HTML body and image
 * taps. A bottom sheet built once by initCollectionDialog lists the folders that came with the
 * detail (slList); the user picks one, and its complete button calls collection. After a
 * successful save, or a folder added in AddFolderActivity, getData(true) fetches again only to
 * replace folderList, which the sheet's adapter shares.
 */
package com.norlalia.palmfactory.module.home.activities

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
import com.norlalia.palmfactory.module.home.bean.TeamDetailBean
import com.norlalia.palmfactory.module.home.bean.TeamDetailBean.SlListBean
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

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

import java.io.Serializable

import kotlinx.android.synthetic.main.activity_company_detail.*

import org.jsoup.Jsoup

class TeamDetailActivity : BaseActivity() {
    @JvmField
    var id_2: String = ""

    @JvmField
    var logo: String = ""

    /**
     * Built in initCollectionDialog. initData starts getData before building it, but the result is
     * delivered on the main thread after initData returns, so the adapter already exists when
     * showData or a refresh uses it.
     */
    internal lateinit var folderAdapter: QuickAdapter<SlListBean>
    internal val folderList = ArrayList<SlListBean>()


    /**
     * Set on every successful fetch. The share button and collection both read it, so they need a
     * load to have succeeded first.
     */
    internal lateinit var selItemBean: TeamDetailBean
    /**
     * The folder picked in the sheet; null means none is picked, and then the complete button does
     * nothing.
     */
    private var selFolder: SlListBean? = null
    private lateinit var bottomSheetDialog: XBottomSheetDialog
    private lateinit var dialogView: View
    private lateinit var rvContent: RecyclerView

    override fun layoutId(): Int = R.layout.activity_company_detail

    override fun initView() {
        val tvTitle = topBar.setTitle("团队介绍")
        topBar.addLeftBackImageButton().setOnClickListener { onBackPressed() }


        // The threshold is 30dp in pixels. Scrolling past it makes the bar translucent (alpha 180
        // of 255) and half-fades the title; scrolling back above it restores both.
        val insideTopBarHeight = QMUIDisplayHelper.dpToPx(30)
        myScrollView.setOnScrollListener(object : MyScrollView.OnScrollListener {
            override fun onScroll(scrollY: Int) {
                if (scrollY > insideTopBarHeight) {
                    topBar.setBackgroundAlpha(180)
                    tvTitle.alpha = 0.5f
                } else {
                    topBar.setBackgroundAlpha(255)
                    tvTitle.alpha = 1f
                }
            }
        })

        wbContent.settings.defaultTextEncodingName = "utf-8"
        // TEXT_AUTOSIZING exists only from KitKat (API 19), so older devices fall back to NORMAL.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            @Suppress("deprecation")
            wbContent.settings.layoutAlgorithm = WebSettings.LayoutAlgorithm.TEXT_AUTOSIZING
        } else {
            @Suppress("deprecation")
            wbContent.settings.layoutAlgorithm = WebSettings.LayoutAlgorithm.NORMAL
        }
    }

    override fun initData(savedInstanceState: Bundle?) {
        if (id_2.isEmpty()) {
            emptyView.show("数据异常", "")
        } else {
            getData()
        }
        // Built even when the id is empty, so folderAdapter is initialised on every path.
        initCollectionDialog()
    }

    /**
     * With isRefreshFolder true the reload is silent: no loading view, errors and empty results
     * are ignored, and only the folder list is replaced, with no call to showData.
     */
    internal fun getData(isRefreshFolder: Boolean = false) {
        if (!isRefreshFolder) {
            emptyView.show(true)
        }
        Retrofits.api().getCompanyTeamDetailById(id_2)
                .compose(bindToLifecycle())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(object : TokenSubscriber<TeamDetailBean>() {
                    override fun onSuccess(result: ResultBean<TeamDetailBean>?) {
                        if (null != result && null != result.data) {
                            emptyView.hide()
                            selItemBean = result.data!!
                            // The logo from the Intent overwrites whatever the response held; this
                            // runs on refreshes too, because selItemBean is reassigned each time.
                            selItemBean.logo = logo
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
                            // Only a full load reaches this point, so the retry button repeats a
                            // full load with the loading view shown.
                            showErrorEmptyView(emptyView, e.msg, View.OnClickListener {
                                emptyView.show(true)
                                getData()
                            })
                        }
                    }

                    override fun onTokenInvalid() {
                        logout()
                    }
                })
    }

    internal fun showData(data: TeamDetailBean) {
        try {
            // Any exception while filling the page replaces it with the data-error empty view.
            tvTitle.text = data.title
            tvTime.text = "发布时间：${data.publishtime}"
            // getHtmlData wraps the raw body so that images fit the screen width.
            wbContent.loadDataWithBaseURL(null, getHtmlData(data.content), "text/html", "utf-8", null);


            // The same HTML is parsed to collect every img src in document order. A tap on an
            // image opens ImageListActivity with the whole list and the tapped URL, so the viewer
            // can page through all the images.
            val doc = Jsoup.parse(data.content)
            val eleImgList = doc.select("img")
            val imgList = mutableListOf<String>()
            for (img in eleImgList) {
                imgList.add(img.attr("src"))
            }
            wbContent.setOnImageClickListener(object : ClickImageWebView.OnImageClickListener {
                override fun OnClickImage(url: String) {
                    startActivity(Intent(this@TeamDetailActivity, ImageListActivity::class.java)
                            .putExtra("imgList", imgList as Serializable?)
                            .putExtra("selUrl", url)
                    )
                }
            })
            // The more button opens the share sheet with code 11 and the current selItemBean. The
            // sheet's collection option comes back through the listener registered on the same
            // ShareHelper instance and opens the folder sheet.
            topBar.addRightImageButton(R.drawable.tab_more, R.id.qmui_right_img_more)
                    .setOnClickListener {
                        ShareHelper.getInstance().start(this@TeamDetailActivity, 11, selItemBean as java.io.Serializable)
                    }
            ShareHelper.getInstance()
                    .setCollectionListener(object : ShareHelper.CollectionListener {
                        override fun onCollection() {
                            //收藏
                            showCollectionDialog()
                        }
                    })
            // The adapter holds this same list object, so it is cleared and refilled in place and
            // never replaced.
            folderList.clear()
            this.folderList.addAll(data.slList)
            folderAdapter.notifyDataSetChanged()
        } catch (e: Exception) {
            emptyView.show("数据异常", "")
        }
    }

    private fun initCollectionDialog() {
        // The sheet's content is inflated without a parent. setContentView then places it in the
        // sheet container.
        dialogView = LayoutInflater.from(this).inflate(R.layout.dialog_collection_layout, null, false)
        //初始化Dialog
        bottomSheetDialog = XBottomSheetDialog(this)
        //关联弹框布局
        bottomSheetDialog.setContentView(dialogView)
        //给弹框最外层布局设置透明
        val viewGroup: View? = bottomSheetDialog.delegate.findViewById(R.id.design_bottom_sheet)
        viewGroup?.setBackgroundColor(resources.getColor(android.R.color.transparent))
        // BottomSheetBehavior.from needs the content view's parent, which exists only after
        // setContentView above.
        val behavior = BottomSheetBehavior.from(dialogView.parent as View)
        //完全展开dialog
        behavior.peekHeight = QMUIDisplayHelper.getScreenHeight(this)

        dialogView.findViewById<ImageView>(R.id.imgClose)?.setOnClickListener {
            bottomSheetDialog.dismiss()
        }

        dialogView.findViewById<TextView>(R.id.tvAddFolder).setOnClickListener {
            // Request code 1 is matched in onActivityResult, which reloads the folders once a new
            // one is created.
            startActivityForResult(Intent(this, AddFolderActivity::class.java), 1)
        }

        dialogView.findViewById<Button>(com.emfg.dddsales.R.id.btnComplete).setOnClickListener {
            //选好了
            if (null != selFolder) {
                bottomSheetDialog.dismiss()
                collection(selFolder!!.id)
            }
        }

        // A row shows the checked icon when its id equals the picked folder's id, and the
        // unchecked icon otherwise; every tap re-binds all rows.
        folderAdapter = object : QuickAdapter<SlListBean>(this, R.layout.item_collection_folder, folderList) {
            override fun convert(helper: BaseAdapterHelper, item: SlListBean) {
                helper.getTextView(R.id.tvFolderName).text = item.name
                helper.getTextView(R.id.tvChildFolderNum).text = "${item.catalogcount}个内容"
                helper.getImageView(R.id.imgSel).setBackgroundResource(
                        if (selFolder != null && item.id == selFolder!!.id) {
                            R.drawable.ic_cb_sel
                        } else {
                            R.drawable.weixuanze
                        }
                )
            }
        }
        folderAdapter.setOnItemClickListener(object : BaseQuickAdapter.OnItemClickListener {
            override fun onItemClick(view: View, position: Int) {
                val folder = folderList[position]
                // Tapping the picked folder again clears the choice. For example, tap A picks A,
                // tap A again gives null, and tap B picks B. The label then shows the folder's
                // name, or the default text when nothing is picked.
                selFolder = if (selFolder == folder) {
                    null
                } else {
                    folder
                }
                folderAdapter.notifyDataSetChanged()
                (dialogView.findViewById<View>(R.id.tvCurrentFolder) as TextView).text = "当前位置：${if (selFolder == null) {
                    "我的收藏"
                } else {
                    selFolder?.name
                }}"
            }
        })
        // The list uses the folder adapter built just above.
        rvContent = dialogView.findViewById<View>(R.id.rvFolderContent) as RecyclerView
        rvContent.layoutManager = LinearLayoutManager(this)
        rvContent.addItemDecoration(MarginSpaceItemDecoration(20, 1))
        rvContent.adapter = folderAdapter

    }

    private fun showCollectionDialog() {
        bottomSheetDialog.show()
    }

    private fun collection(catalogId: String) {
        // Saves the team into the chosen folder, sending its teamid and title with business type 6
        // and an empty logo and link.
        Retrofits.api().joinSL(mapOf(
                "catalogid" to catalogId,
                "businessid" to selItemBean.teamid,
                "businesstype" to 6,
                "businesslogo" to "",
                "businessname" to selItemBean.title,
                "businesslink" to ""
        )).compose(bindToLifecycle())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(object : TokenSubscriber<CheckCodeBean>(loadingDialog("收藏中")) {
                    override fun onSuccess(result: ResultBean<CheckCodeBean>?) {
                        if (null != result && result.data != null) {
                            // Flag "1" means saved: a tip is shown, the folder list is reloaded
                            // and a CollectionToCatalogEvent is posted. "2" means it was already
                            // saved. Any other flag, or missing data, shows a failure tip.
                            if (result.data?.flag == "1") {
                                showTipDialog("收藏成功", 2)
                                getData(true)
                                RxBus.get().post(CollectionToCatalogEvent())
                            } else if (result.data?.flag == "2") {
                                showTipDialog("内容已收藏", 4)
                            } else {
                                showTipDialog("收藏失败", 3)
                            }
                        } else {
                            showTipDialog("收藏失败", 3)
                        }
                    }

                    override fun onFailure(e: ApiException) {
                        // A request error only shows a toast, with no tip dialog.
                        ToastUtils.showShort(e.msg)
                    }

                    override fun onTokenInvalid() {
                        logout()
                    }
                })
    }

    private fun getHtmlData(bodyHTML: String): String {
        // The viewport is set to the device width with zoom turned off, and img max-width 100%
        // keeps wide images inside the screen.
        return "<html><head><meta name=\"viewport\" content=\"width=device-width, initial-scale=1.0, user-scalable=no\"> <style>img{max-width: 100%; width:auto; height:auto;}</style></head><body>" +
                bodyHTML + "</body></html>"
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // Only an OK result from request 1 reloads the folders; a cancelled folder creation leaves
        // the list as it is.
        if (RESULT_OK == resultCode && requestCode == 1) {
            getData(true)
        }
    }


}
