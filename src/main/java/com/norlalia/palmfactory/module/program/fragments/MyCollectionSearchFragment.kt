/*
 * Shows the results of a keyword search over the user's collection, lets the user open, download
 * or share each entry, and lets the user file an entry into a folder. A SolutionSearchEvent with
 * index 1 sets the keyword, and myCollectionSearch fills the list and rebuilds the folder picker
 * from the same response. Each row's folder button stores its item in selItemBean and shows the
 * picker, and a pick there calls collection to save that item under the chosen folder. Opening a
 * file either uses a cached copy or asks the bound LoadService to download it, and the service's
 * listener then opens the file.
 */
package com.norlalia.palmfactory.module.program.fragments

import android.content.ComponentName
import android.content.Context
import android.content.ServiceConnection
import android.os.Bundle
import android.os.IBinder
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.View
import android.widget.FrameLayout
import android.widget.TextView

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
import com.norlalia.palmfactory.module.base.adapters.quickadapter.swipe.SwipeAdapterHelper
import com.norlalia.palmfactory.module.base.adapters.quickadapter.swipe.SwipeQuickAdapter
import com.norlalia.palmfactory.module.base.activities.BaseActivity
import com.norlalia.palmfactory.module.base.fragments.BaseFragment
import com.norlalia.palmfactory.module.login.bean.CheckCodeBean
import com.norlalia.palmfactory.module.program.bean.MyCollectionBean
import com.norlalia.palmfactory.rxbus.RxBus
import com.norlalia.palmfactory.rxbus.event.CollectionToCatalogEvent
import com.norlalia.palmfactory.rxbus.event.SolutionSearchEvent
import com.norlalia.palmfactory.service.LoadService
import com.norlalia.palmfactory.utils.BrowseTools
import com.norlalia.palmfactory.utils.FileTools
import com.norlalia.palmfactory.utils.ShareHelper
import com.norlalia.palmfactory.widget.recylerview.decoration.MarginSpaceItemDecoration
import com.qmuiteam.qmui.widget.XEmptyView
import com.qmuiteam.qmui.widget.dialog.QMUITipDialog
import com.scwang.smartrefresh.layout.SmartRefreshLayout

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

import java.io.Serializable

class MyCollectionSearchFragment : BaseFragment() {
    /**
     * The adapter is built on this exact list instance, so results must be changed in place with
     * clear and addAll; assigning a new list would leave the adapter showing stale rows.
     */
    private var collectionList = ArrayList<MyCollectionBean.CollectionListBean>()
    lateinit var collectionAdapter: SwipeQuickAdapter<MyCollectionBean.CollectionListBean>
    /**
     * This is set only by a row's folder button, just before the picker is shown, and collection
     * reads it when the picker reports a choice.
     */
    lateinit var selItemBean: MyCollectionBean.CollectionListBean
    /**
     * This stays null until a search returns a non-empty folder list, so tapping the folder button
     * before then does nothing.
     */
    var pickerView: OptionsPickerView<MyCollectionBean.SlListBean>? = null
    /**
     * This is null until onServiceConnected runs, and download taps made before then are ignored.
     */
    var binder: LoadService.LoadBinder? = null
    /**
     * This is created in initView and shown while a download runs; both LoadListener callbacks
     * dismiss it.
     */
    lateinit var loading: QMUITipDialog
    override fun initView(contentView: View) {
        loading = loadingDialog("正在加载")
    }

