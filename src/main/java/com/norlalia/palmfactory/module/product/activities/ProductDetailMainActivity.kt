/*
 * Shows one product's details, fetched by pid, as four tabbed pages, and lets the user share the
 * product or collect it into a folder picked from a bottom-sheet dialog. initData starts the
 * detail request and then builds the dialog. The response is delivered on the main thread after
 * initData returns, so folderAdapter exists by the time showData uses it. A full load builds the
 * tabs, keeps the product in selItemBean for sharing and collecting, fills folderList and hands
 * every file and video to GlobalDownloadService. A successful collection or a newly added folder
 * reloads only folderList, through the same request in refresh mode.
 */
package com.norlalia.palmfactory.module.product.activities

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.support.design.widget.BottomSheetBehavior
import android.support.v4.app.Fragment
import android.support.v4.app.FragmentManager
import android.support.v4.app.FragmentStatePagerAdapter
import android.support.v4.view.ViewPager
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.widget.Button
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView

import com.blankj.utilcode.util.FileUtils
import com.blankj.utilcode.util.ToastUtils
import com.flyco.tablayout.listener.CustomTabEntity
import com.flyco.tablayout.listener.OnTabSelectListener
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
import com.norlalia.palmfactory.module.login.bean.CheckCodeBean
import com.norlalia.palmfactory.module.product.bean.ProductDetailResultBean
import com.norlalia.palmfactory.module.product.fragments.ProductFileFragment
import com.norlalia.palmfactory.module.product.fragments.ProductIntroduceFragment
import com.norlalia.palmfactory.module.product.fragments.ProductOverviewFragment
import com.norlalia.palmfactory.module.product.fragments.ProductVideoFragment
import com.norlalia.palmfactory.module.program.bean.TabEntity
import com.norlalia.palmfactory.service.GlobalDownloadService
import com.norlalia.palmfactory.service.bean.FileBean
import com.norlalia.palmfactory.utils.FileTools
import com.norlalia.palmfactory.utils.ShareHelper
import com.norlalia.palmfactory.widget.dialog.XBottomSheetDialog
import com.norlalia.palmfactory.widget.recylerview.decoration.MarginSpaceItemDecoration
import com.qmuiteam.qmui.util.QMUIDisplayHelper

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

import java.net.URL

import kotlinx.android.synthetic.main.activity_product_detail_main.*

const val REQ_CODE_ADD_FOLDER = 0x001

/**
 *  产品详情父窗口
 */
class ProductDetailMainActivity : BaseActivity(){
    @JvmField
    var pid = ""
    /**
     * Indexed by tab position: both the tab labels and the page titles read from here, so this
     * order must match the order in which showData adds the fragments.
     */
    private val titles = arrayOf("产品概览","产品介绍","相关文件","相关视频")
    private val tabEntities = ArrayList<CustomTabEntity>()
    private val fragments = ArrayList<Fragment>()
    private lateinit var bottomSheetDialog: XBottomSheetDialog
    private lateinit var dialogView: View
    /**
     * Bound to folderList; it is created in initCollectionDialog, and every later change to
     * folderList is followed by notifyDataSetChanged on it.
     */
    private lateinit var folderAdapter:QuickAdapter<ProductDetailResultBean.SlListBean>
    private lateinit var rvContent: RecyclerView
    /**
     * Folder chosen in the dialog; null means none, and the complete button then does nothing.
     */
    private var selFolder: ProductDetailResultBean.SlListBean? = null
    private val folderList = ArrayList<ProductDetailResultBean.SlListBean>()
    /**
     * Null until a full load succeeds; the share button ignores taps until then, and the
     * collection request sends this product's pid, logo and name.
     */
    private var selItemBean: ProductDetailResultBean.ProductMapBean? = null
    override fun layoutId(): Int {
        return R.layout.activity_product_detail_main
    }

