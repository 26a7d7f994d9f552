/*
 * Shows paged global search results, queried either by free text or by a comma-joined list of
 * selected tag ids, and opens a tapped result on its detail screen or as a file. initData binds
 * LoadService, reads the extras that start writes, fills the input box or the tag row, and
 * requests page 1. getData fills searchList, which the QuickAdapter renders, and currentPage and
 * totalPage drive pull-to-refresh and load-more. Pressing search also prunes the local search
 * history table and records the typed text in it. File results open from local storage when
 * already present; otherwise the bound service downloads them, and its listener closes the loading
 * dialog and then opens the file or reports the failure.
 */
package com.norlalia.palmfactory.module.search.activities

import android.app.Activity
import android.app.Service
import android.content.ComponentName
import android.content.Intent
import android.content.ServiceConnection
import android.os.Bundle
import android.os.IBinder
import android.support.v7.widget.LinearLayoutManager
import android.text.Editable
import android.text.SpannableString
import android.text.Spanned
import android.text.TextUtils
import android.text.TextWatcher
import android.util.TypedValue
import android.view.Gravity
import android.view.View
import android.view.inputmethod.EditorInfo
import android.widget.LinearLayout
import android.widget.TextView

import com.alibaba.android.arouter.launcher.ARouter
import com.blankj.utilcode.util.FileUtils
import com.blankj.utilcode.util.KeyboardUtils
import com.blankj.utilcode.util.ServiceUtils
import com.blankj.utilcode.util.ToastUtils
import com.bumptech.glide.Glide
import com.norlalia.palmfactory.R
import com.norlalia.palmfactory.data.Stores
import com.norlalia.palmfactory.data.http.Retrofits
import com.norlalia.palmfactory.data.http.exception.ApiException
import com.norlalia.palmfactory.data.http.response.bean.PageBean
import com.norlalia.palmfactory.data.http.response.bean.ResultBean
import com.norlalia.palmfactory.data.http.subscriber.TokenSubscriber
import com.norlalia.palmfactory.module.base.activities.BaseActivity
import com.norlalia.palmfactory.module.base.adapters.quickadapter.BaseAdapterHelper
import com.norlalia.palmfactory.module.base.adapters.quickadapter.QuickAdapter
import com.norlalia.palmfactory.module.search.bean.GlobalSearchBean
import com.norlalia.palmfactory.module.search.bean.GlobalTagHistoryBean
import com.norlalia.palmfactory.module.search.bean.HotTagResultBean
import com.norlalia.palmfactory.service.LoadService
import com.norlalia.palmfactory.utils.BrowseTools
import com.norlalia.palmfactory.utils.FileTools
import com.litesuits.orm.db.assit.QueryBuilder
import com.litesuits.orm.db.assit.WhereBuilder
import com.qmuiteam.qmui.span.QMUITouchableSpan
import com.qmuiteam.qmui.util.QMUIDisplayHelper
import com.qmuiteam.qmui.widget.dialog.QMUITipDialog

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

import kotlinx.android.synthetic.main.activity_global_search_result.*

import java.io.Serializable

/**
 * 全站搜索
 *
 */
class GlobalSearchResultActivity : BaseActivity() {

    override fun layoutId(): Int = R.layout.activity_global_search_result

    /**
     * Null until onServiceConnected runs; while it is null, a tap on a file that is not yet on
     * disk does nothing.
     */
    var binder: LoadService.LoadBinder? = null
    private val loadServiceConnection = object : ServiceConnection {
        override fun onServiceDisconnected(p0: ComponentName?) {
        }

        override fun onServiceConnected(p0: ComponentName?, p1: IBinder?) {
            // The listener registered here receives the outcome of each startDownLoad call made
            // from the item click handler, and dismisses the dialog shown there.
            binder = p1 as LoadService.LoadBinder
            binder?.setLoadListener(object : LoadService.OnLoadListener {
                override fun onLoadComplete(id: String, name: String, savePath: String) {
                    loading.dismiss()
                    BrowseTools.openFile(this@GlobalSearchResultActivity, savePath, name)
                }

                override fun onLoadFailed(id: String, name: String) {
                    loading.dismiss()
                    showTipDialog("加载失败", QMUITipDialog.Builder.ICON_TYPE_FAIL)
                }
            })
        }
    }
    /**
     * 等待框
     */
    private lateinit var loading: QMUITipDialog

