/*
 * Shows a product's related files as a list and opens the one the user taps. A file already
 * present at its local path opens straight away; otherwise the load service fetches it while a
 * loading dialog shows. The product bean and file list come in through the argument bundle that
 * newInstance builds, and initData reads them back to build the adapter and its click handler.
 * Both services are bound in initView and unbound in onDestroy. The load service reports back
 * through a listener set when it connects, which closes the dialog and then opens the file or
 * shows a failure tip.
 */
package com.norlalia.palmfactory.module.product.fragments

import android.content.ComponentName
import android.content.Context
import android.content.ServiceConnection
import android.os.Bundle
import android.os.IBinder
import android.support.v7.widget.LinearLayoutManager
import android.view.View
import com.blankj.utilcode.util.FileUtils
import com.blankj.utilcode.util.ServiceUtils
import com.norlalia.palmfactory.R
import com.norlalia.palmfactory.module.base.adapters.quickadapter.BaseAdapterHelper
import com.norlalia.palmfactory.module.base.adapters.quickadapter.BaseQuickAdapter
import com.norlalia.palmfactory.module.base.adapters.quickadapter.QuickAdapter
import com.norlalia.palmfactory.module.base.fragments.BaseFragment
import com.norlalia.palmfactory.module.product.bean.ProductDetailResultBean
import com.norlalia.palmfactory.service.DownloadService
import com.norlalia.palmfactory.service.LoadService
import com.norlalia.palmfactory.utils.BrowseTools
import com.norlalia.palmfactory.utils.FileTools
import com.norlalia.palmfactory.widget.recylerview.manager.FullLinearLayoutManager
import com.qmuiteam.qmui.widget.dialog.QMUITipDialog
import kotlinx.android.synthetic.main.fragment_product_file.*

class ProductFileFragment : BaseFragment() {


    // The keys "bean" and "list" must match the ones initData reads; the list travels as a
    // Serializable ArrayList, so it is passed as that type.
    companion object {
        fun newInstance(
            bean: ProductDetailResultBean.ProductMapBean,
            list: ArrayList<ProductDetailResultBean.FileListBean>
        ): ProductFileFragment {
            var fragment = ProductFileFragment()
            var bundle: Bundle = Bundle()
            bundle.putSerializable("bean", bean)
            bundle.putSerializable("list", list)
            fragment.arguments = bundle
            return fragment

        }
    }


    // Created in initView, shown just before a load starts, and closed by both the completion and
    // failure callbacks.
    private lateinit var loading: QMUITipDialog
    // Binding is asynchronous, so this stays null until onServiceConnected runs; a tap on a
    // missing file before then shows a failure tip instead of starting a load.
    var binder: LoadService.LoadBinder? = null

    private var downloadBinder: DownloadService.DownloadBinder? = null
    override fun layoutId(): Int {
        return R.layout.fragment_product_file
    }

    private lateinit var fileAdapter: QuickAdapter<ProductDetailResultBean.FileListBean>


    private val loadServiceConnection = object : ServiceConnection {
        override fun onServiceDisconnected(componentName: ComponentName?) {
        }

        // Registers the listener on connection, so every result of startDownLoad made through this
        // binder comes back to this fragment.
        override fun onServiceConnected(componentName: ComponentName?, iBinder: IBinder?) {
            binder = iBinder as LoadService.LoadBinder
            if (binder != null) {
                binder!!.setLoadListener(object : LoadService.OnLoadListener {
                    // The file is opened from savePath only if the fragment still has a context,
                    // since the callback can arrive after it detaches.
                    override fun onLoadComplete(id: String, name: String, savePath: String) {
                        loading.dismiss()
                        context?.let {
                            BrowseTools.openFile(it, savePath, name)
                        }
                    }

                    // The tip text means "load failed"; the same text is used when no binder is
                    // available.
                    override fun onLoadFailed(id: String, name: String) {
                        loading.dismiss()
                        showTipDialog("加载失败", QMUITipDialog.Builder.ICON_TYPE_FAIL)
                    }

                })
            }
        }
    }
    private val downloadServiceConnection = object : ServiceConnection {
        override fun onServiceDisconnected(componentName: ComponentName?) {

        }

        override fun onServiceConnected(componentName: ComponentName?, iBinder: IBinder?) {
            downloadBinder = iBinder as DownloadService.DownloadBinder
        }

    }