    override fun initView() {
        findViewById<FrameLayout>(R.id.flBack).setOnClickListener {
            onBackPressed()
        }
        findViewById<FrameLayout>(R.id.flMore).setOnClickListener {
            if (selItemBean != null){
                ShareHelper.getInstance().start(this,1,selItemBean!!)
            }
        }
        // The listener is set on the shared ShareHelper instance, so its collect action opens this
        // activity's folder dialog.
        ShareHelper.getInstance().setCollectionListener(object: ShareHelper.CollectionListener{
            override fun onCollection() {
                showCollectionDialog()
            }

        })
    }

    override fun initData(savedInstanceState: Bundle?) {
        if (pid.isNotEmpty()) {
            getData(pid)
        }else{
            emptyView.show("内容不存在或已被删除",R.drawable.empty_product)
        }
        initCollectionDialog()

    }

    private fun getData(pid: String){
        getData(pid,false)
    }

    /**
     * Refresh mode (isRefreshFolder true) only swaps in the new folder list: it shows no loading
     * state and leaves the page as it is when the request fails or returns no data. Full mode
     * shows loading, builds the tabs and starts caching, and any failure ends in the empty state.
     */
    private fun getData(pid: String,isRefreshFolder:Boolean) {
        if (!isRefreshFolder) {
            emptyView.show(true)
        }
        Retrofits.api()
                .getProductDetailResult(pid)
                .compose(bindToLifecycle())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(object : TokenSubscriber<ProductDetailResultBean>() {
                    override fun onSuccess(result: ResultBean<ProductDetailResultBean>) {
                        if (result?.data != null) {
                            try {
                                if (isRefreshFolder){
                                    folderList.clear()
                                    folderList.addAll(result.data.slList)
                                    folderAdapter.notifyDataSetChanged()
                                }else{
                                    showData(result.data)
                                    startCache(result.data)
                                }
                                emptyView.hide()
                            }catch (e:Exception){
                                e.printStackTrace()
                                emptyView.show("内容不存在或已被删除",R.drawable.empty_product)
                            }
                        }else if (!isRefreshFolder){
                            emptyView.show("内容不存在或已被删除",R.drawable.empty_product)
                        }
                    }

                    override fun onFailure(e: ApiException) {
                        if (!isRefreshFolder){
                            emptyView.show("内容不存在或已被删除",R.drawable.empty_product)
                        }
                    }

                    override fun onTokenInvalid() {
                        logout()
                    }
                })
    }

    private fun showData(data: ProductDetailResultBean) {
        // The fragments are added in the same order as titles, and the pager adapter serves these
        // exact instances by index.
        fragments.add(ProductOverviewFragment.newInstance(data.productMap,data.imgList))
        fragments.add(ProductIntroduceFragment.newInstance(data.productMap))
        fragments.add(ProductFileFragment.newInstance(data.productMap,data.fileList))
        fragments.add(ProductVideoFragment.newInstance(data.productMap,data.videoList))

        val length = titles.size
        for (i in 0 until length) {
            tabEntities.add(TabEntity(titles[i],0,0))
        }
        vpContent.adapter = ViewPagerAdapter(supportFragmentManager)
        // A limit of 3 keeps all four pages alive from any position, since the farthest page is
        // never more than three away.
        vpContent.offscreenPageLimit = 3
        tabLayout.setTabData(tabEntities)
        // This tab listener and the page listener below keep the tab layout and the pager in step,
        // whichever one the user moves.
        tabLayout.setOnTabSelectListener(object: OnTabSelectListener{
            override fun onTabSelect(position: Int) {
                vpContent.currentItem = position
            }

            override fun onTabReselect(position: Int) {
            }

        })
        vpContent.addOnPageChangeListener(object: ViewPager.OnPageChangeListener{
            override fun onPageScrollStateChanged(state: Int) {
            }

            override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {
            }

            override fun onPageSelected(position: Int) {
                tabLayout.currentTab = position
            }

        })
        vpContent.currentItem = 0

        selItemBean = data.productMap
        folderList.clear()
        folderList.addAll(data.slList)
        folderAdapter.notifyDataSetChanged()
    }