    override fun initView() {
        // Created once here and reused for every download; the item click handler shows it and
        // only the load listener dismisses it.
        loading = loadingDialog("正在加载")
        flBack.setOnClickListener { onBackPressed() }
        tvSearch.setOnClickListener {//搜索
            // Nothing happens when no tag is selected and the text is blank after trimming.
            if (selTagList.isEmpty() && edtContent.text.toString().trim().isEmpty()) return@setOnClickListener
            //只保留最新的19条搜索历史
            val count = Stores.db.query(GlobalTagHistoryBean::class.java).size
            // Orders history rows by id descending, skips the 19 newest and deletes the rest, with
            // count serving only as a large enough LIMIT length; e.g. with 25 rows, the 6 oldest
            // are removed.
            Stores.db.delete(Stores.db.query(QueryBuilder(GlobalTagHistoryBean::class.java).appendOrderDescBy("id").limit(19, count)))
            if (edtContent.text.toString().trim().isNotEmpty()) {
                // Deleting any row with the same value before inserting moves a repeated query to
                // the newest id instead of storing it twice.
                Stores.db.delete(WhereBuilder(GlobalTagHistoryBean::class.java).where("value = ?", edtContent.text.toString().trim()))
                Stores.db.insert(GlobalTagHistoryBean(edtContent.text.toString().trim()))
            }
            // A new search restarts at page 1, so onSuccess clears the old results.
            currentPage = 1
            emptyView.show(true)
            getData()
        }
        flDel.setOnClickListener {//清空
            edtContent.setText("")
        }

        edtContent.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(p0: Editable?) {
            }

            override fun beforeTextChanged(p0: CharSequence?, p1: Int, p2: Int, p3: Int) {
            }

            // Any edit switches the header from the tag row to the text input, including the
            // clearing of the text when the last tag chip is removed.
            override fun onTextChanged(p0: CharSequence?, p1: Int, p2: Int, p3: Int) {
                svTagContent.visibility = View.GONE
                llInputContent.visibility = View.VISIBLE
                refreshSearchBtn()
            }

        })

        edtContent.setOnEditorActionListener { v, actionId, event ->
            if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                // This checks the tag views on screen rather than selTagList and does not trim the
                // text; the button click then applies its own check.
                if (edtContent.text.toString().isNotEmpty() || llTagContent.childCount > 0) {
                    edtContent.clearFocus()
                    KeyboardUtils.hideSoftInput(edtContent)
                    tvSearch.performClick()
                }
                // Returning true consumes the search action even when nothing is searched.
                true
            } else false
        }

        refreshLayout.setOnRefreshListener {
            currentPage = 1
            getData()
        }

        refreshLayout.setOnLoadMoreListener {
            // currentPage is advanced before the request; onFailure steps it back and onSuccess
            // replaces it with the page the server reports. Once the last page is reached, the
            // load-more indicator is simply closed.
            if (currentPage < totalPage) {
                refreshLayout.setEnableLoadMore(true)
                currentPage++
                getData()
            } else refreshLayout.finishLoadMore(1000)
        }

        searchAdapter = object : QuickAdapter<GlobalSearchBean>(this, R.layout.item_global_search, searchList) {
            override fun convert(helper: BaseAdapterHelper, item: GlobalSearchBean) {
                val imgIcon = helper.getImageView(R.id.imgIcon)
                val imgPhoto = helper.getImageView(R.id.imgPhoto)
                // Folders (category 1) get the folder icon over a placeholder colour; files show a
                // thumbnail loaded from logo when type1 is empty or an image or video type, and
                // otherwise a file-type icon.
                if (item.category == "1") {//文件夹
                    imgIcon.visibility = View.VISIBLE
                    imgIcon.setImageResource(R.drawable.ic_folder)
                    imgPhoto.setImageResource(R.color.color_F7F7F7)
                } else {//文件
                    if (TextUtils.isEmpty(item.type1)) {
                        imgIcon.visibility = View.GONE
                        Glide.with(context).load(item.logo).error(R.color.color_F7F7F7).into(imgPhoto)
                    } else {
                        if (FileTools.isImgType(item.type1) || FileTools.isVideoType(item.type1)) {
                            imgIcon.visibility = View.GONE
                            Glide.with(context).load(item.logo).error(R.color.color_F7F7F7).into(imgPhoto)
                        } else {
                            imgIcon.visibility = View.VISIBLE
                            imgIcon.setImageResource(FileTools.getFileTypeImg(item.type1))
                            imgPhoto.setImageResource(R.color.color_F7F7F7)
                        }
                    }
                }

                // Only the first span pair picks the highlight text; e.g. name ab<span>c</span>dc
                // gives the title abcdc with c as the highlight, and generateSp then colours both
                // c characters.
                val i1 = item.name.indexOf("<span>")
                val i2 = item.name.indexOf("</span>")
                val s = item.name.replace("<span>", "").replace("</span>", "")
                if (i1 > -1 && i2 > -1) helper.getTextView(com.emfg.dddsales.R.id.tvTitle).text = generateSp(s, item.name.substring(i1 + "<span>".length, i2))
                else helper.getTextView(com.emfg.dddsales.R.id.tvTitle).text = s
                // A null or empty price leaves the amount blank; otherwise it gets the yuan sign
                // prefix.
                helper.getTextView(com.emfg.dddsales.R.id.tvAmount).text = if (item.price.isNullOrEmpty()) "" else "¥${item.price}"

                val content = helper.getLinearLayout(R.id.llTag)
                // Rows are recycled, so the previous item's tag views must be removed before this
                // item's labels are added.
                content.removeAllViews()
                item.labelList.forEach { bean ->
                    content.addView(createItemTagView(bean))
                }
            }
        }
        searchAdapter.setOnItemClickListener { v, index ->
            val bean = searchList[index]
            // Strips the markup on the list item itself, so the title passed on to the next screen
            // carries no span tags.
            bean.name = bean.name.replace("<span>", "").replace("</span>", "")
            if (bean.category == "1") {//文件夹
                ARouter.getInstance().build("/data/datacentre").withString("id", bean.id).withString("title", bean.name).navigation()
            } else if (bean.category == "2") {//文件
                var fileName = FileUtils.getFileName(bean.path)
                val id = bean.id
                val name = bean.name
                // Drops any query string from the URL-derived name, e.g. a.pdf?t=1 becomes a.pdf,
                // before the local cache path is built from id, name and that file name.
                if (fileName.contains("?")) fileName = fileName.substring(0, fileName.indexOf("?"))
                val filePath = FileTools.getInfoCentreFilePath(id, name, fileName)
                // A file already at that path opens without downloading; if it is absent and the
                // binder is not connected yet, the click does nothing.
                if (FileUtils.isFileExists(filePath)) {
                    BrowseTools.openFile(this, filePath, bean.name)
                } else if (binder != null) {
                    loading.show()
                    binder!!.startDownLoad(bean.id, bean.name, bean.path, filePath)
                }
            } else if (bean.category == "3") {//研讨
                ARouter.getInstance().build("/example/examples/detail")
                        .withString("id", searchList[index].id)
                        .navigation()
            } else if (bean.category == "4") {//工艺
                ARouter.getInstance().build("/product/products/detail")
                        .withString("id", searchList[index].id)
                        .navigation()
            } else if (bean.category == "5") {//公司介绍
                ARouter.getInstance().build("/company/introductions/detail")
                        .withString("id", searchList[index].id)
                        .withString("logo", searchList[index].logo)
                        .navigation()
            } else if (bean.category == "6") {//团队简介
                ARouter.getInstance().build("/team/introductions/detail")
                        .withString("id", searchList[index].id)
                        .withString("logo", searchList[index].logo)
                        .navigation()
            }
        }
        rvContent.layoutManager = LinearLayoutManager(this)
        rvContent.adapter = searchAdapter
    }

    private fun refreshSearchBtn() {
        // The clear button and the search text colour show whether there is anything to search:
        // any untrimmed text, or at least one selected tag.
        if (edtContent.text.toString().isEmpty() && selTagList.isEmpty()) {
            flDel.visibility = View.INVISIBLE
            tvSearch.setTextColor(resources.getColor(R.color.color_C4C5CC))
        } else {
            flDel.visibility = View.VISIBLE
            tvSearch.setTextColor(resources.getColor(R.color.colorAccent))
        }
    }

    /**
     * Builds one label chip for a result row; a label whose name contains span was matched by the
     * search and gets the selected colour and background.
     */
    private fun createItemTagView(bean: GlobalSearchBean.LabelListBean): TextView {
        val tagTv = TextView(this)
        val params = LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.MATCH_PARENT)
        params.setMargins(0, 0, QMUIDisplayHelper.dpToPx(8), 0)
        if (bean.name.contains("span")) {
            tagTv.setTextColor(resources.getColor(R.color.colorAccent))
            tagTv.background = resources.getDrawable(R.drawable.shape_tag_bg_sel)
        } else {
            tagTv.setTextColor(resources.getColor(R.color.color_494A4D))
            tagTv.background = resources.getDrawable(R.drawable.shape_tag_bg_unsel)
        }
        tagTv.text = bean.name.replace("<span>", "").replace("</span>", "")
        tagTv.gravity = Gravity.CENTER
        tagTv.layoutParams = params
        tagTv.setPadding(QMUIDisplayHelper.dpToPx(12), 0, QMUIDisplayHelper.dpToPx(12), 0)
        tagTv.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 11f)
        return tagTv
    }

    /**
     * 搜索类型：1 为文字搜索，其他为标签搜索
     */
    private var type = 1
    /**
     * 已经选中的相关标签
     */
    private var selTagList: MutableList<HotTagResultBean.TypeListBean.LabelListBean> = ArrayList()
    /**
     * 搜索框的值
     */
    private var value: String = ""

    /**
     * Builds a removable chip for a selected tag in the header; tapping it removes both the view
     * and the tag from selTagList, so the next getData no longer sends that tag's id.
     */
    private fun createTagView(bean: HotTagResultBean.TypeListBean.LabelListBean): TextView {
        val tvTag = TextView(this)
        val params = LinearLayout.LayoutParams(
            LinearLayout.LayoutParams.WRAP_CONTENT,
            LinearLayout.LayoutParams.MATCH_PARENT
        )
        params.setMargins(0, 0, QMUIDisplayHelper.dpToPx(4), 0)
        tvTag.setTextColor(resources.getColor(R.color.color_494A4D))
        tvTag.background = resources.getDrawable(R.drawable.shape_search_tag_bg)
        tvTag.text = bean.name
        tvTag.gravity = Gravity.CENTER
        tvTag.layoutParams = params
        tvTag.setPadding(QMUIDisplayHelper.dpToPx(12), 0, QMUIDisplayHelper.dpToPx(12), 0)
        tvTag.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 11f)
        val drawable = resources.getDrawable(R.drawable.ic_tag_del)
        drawable.setBounds(0, 0, drawable.minimumWidth, drawable.minimumHeight)
        tvTag.compoundDrawablePadding = QMUIDisplayHelper.dpToPx(5)
        tvTag.setCompoundDrawables(null, null, drawable, null)
        tvTag.setOnClickListener {
            llTagContent.removeView(tvTag)
            llTagContent.requestLayout()
            if (llTagContent.childCount <= 0)
                // Clearing the text fires onTextChanged, which hides the now empty tag row and
                // shows the input again.
                edtContent.setText("")
            this.selTagList.remove(bean)
            refreshSearchBtn()
        }
        return tvTag
    }

    /**
     * 显示搜索标签
     */
    private fun showSearchTag() {
        // Replaces the text input with one chip per selected tag.
        svTagContent.visibility = View.VISIBLE
        llInputContent.visibility = View.GONE
        llTagContent.removeAllViews()
        selTagList.forEach {
            llTagContent.addView(createTagView(it))
        }
    }

    override fun initData(savedInstanceState: Bundle?) {
        // Binding here and unbinding in onDestroy ties the download service to this screen; binder
        // stays null until the connection callback arrives.
        ServiceUtils.bindService(LoadService::class.java, loadServiceConnection, Service.BIND_AUTO_CREATE)
        type = intent.getIntExtra("type", 1)
        // These are the extras written by start, which puts the tag list as a Serializable.
        selTagList = intent.getCharSequenceArrayListExtra("tags") as ArrayList<HotTagResultBean.TypeListBean.LabelListBean>
        value = intent.getStringExtra("value")
        // type only decides whether the text box or the tag row is shown; getData picks its search
        // mode from selTagList alone.
        if (type == 1) edtContent.setText(value) else showSearchTag()
        refreshSearchBtn()
        emptyView.show(true)
        getData()
    }


    /**
     * Page of the results last loaded or now being requested; starts at 1.
     */
    var currentPage = 1

    /**
     * Total page count from the last successful response; while it is 0, load-more never advances.
     */
    var totalPage = 0

    val searchList = mutableListOf<GlobalSearchBean>()

    private lateinit var searchAdapter: QuickAdapter<GlobalSearchBean>

    fun getData() {
        // With tags selected the text is ignored and the query is their ids joined by commas, e.g.
        // ids 3 and 7 give 3,7 with searchType 2; otherwise the raw input text is sent with
        // searchType 1.
        val sb = StringBuilder()
        if (selTagList.isEmpty()) {
            sb.append(edtContent.text.toString())
        } else {
            for (index in 0 until selTagList.size) {
                sb.append(selTagList[index].id)
                if (index < selTagList.size - 1) sb.append(",")
            }
        }
        val map = LinkedHashMap<String, Any>()
        map["searchType"] = if (selTagList.isEmpty()) 1 else 2
        map["search"] = sb
        map["currentPage"] = currentPage
        // Page size is fixed at 10.
        map["pageSize"] = 10
        // bindToLifecycle ties the request to this activity; the network call runs on the io
        // scheduler and the callbacks run on the main thread.
        Retrofits.api().getGlobalSearchListPage(map)
            .compose(bindToLifecycle())
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(object : TokenSubscriber<PageBean<GlobalSearchBean>>() {
                override fun onTokenInvalid() {
                    logout()
                }

                override fun onSuccess(result: ResultBean<PageBean<GlobalSearchBean>>?) {
                    // Returns early if the synthetic view lookup yields null, so no UI is touched
                    // once the layout is gone.
                    refreshLayout ?: return
                    emptyView.hide()
                    refreshLayout.finishRefresh()
                    refreshLayout.finishLoadMore()
                    if (result?.data != null) {
                        // Page 1 replaces the list; later pages append to it.
                        if (currentPage == 1) searchList.clear()
                        searchList.addAll(result.data.list)
                        if (searchList.isEmpty()) {
                            emptyView.show("无搜索结果", R.drawable.empty_search_result)
                        }
                        searchAdapter.notifyDataSetChanged()
                        // Paging state follows the server response rather than the local counter.
                        currentPage = result.data.currentPage
                        totalPage = result.data.totalPage
                    } else {
                        emptyView.show("无搜索结果", R.drawable.empty_search_result)
                    }
                }

                override fun onFailure(e: ApiException) {
                    refreshLayout ?: return
                    refreshLayout.finishRefresh()
                    refreshLayout.finishLoadMore()
                    // Undoes the load-more increment, so the next attempt requests the same page
                    // again.
                    if (currentPage > 1) currentPage--
                    if (searchList.isEmpty()) {
                        // With nothing on screen, the error goes into the empty view with a retry
                        // that reloads the current page; otherwise existing results stay and a
                        // toast shows the message.
                        showErrorEmptyView(emptyView, e.msg, 0) {
                            emptyView.show(true)
                            getData()
                        }
                    } else ToastUtils.showShort(e.msg)
                }
            })
    }

    /**
     * 生成SpannableString
     */
    private fun generateSp(text: String, vararg value: String): SpannableString {
        // Colours each non-empty value at every place it occurs in text, not only the first; each
        // new search resumes after the previous match, so matches never overlap.
        val str = SpannableString(text)
        value.forEach {
            if (it.isEmpty()) return@forEach
            var indexLength = 0
            do {
                indexLength = text.indexOf(it, indexLength)
                val index = indexLength

                if (index > -1) {
                    // The span only supplies colours; its click handler does nothing.
                    str.setSpan(object : QMUITouchableSpan(resources.getColor(R.color.colorAccent),
                            resources.getColor(R.color.colorAccent),
                            resources.getColor(R.color.color_FFFFFF),
                            resources.getColor(R.color.color_FFFFFF)) {
                        override fun onSpanClick(widget: View) {

                        }
                    }, index, index + it.length, Spanned.SPAN_INCLUSIVE_EXCLUSIVE)
                    // Moving past the match guarantees progress, and the loop ends when indexOf
                    // returns -1.
                    indexLength = index + it.length
                }
            } while (index > -1)
        }
        return str
    }


    /**
     * Unbinding here releases the connection made in initData.
     */
    override fun onDestroy() {
        super.onDestroy()
        //解绑服务
        ServiceUtils.unbindService(loadServiceConnection)
    }

    companion object {

        /**
         * Opens the screen with the extras that initData reads: type picks text or tag mode, tags
         * are the selected labels, and value fills the text box when type is 1.
         */
        fun start(activity: Activity, type: Int, tags: ArrayList<HotTagResultBean.TypeListBean.LabelListBean>, value: String) {
            activity.startActivity(Intent(activity, GlobalSearchResultActivity::class.java).putExtra("type", type).putExtra("tags", tags as Serializable).putExtra("value", value))
        }
    }
}
