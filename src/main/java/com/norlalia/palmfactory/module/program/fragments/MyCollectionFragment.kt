/*
 * Lists collected items from the myCollection endpoint in a pull-to-refresh list whose rows open a
 * swipe panel. getData refills the collectionList that the adapter renders and rebuilds the folder
 * picker from the same response. A row's collection action stores the row in selItemBean and shows
 * that picker, and the picked folder is sent with it to joinSL. Tapping a row either navigates by
 * business type, opens a cached file, or has the bound LoadService download it and open it from
 * the load listener. An AddCatalogEvent on RxBus, or a successful join, starts a refresh.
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
import com.norlalia.palmfactory.module.base.activities.BaseActivity
import com.norlalia.palmfactory.module.base.adapters.quickadapter.swipe.SwipeAdapterHelper
import com.norlalia.palmfactory.module.base.adapters.quickadapter.swipe.SwipeQuickAdapter
import com.norlalia.palmfactory.module.base.fragments.BaseFragment
import com.norlalia.palmfactory.module.login.bean.CheckCodeBean
import com.norlalia.palmfactory.module.program.bean.MyCollectionBean
import com.norlalia.palmfactory.rxbus.RxBus
import com.norlalia.palmfactory.rxbus.event.AddCatalogEvent
import com.norlalia.palmfactory.rxbus.event.CollectionToCatalogEvent
import com.norlalia.palmfactory.service.LoadService
import com.norlalia.palmfactory.utils.BrowseTools
import com.norlalia.palmfactory.utils.FileTools
import com.norlalia.palmfactory.utils.ShareHelper
import com.norlalia.palmfactory.widget.recylerview.decoration.MarginSpaceItemDecoration
import com.qmuiteam.qmui.widget.XEmptyView
import com.qmuiteam.qmui.widget.dialog.QMUITipDialog
import com.scwang.smartrefresh.layout.SmartRefreshLayout
import com.scwang.smartrefresh.layout.api.RefreshLayout
import com.scwang.smartrefresh.layout.listener.OnRefreshListener
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.functions.Consumer
import io.reactivex.schedulers.Schedulers

class MyCollectionFragment : BaseFragment() {

    /**
     * The adapter is built on this same list instance, so getData must clear and refill it in
     * place rather than replace it, or the adapter keeps rendering the old list.
     */
    private var collectionList: ArrayList<MyCollectionBean.CollectionListBean> = ArrayList()
    private lateinit var collectionAdapter: SwipeQuickAdapter<MyCollectionBean.CollectionListBean>
    /**
     * Stays null until initPicker receives a non-empty folder list, and until then the row's
     * collection button does nothing because of the safe call.
     */
    private var pickerView: OptionsPickerView<MyCollectionBean.SlListBean>? = null
    /**
     * Set only by the row's collection button just before the picker is shown, and read by
     * collection when a folder is picked, so that call always follows a button press.
     */
    private lateinit var selItemBean: MyCollectionBean.CollectionListBean
    /**
     * Null until onServiceConnected runs, and while it is null a tap on an uncached file returns
     * without downloading.
     */
    private var binder: LoadService.LoadBinder? = null
    /**
     * Created in initView, and it must exist before a download starts or a load listener callback
     * fires, because both use it.
     */
    private lateinit var loading: QMUITipDialog

    override fun layoutId(): Int {
        return R.layout.fragment_my_collection
    }

    override fun initView(contentView: View) {
        loading = loadingDialog("正在加载")
    }


    override fun lazyLoad() {

    }

    override fun initData(savedInstanceState: Bundle?) {
        initRxBus()
        // The binding is asynchronous, so binder is filled later through loadServiceConnection,
        // and onDestroy undoes it.
        ServiceUtils.bindService(LoadService::class.java, loadServiceConnection, Context.BIND_AUTO_CREATE)
        collectionAdapter = object : SwipeQuickAdapter<MyCollectionBean.CollectionListBean>(
            context,
            R.layout.item_my_collection, collectionList
        ) {
            override fun convert(helper: SwipeAdapterHelper, item: MyCollectionBean.CollectionListBean) {
                // Office-type names get a fixed local icon instead of a remote logo loaded through
                // Glide.
                if (FileTools.isOfficeType(item.businessname)) {
                    helper.getImageView(R.id.imgCollection).setImageResource(R.drawable.pdf)
                } else {
                    Glide.with(context).load(item.businesslogo).centerCrop().into(helper.getImageView(R.id.imgCollection))
                }
                helper.getTextView(com.emfg.dddsales.R.id.tvTitle).text = item.businessname
                helper.getTextView(com.emfg.dddsales.R.id.tvTime).text = item.createtime
                // The more button toggles the swipe panel, closing it if open and opening it
                // otherwise, so repeated taps alternate.
                helper.getFrameLayout(com.emfg.dddsales.R.id.imgMore).setOnClickListener(object : View.OnClickListener {
                    override fun onClick(v: View?) {
                        if (helper.swipeRevealLayout.isOpened) {
                            helper.swipeRevealLayout.close(true)
                        } else {
                            helper.swipeRevealLayout.open(true)
                        }
                    }
                })
                helper.swipeRevealLayout.findViewById<FrameLayout>(R.id.flShare).setOnClickListener(object :
                    View.OnClickListener {
                    override fun onClick(v: View?) {
                        helper.swipeRevealLayout.close(true)
                        activity?.run {
                            ShareHelper.instance.start(this as BaseActivity, 5, item)
                        }
                    }
                })
                helper.swipeRevealLayout.findViewById<FrameLayout>(R.id.flCollection).setOnClickListener(object :
                    View.OnClickListener {
                    override fun onClick(v: View?) {
                        helper.swipeRevealLayout.close(true)
                        // Remembers which row the picker selection belongs to before the picker
                        // opens.
                        selItemBean = item
                        pickerView?.show()
                    }
                })
                helper.getConstraintLayout(R.id.cLayout).setOnClickListener(object : View.OnClickListener {
                    override fun onClick(v: View?) {
                        // The cache path comes from the last segment of the link, so a link ending
                        // in report.pdf is looked up as report.pdf in the program cache folder.
                        val fileName = FileUtils.getFileName(item.businesslink)
                        val file = FileTools.getProgramFileCachePath(fileName)
                        // Business types 1, 2 and 5 are navigated to by id and never touch the
                        // file cache, while every other type is treated as a downloadable file.
                        if (item.businesstype == 1 || item.businesstype == 2 || item.businesstype == 5) {
                            activity?.run {
                                BrowseTools.skip(this, item.businesstype, item.businessid)
                            }
                        } else {
                            if (FileUtils.isFileExists(file)) {
                                activity?.run {
                                    BrowseTools.openFile(this, file, item.businessname)
                                }
                            } else {
                                // Not cached yet: download it, the load listener opens it when done
                                if (binder == null) return
                                // The dialog stays up until the load listener reports completion
                                // or failure.
                                loading.show()
                                binder?.startDownLoad(item.businessid, item.businessname, item.businesslink, file)
                            }
                        }
                    }
                })
            }
        }
        // Each view!! lookup here assumes the fragment view already exists when initData runs.
        view!!.findViewById<RecyclerView>(R.id.rvContent).isNestedScrollingEnabled = false
        view!!.findViewById<RecyclerView>(R.id.rvContent).layoutManager =
            LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false)
        view!!.findViewById<RecyclerView>(R.id.rvContent).addItemDecoration(MarginSpaceItemDecoration(1))
        view!!.findViewById<RecyclerView>(R.id.rvContent).adapter = collectionAdapter
        view!!.findViewById<SmartRefreshLayout>(R.id.refreshLayout).setOnRefreshListener(object :
            OnRefreshListener {
            override fun onRefresh(refreshLayout: RefreshLayout) {
                getData()
            }
        })
        view!!.findViewById<SmartRefreshLayout>(R.id.refreshLayout).setEnableLoadMore(false)
        // Shows the loading state of the empty view until the first response replaces or hides it.
        view!!.findViewById<XEmptyView>(R.id.emptyView).show(true)
        getData()
    }


    /**
     * An AddCatalogEvent only triggers autoRefresh, which goes through the refresh listener and so
     * calls getData again.
     */
    private fun initRxBus() {
        RxBus.get()
            .toObservable(AddCatalogEvent::class.java)
            .compose(bindToLifecycle())
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(object : Consumer<AddCatalogEvent> {
                override fun accept(t: AddCatalogEvent?) {
                    view!!.findViewById<SmartRefreshLayout>(R.id.refreshLayout).autoRefresh()
                }
            })
    }

    /**
     * Every outcome finishes the refresh animation, so a pull-to-refresh never stays spinning
     * after a response or an error.
     */
    private fun getData() {
        Retrofits.api().myCollection
            .compose(bindToLifecycle())
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(object : TokenSubscriber<MyCollectionBean>() {
                override fun onSuccess(t: ResultBean<MyCollectionBean>?) {
                    view!!.findViewById<SmartRefreshLayout>(R.id.refreshLayout).finishRefresh()
                    // A null body or an empty or null collectionList clears the list, shows the
                    // empty state and stops here.
                    if (t?.data == null || t.data.collectionList.isNullOrEmpty()) {
                        collectionList.clear()
                        collectionAdapter.notifyDataSetChanged()
                        view!!.findViewById<TextView>(R.id.tvCount).text =
                            String.format("%s个文件", 0)
                        view!!.findViewById<XEmptyView>(R.id.emptyView)
                            .show("暂无我的收藏～", R.drawable.empty_box)
                        return
                    }
                    view!!.findViewById<XEmptyView>(R.id.emptyView).hide()
                    // The header count comes from collectionNum in the response, not from the size
                    // of the list that was received.
                    view!!.findViewById<TextView>(R.id.tvCount).text =
                        String.format("%s个文件", t.data.collectionNum.collectionNum)
                    collectionList.clear()
                    collectionList.addAll(t.data.collectionList)
                    collectionAdapter.notifyDataSetChanged()
                    // The picker is rebuilt on every successful load, and if slList is empty the
                    // previous picker is kept.
                    initPicker(t.data.slList)
                }

                override fun onFailure(e: ApiException) {
                    view!!.findViewById<SmartRefreshLayout>(R.id.refreshLayout).finishRefresh()
                    // The retry handler puts the empty view back into its loading state and
                    // requests the data again.
                    showErrorEmptyView(view!!.findViewById<XEmptyView>(R.id.emptyView),
                        e.msg,
                        0,
                        object : View.OnClickListener {
                            override fun onClick(v: View?) {
                                view!!.findViewById<XEmptyView>(R.id.emptyView).show(true)
                                getData()
                            }
                        })
                }

                // An invalid token logs out instead of showing an error.
                override fun onTokenInvalid() {
                    logout()
                }
            })
    }

    /**
     * Sends the fields of selItemBean together with the picked catalog id, and shows its own
     * loading dialog while the request runs.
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
        )
            .compose(bindToLifecycle())
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(object : TokenSubscriber<CheckCodeBean>(loadingDialog("收藏中")) {
                override fun onSuccess(t: ResultBean<CheckCodeBean>?) {
                    if (t?.data == null) {
                        ToastUtils.showShort("收藏失败")
                    } else {
                        // A flag of "1" means the item was added, so the list refreshes and
                        // CollectionToCatalogEvent notifies other listeners. A flag of "2" means
                        // it was already in the folder. Any other flag, or a null body, counts as
                        // failure.
                        if (t.data.flag == "1") {
                            ToastUtils.showShort("收藏成功")
                            view!!.findViewById<SmartRefreshLayout>(R.id.refreshLayout).autoRefresh()
                            RxBus.get().post(CollectionToCatalogEvent())
                        } else if (t.data.flag == "2") {
                            ToastUtils.showShort("内容已收藏")
                        } else {
                            ToastUtils.showShort("收藏失败")
                        }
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
     * A null or empty list leaves pickerView unchanged, so no folder can be chosen until a later
     * load supplies folders.
     */
    fun initPicker(list: List<MyCollectionBean.SlListBean>?) {
        if (list.isNullOrEmpty()) return
        pickerView = OptionsPickerBuilder(context,
            OnOptionsSelectListener { options1, options2, options3, v ->
                val id: String = list[options1].id
                collection(id)
            }).setTitleText("请选择文件夹").build<MyCollectionBean.SlListBean>()
        pickerView?.setPicker(list)
    }

    /**
     * Unbinding here pairs with the bind in initData.
     */
    override fun onDestroy() {
        super.onDestroy()
        ServiceUtils.unbindService(loadServiceConnection)
    }

    private val loadServiceConnection: ServiceConnection = object : ServiceConnection {
        override fun onServiceConnected(name: ComponentName?, service: IBinder?) {
            // The cast assumes LoadService hands back its own LoadBinder. The listener is set once
            // for each connection and is shared by every row's download.
            binder = service as LoadService.LoadBinder
            binder?.setLoadListener(object : LoadService.OnLoadListener {
                // Opens whichever file finished loading using its saved path, and does nothing if
                // the fragment is no longer attached to an activity.
                override fun onLoadComplete(id: String, name: String, savePath: String) {
                    loading.dismiss()
                    activity?.run {
                        BrowseTools.openFile(this, savePath, name)
                    }
                }

                // A failed load only closes the loading dialog and shows a failure tip, with no
                // retry.
                override fun onLoadFailed(id: String, name: String) {
                    loading.dismiss()
                    showTipDialog("加载失败", QMUITipDialog.Builder.ICON_TYPE_FAIL)
                }
            })
        }

        override fun onServiceDisconnected(name: ComponentName?) {

        }
    }
}