    private fun initCollectionDialog() {
        dialogView = LayoutInflater.from(this@ProductDetailMainActivity).inflate(R.layout.dialog_collection_layout, null, false)
        bottomSheetDialog = XBottomSheetDialog(this)
        bottomSheetDialog!!.setContentView(dialogView!!)
        // Clearing the sheet container's background lets the dialog layout's own background show
        // through.
        bottomSheetDialog.delegate.findViewById<View>(R.id.design_bottom_sheet)?.setBackgroundColor(resources.getColor(android.R.color.transparent))
        val parent = dialogView!!.parent as View
        val behavior = BottomSheetBehavior.from(parent)
        // Setting the peek height to the full screen height makes the sheet open fully expanded
        // rather than partly shown.
        behavior.peekHeight = QMUIDisplayHelper.getScreenHeight(this@ProductDetailMainActivity)
        dialogView!!.findViewById<ImageView>(R.id.imgClose)?.setOnClickListener { bottomSheetDialog!!.dismiss() }
        dialogView!!.findViewById<TextView>(R.id.tvAddFolder)!!.setOnClickListener {
            // REQ_CODE_ADD_FOLDER is matched in onActivityResult to reload the folder list after a
            // folder is added.
            startActivityForResult(Intent(this@ProductDetailMainActivity,AddFolderActivity::class.java),REQ_CODE_ADD_FOLDER)
        }
        dialogView!!.findViewById<Button>(com.emfg.dddsales.R.id.btnComplete)!!.setOnClickListener {
            if (selFolder != null){
                bottomSheetDialog!!.dismiss()
                val id = selFolder!!.id
                collection(id)
            }
        }

        folderAdapter = object : QuickAdapter<ProductDetailResultBean.SlListBean>(this@ProductDetailMainActivity,R.layout.item_collection_folder,folderList) {
            override fun convert(helper: BaseAdapterHelper?, item: ProductDetailResultBean.SlListBean) {
                val tvFolderName = helper!!.getTextView(R.id.tvFolderName)
                tvFolderName.text = item.name
                val tvChildFolderNum = helper!!.getTextView(R.id.tvChildFolderNum)
                tvChildFolderNum.text = item.catalogcount.toString() + "个内容"
                val imageView = helper!!.getImageView(R.id.imgSel)
                // The check mark compares ids, so it still shows after a refresh replaces
                // folderList with new bean objects.
                imageView.setBackgroundResource(if (selFolder != null && item.id == selFolder!!.id) R.drawable.ic_cb_sel else R.drawable.weixuanze)
            }
        }
        folderAdapter.setOnItemClickListener(BaseQuickAdapter.OnItemClickListener { _: View?, position: Int ->
            val bean = folderList[position]
            // Tapping the selected folder again clears the selection; tapping another folder moves
            // the selection to it.
            selFolder = if (selFolder == bean) {
                null
            } else {
                bean
            }
            folderAdapter.notifyDataSetChanged()
            // With nothing selected, the label falls back to the root collection name.
            dialogView.findViewById<TextView>(R.id.tvCurrentFolder).text = "当前位置："+(if (selFolder == null) "我的收藏" else selFolder?.name)
        })
        rvContent = dialogView!!.findViewById(R.id.rvFolderContent)
        rvContent.layoutManager = LinearLayoutManager(this)
        rvContent.addItemDecoration(MarginSpaceItemDecoration(20,1))
        rvContent.adapter = folderAdapter
    }

    private fun showCollectionDialog() {
        bottomSheetDialog!!.show()
    }