    // Releases both connections bound in initView.
    override fun onDestroy() {
        super.onDestroy()
        ServiceUtils.unbindService(loadServiceConnection)
        ServiceUtils.unbindService(downloadServiceConnection)

    }

    override fun initView(contentView: View) {
        loading = loadingDialog("正在加载")
        // BIND_AUTO_CREATE starts each service if it is not already running.
        ServiceUtils.bindService(LoadService::class.java, loadServiceConnection, Context.BIND_AUTO_CREATE)
        ServiceUtils.bindService(
            DownloadService::class.java,
            downloadServiceConnection,
            Context.BIND_AUTO_CREATE
        )  //绑定状态监听 // 自动创建实例
    }

    override fun initData(savedInstanceState: Bundle?) {
        // With no arguments, no adapter is built and the list stays empty.
        if (arguments == null) return
        var bean =
            arguments!!.getSerializable("bean") as ProductDetailResultBean.ProductMapBean
        var list: ArrayList<ProductDetailResultBean.FileListBean> =
            arguments!!.getSerializable("list") as ArrayList<ProductDetailResultBean.FileListBean>
        fileAdapter = object :
            QuickAdapter<ProductDetailResultBean.FileListBean>(
                context,
                R.layout.item_relevant_file,
                list
            ) {
            override fun convert(
                helper: BaseAdapterHelper,
                item: ProductDetailResultBean.FileListBean?
            ) {
                // A null item shows an empty name and keeps whatever icon the recycled view had.
                helper.getTextView(R.id.tvFileName).text = item?.filename ?: ""
                // The icon comes from the first substring that matches, checked in the order .pdf,
                // .doc, .ppt, .xls. For example "a.docx" contains ".doc" and gets the word icon,
                // while "a.pdf.xls" gets the pdf icon. An empty or unmatched name gets a white
                // background instead.
                if (item != null) {
                    if (item!!.filename.isNotEmpty()) {
                        if (item!!.filename.contains(".pdf")) {
                            helper.getImageView(R.id.imgFile).setBackgroundResource(R.drawable.pdf)
                        } else if (item!!.filename.contains(".doc")) {
                            helper.getImageView(R.id.imgFile).setBackgroundResource(R.drawable.word)
                        } else if (item!!.filename.contains(".ppt")) {
                            helper.getImageView(R.id.imgFile).setBackgroundResource(R.drawable.ppt)
                        } else if (item!!.filename.contains(".xls")) {
                            helper.getImageView(R.id.imgFile).setBackgroundResource(R.drawable.exale)
                        } else {
                            helper.getImageView(R.id.imgFile)
                                .setBackgroundColor(resources.getColor(R.color.color_FFFFFF))
                        }
                    } else {
                        helper.getImageView(R.id.imgFile)
                            .setBackgroundColor(resources.getColor(R.color.color_FFFFFF))
                    }
                }
            }

        }
        fileAdapter!!.onItemClickListener = object : BaseQuickAdapter.OnItemClickListener {
            override fun onItemClick(view: View?, position: Int) {
                // The position indexes the same list the adapter was built from.
                var item = list!![position]
                // The last segment of the remote filepath, the product name and the shown filename
                // together decide the local save path.
                val fileName = FileUtils.getFileName(item!!.filepath)
                val filePath = FileTools.getProductFilePath(
                    bean!!.productname,
                    fileName,
                    item!!.filename
                )
                // A file already saved at that path opens directly, with no load and no dialog.
                if (FileUtils.isFileExists(filePath)) {
                    context?.let {
                        BrowseTools.openFile(it, filePath, item!!.filename)
                    }
                } else {
                    // The load is asked to save into filePath, so the next tap on the same item
                    // finds the file and opens it directly.
                    if (binder != null) {
                        loading!!.show()
                        binder!!.startDownLoad(item.fileid, item.filename, item.filepath, filePath)
                    } else {
                        showTipDialog("加载失败", QMUITipDialog.Builder.ICON_TYPE_FAIL)
                    }
                }
            }

        }

        // Turning nested scrolling off lets the list move with its outer scrolling container
        // rather than scrolling on its own.
        rvContent.isNestedScrollingEnabled = false
        rvContent.layoutManager = FullLinearLayoutManager(context, LinearLayoutManager.VERTICAL, false)
        rvContent.adapter = fileAdapter!!
    }

    // Left empty, because all setup happens in initView and initData.
    override fun lazyLoad() {
    }

}