    /**
     * 初始化数据
     * @param savedInstanceState 保存的数据
     */
    override fun initData(savedInstanceState: Bundle?) {
        initRxBus()
        // The connection arrives asynchronously, which fills binder, and onDestroy unbinds it.
        ServiceUtils.bindService(LoadService::class.java, loadServiceConnection, Context.BIND_AUTO_CREATE)
        collectionAdapter =
                object : SwipeQuickAdapter<MyCollectionBean.CollectionListBean>(context, R.layout.item_my_collection, collectionList) {
                    override fun convert(helper: SwipeAdapterHelper, item: MyCollectionBean.CollectionListBean) {
                        val fileName = item.businessname
                        // Office-type names get a fixed icon, and every other entry loads its logo
                        // through Glide with a center crop.
                        if (FileTools.isOfficeType(fileName)) {
                            helper.getImageView(R.id.imgCollection).setImageResource(R.drawable.pdf)
                        } else {
                            Glide.with(context).load(item?.businesslogo).centerCrop().into(helper.getImageView(R.id.imgCollection))
                        }
                        helper.getTextView(com.emfg.dddsales.R.id.tvTitle).text = item?.businessname
                        helper.getTextView(com.emfg.dddsales.R.id.tvTime).text = item?.createtime
                        //滑动布局事件监听
                        helper.getFrameLayout(com.emfg.dddsales.R.id.imgMore).setOnClickListener {
                            if (helper.swipeRevealLayout.isOpened) {
                                helper.swipeRevealLayout.close(true)
                            } else {
                                helper.swipeRevealLayout.open(true)
                            }
                        }
                        helper.swipeRevealLayout.findViewById<FrameLayout>(R.id.flShare).setOnClickListener {
                            helper.swipeRevealLayout.close(true)
                            activity?.let {
                                // The panel closes first, then the item is handed to ShareHelper
                                // as a Serializable with type code 5. Nothing happens if the
                                // fragment has no activity.
                                ShareHelper.instance.start(
                                    it as BaseActivity,
                                    5,
                                    item as Serializable
                                )
                            }
                        }
                        helper.swipeRevealLayout.findViewById<FrameLayout>(R.id.flCollection).setOnClickListener {
                            helper.swipeRevealLayout.close(true)
                            selItemBean = item
                            pickerView?.show()
                        }
                        helper.getConstraintLayout(R.id.cLayout).setOnClickListener {
                            // The cache path is built from the file name at the end of
                            // businesslink, so entries whose links end in the same file name
                            // resolve to the same cached file.
                            val fileName = FileUtils.getFileName(item.businesslink)
                            val cachePath = FileTools.getProgramFileCachePath(fileName)
                            // Business types 0, 1 and 2 open in-app by businessid. Any other type
                            // is treated as a file: it opens from the cache if present, otherwise
                            // it is downloaded.
                            if (item.businesstype == 0 || item.businesstype == 1 || item.businesstype == 2) {
                                activity?.let {
                                    BrowseTools.skip(it, item.businesstype, item.businessid)
                                }
                            } else {
                                if (FileUtils.isFileExists(cachePath)) {
                                    activity?.let { BrowseTools.openFile(it, cachePath, item.businessname) }
                                } else {
                                    // The dialog is shown only when a binder exists, because
                                    // without one no callback would arrive to dismiss it.
                                    if (binder != null) loading.show()
                                    binder?.startDownLoad(item.businessid, item.businessname, item.businesslink, cachePath)
                                }
                            }
                        }
                    }
                }
        requireView().findViewById<RecyclerView>(R.id.rvContent).isNestedScrollingEnabled = false
        requireView().findViewById<RecyclerView>(R.id.rvContent).layoutManager = LinearLayoutManager(context, RecyclerView.VERTICAL, false)
        requireView().findViewById<RecyclerView>(R.id.rvContent).addItemDecoration(MarginSpaceItemDecoration(1))
        requireView().findViewById<RecyclerView>(R.id.rvContent).adapter = collectionAdapter
        // Pull-to-refresh and load-more are both turned off, so the list changes only through
        // search results.
        requireView().findViewById<SmartRefreshLayout>(R.id.refreshLayout).setEnableRefresh(false)
        requireView().findViewById<SmartRefreshLayout>(R.id.refreshLayout).setEnableLoadMore(false)
        // Before any search runs, the empty-state message is shown.
        requireView().findViewById<XEmptyView>(R.id.emptyView).show("暂无我的收藏～", R.drawable.empty_box)
    }

    private fun initRxBus() {
        RxBus.get()
            .toObservable(SolutionSearchEvent::class.java)
            .compose(bindToLifecycle())
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe {
                // Events with any other index are ignored.
                if (it.index == 1) {
                    // A null or empty term clears the list, sets the count to 0 and restores the
                    // empty state without a network call.
                    if (it.value.isNullOrEmpty()) {
                        keyword = ""
                        collectionList.clear()
                        collectionAdapter.notifyDataSetChanged()
                        requireView().findViewById<TextView>(R.id.tvCount).text =
                                String.format("%s个文件", 0)
                        requireView().findViewById<XEmptyView>(R.id.emptyView)
                            .show("暂无我的收藏～", R.drawable.empty_box)
                    } else {
                        keyword = it.value
                        myCollectionSearch(it.value)
                    }
                }
            }
    }