    /**
     * Collects the product held in selItemBean into the folder catalogId, with businesslink sent
     * empty.
     */
    private fun collection(catalogId: String) {
        Retrofits.api()
                .joinSL(mapOf(
                        "catalogid" to catalogId,
                        "businessid" to selItemBean?.pid,
                        "businesstype" to 1,
                        "businesslogo" to selItemBean?.productlogo,
                        "businessname" to selItemBean?.productname,
                        "businesslink" to ""
                ))
                .compose(bindToLifecycle())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(object: TokenSubscriber<CheckCodeBean>(loadingDialog("收藏中")){
                    override fun onSuccess(result: ResultBean<CheckCodeBean>) {
                        if (result?.data != null) {
                            // Flag "1" means the product was added and triggers a folder-list
                            // refresh so the item counts update. "2" means it was already
                            // collected, and any other flag or missing data is reported as a
                            // failure.
                            if (result.data.flag == "1") {
                                showTipDialog("收藏成功",2)
                                getData(pid,true)
                            }else {
                                if (result.data.flag == "2"){
                                    showTipDialog("内容已收藏",4)
                                }else{
                                    showTipDialog("收藏失败",3)
                                }
                            }
                        }else{
                            showTipDialog("收藏失败",3)
                        }

                    }

                    override fun onFailure(e: ApiException) {
                        // API or network errors only show the server message as a toast.
                        ToastUtils.showShort(e.msg)
                    }

                    override fun onTokenInvalid() {
                        logout()
                    }
                })
    }

    /**
     * Builds one FileBean per downloadable entry and hands the whole list to GlobalDownloadService
     * in one call. Product files use the parts product name, file name of filepath, filename. For
     * example, product "P1" with filepath "docs/a.pdf" and filename "Manual.pdf" gives "P1",
     * "a.pdf", "Manual.pdf" for FileTools.getProductFilePath.
     */
    private fun startCache(data: ProductDetailResultBean){
        val list = ArrayList<FileBean>()
        data.fileList.forEach {bean ->
            var fileNameDirectoryName = data.productMap.productname
            var fileName = FileUtils.getFileName(bean.filepath)
            // Any entry whose path parts contain a ".." segment is left out of the download list.
            if (containsParentSegment(fileNameDirectoryName,fileName,bean.filename)) {
                return@forEach
            }
            val path =  FileTools.getProductFilePath(fileNameDirectoryName,fileName,bean.filename)
            list.add(FileBean(bean.fileid,bean.filename,bean.filepath,path))
        }
        // 视频缓存名：视频名（去扩展名）+ 视频地址的扩展名
        data.videoList.forEach {bean ->
            var fileNameDirectoryName = getFileNameDirectoryName(bean.videopath)
            val videoFileName = bean.videoname.substring(0,bean.videoname.lastIndexOf("."))+bean.videopath.substring(bean.videopath.lastIndexOf("."))
            if (containsParentSegment(data.productMap.productname,fileNameDirectoryName,videoFileName)) {
                return@forEach
            }
            val path =  FileTools.getProductFilePath(data.productMap.productname,fileNameDirectoryName,videoFileName)
            list.add(FileBean(bean.videoid,bean.videoname,bean.videopath,path))
        }
        GlobalDownloadService.start(this,list)
    }

    /**
     * True if any non-null part has a segment that is exactly "..", splitting on both '/' and
     * '\\'. "a/../b" matches, while "a..b" and null parts do not.
     */
    private fun containsParentSegment(vararg parts: String?): Boolean {
        return parts.any { part -> part != null && part.split('/', '\\').any { it == ".." } }
    }

    private fun getFileNameDirectoryName(urlStr:String):String{
        val path = URL(urlStr).path
        return path.substring(1,path.lastIndexOf("/"))
    }

    /**
     * Serves the prebuilt fragments by index; the count comes from fragments, so the pager stays
     * empty until showData fills it.
     */
    private inner class ViewPagerAdapter(fm: FragmentManager) : FragmentStatePagerAdapter(fm) {

        override fun getPageTitle(position: Int): CharSequence? {
            return titles[position]
        }

        override fun getItem(position: Int): Fragment {
            return fragments[position]
        }

        override fun getCount(): Int {
            return fragments.size
        }

    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // Only an OK result from AddFolderActivity counts here; the folder list is reloaded in
        // refresh mode so the new folder appears in the open dialog.
        if (resultCode == Activity.RESULT_OK && requestCode == REQ_CODE_ADD_FOLDER) {
            getData(pid,true)
        }
    }

}