    /**
     * This holds the last non-empty search term. Inside myCollectionSearch, the parameter of the
     * same name hides this field.
     */
    private var keyword: String = ""
    /**
     * 我的收藏搜索
     */
    fun myCollectionSearch(keyword: String?) {
        // The empty view is switched to its loading state while the request runs.
        requireView().findViewById<XEmptyView>(R.id.emptyView).show(true)
        Retrofits.api()
            .myCollectionSearch(keyword)
            .compose(bindToLifecycle())//绑定生命周期，根据生命周期控制网络请求销毁
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(object : TokenSubscriber<MyCollectionBean>() {
                override fun onSuccess(t: ResultBean<MyCollectionBean>?) {
                    // A null response, null data or an empty list are all treated as no results.
                    if (t?.data?.collectionList.isNullOrEmpty()) {
                        collectionList.clear()
                        collectionAdapter.notifyDataSetChanged()
                        requireView().findViewById<TextView>(R.id.tvCount).text =
                                String.format("%s个文件", 0)
                        requireView().findViewById<XEmptyView>(R.id.emptyView)
                            .show("暂无我的收藏～", R.drawable.empty_box)
                    } else {
                        requireView().findViewById<XEmptyView>(R.id.emptyView).hide()
                        // The count text uses the server's collectionNum value rather than the
                        // size of the returned list.
                        requireView().findViewById<TextView>(R.id.tvCount).text =
                                String.format(
                                    "%s个文件",
                                    t?.data?.collectionNum?.collectionNum
                                )
                        collectionList.clear()
                        collectionList.addAll(t?.data?.collectionList ?: ArrayList())
                        collectionAdapter.notifyDataSetChanged()
                        // The picker is rebuilt from each non-empty result. If slList is null or
                        // empty, initPicker keeps the previous picker.
                        initPicker(t?.data?.slList)
                    }
                }

                override fun onFailure(e: ApiException) {
                    // The error view's click handler resets the count to 0, shows the loading
                    // state and repeats the request with the term passed to this call.
                    showErrorEmptyView(requireView().findViewById(R.id.emptyView), e.msg, 0, View.OnClickListener {
                        requireView().findViewById<XEmptyView>(R.id.emptyView).show(true)
                        requireView().findViewById<TextView>(R.id.tvCount).text =
                                String.format("%s个文件", 0)
                        myCollectionSearch(keyword)
                    })
                }

                override fun onTokenInvalid() {
                    // An invalid token logs the user out instead of showing an error.
                    logout()
                }
            })
    }

    private val loadServiceConnection = object : ServiceConnection {
        override fun onServiceConnected(componentName: ComponentName?, binder2: IBinder?) {
            // The listener is registered each time the service connects, and it drives both
            // outcomes of a download started from a row click.
            binder = binder2 as LoadService.LoadBinder
            binder?.setLoadListener(object : LoadService.OnLoadListener {
                override fun onLoadFailed(id: String, name: String) {
                    loading.dismiss()
                    showTipDialog("加载失败",3)
                }

                // The downloaded file opens at the path the service reports, under the item's
                // name.
                override fun onLoadComplete(id: String, name: String, savePath: String) {
                    loading.dismiss()
                    activity?.let {
                        BrowseTools.openFile(it, savePath, name)
                    }
                }
            })
        }

        override fun onServiceDisconnected(componentName: ComponentName?) {

        }
    }

    /**
     * The selected item's fields are posted with the chosen catalog id, so selItemBean must
     * already be set by the row's folder button.
     */
    private fun collection(catalogId: String) {
        Retrofits.api().joinSL(
            mapOf(
                "catalogid" to catalogId,
                "businessid" to selItemBean.businessid,
                "businesstype" to selItemBean.businesstype,
                "businesslogo" to selItemBean.businesslogo,
                "businessname" to selItemBean.businessname,
                "businesslink" to selItemBean.businesslink
            )
        ).compose(bindToLifecycle())//绑定生命周期，根据生命周期控制网络请求销毁
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(object : TokenSubscriber<CheckCodeBean>(loadingDialog("收藏中")) {
                override fun onSuccess(t: ResultBean<CheckCodeBean>?) {
                    if (t?.data != null) {
                        // Flag "1" means the item was saved, "2" means it was already in the
                        // collection, and any other flag or null data counts as failure.
                        if (t.data.flag == "1") {
                            ToastUtils.showShort("收藏成功")
                            requireView().findViewById<SmartRefreshLayout>(R.id.refreshLayout).autoRefresh()
                            // The event tells other subscribers that a folder's contents changed.
                            RxBus.get().post(CollectionToCatalogEvent())
                        } else if (t.data.flag == "2") {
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

    /**
     * 初始化文件夹选择Picker
     * @param slList 选择器数组
     */
    fun initPicker(slList: List<MyCollectionBean.SlListBean>?) {
        // A null or empty list leaves pickerView unchanged.
        if (!slList.isNullOrEmpty()) {
            // 选项选择器
            pickerView = OptionsPickerBuilder(context, OnOptionsSelectListener { options1, _, _, _ ->
                //返回的分别是三个级别的选中位置
                collection(slList[options1].id)
            })
                .setTitleText("请选择文件夹")
                .build<MyCollectionBean.SlListBean>()

            pickerView?.setPicker(slList)
        }
    }

    /**
     * Nothing loads lazily here, because data arrives only through search events.
     */
    override fun lazyLoad() {

    }

    override fun layoutId(): Int = R.layout.fragment_my_collection

    override fun onDestroy() {
        super.onDestroy()
        // This releases the binding made in initData.
        ServiceUtils.unbindService(loadServiceConnection)
    }
}
