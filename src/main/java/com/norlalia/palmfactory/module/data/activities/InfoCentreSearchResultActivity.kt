/*
 * Shows search results from the info centre, searching either by typed text or by a set of
 * selected tags, and lets the user open each hit. `initData` binds `LoadService`, reads the launch
 * extras and runs the first `getData`; later searches come from the search button, the keyboard
 * search action, pull-to-refresh and load-more. All of these share `currentPage`, `totalPage` and
 * `searchList`, which the adapter renders directly. The search button also keeps a local history
 * table of typed queries. Tapping a file opens it from local storage or downloads it through the
 * service binder, whose listener dismisses the loading dialog and opens the saved file.
 */
package com.norlalia.palmfactory.module.data.activities

import android.app.Activity
import android.content.ComponentName
import android.content.Context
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
import android.view.KeyEvent
import android.view.View
import android.view.inputmethod.EditorInfo
import android.widget.FrameLayout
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
import com.norlalia.palmfactory.module.data.bean.InfoCentreSearchBean
import com.norlalia.palmfactory.module.data.bean.InfoCentreTagHistoryBean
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

class InfoCentreSearchResultActivity : BaseActivity() {

    companion object {
        /**
         * Packs the three extras that `initData` reads back: `type` 1 prefills the input box with
         * `value`, and any other `type` shows `tags` as removable chips.
         */
        fun start(
            activity: Activity,
            type: Int,
            tags: ArrayList<HotTagResultBean.TypeListBean.LabelListBean>,
            value: String
        ) {
            activity.startActivity(
                Intent(
                    activity,
                    InfoCentreSearchResultActivity::class.java
                ).putExtra("type", type).putExtra("tags", tags)
                    .putExtra("value", value)
            )
        }
    }

    // Rebinds rows from `searchList` itself, so changing that list and calling
    // `notifyDataSetChanged` is how results reach the screen.
    private lateinit var searchAdapter: QuickAdapter<InfoCentreSearchBean>
    // Taken from the last successful response and compared with `currentPage` to decide whether
    // load-more fetches another page.
    var totalPage = 0
    // Starts at 1. Set back to 1 before each fresh search so `onSuccess` replaces the list instead
    // of appending to it.
    var currentPage = 1
    val searchList = mutableListOf<InfoCentreSearchBean>()
    private lateinit var loading: QMUITipDialog
    // Stays null until `loadServiceConnection` connects, so a file tap before that starts no
    // download.
    var binder: LoadService.LoadBinder? = null

    //1  输入框    2  标签
    private var type = 1

    //已选标签
    private var selTagList = mutableListOf<HotTagResultBean.TypeListBean.LabelListBean>()

    // Only used to prefill the input box when `type` is 1.
    private var value = ""

    override fun initView() {
        loading = loadingDialog("正在加载")
        findViewById<FrameLayout>(R.id.flBack).setOnClickListener {
            onBackPressed()
        }
        // Needs either selected tags or non-blank text. It trims history, records the typed query
        // and restarts from page 1.
        findViewById<TextView>(R.id.tvSearch).setOnClickListener {
            //检测输入内容是否为空
            if (selTagList.isEmpty() && edtContent.text.toString().trim().isEmpty()) {
                return@setOnClickListener
            }
            //清理数据
            val historySize = Stores.db.query(InfoCentreTagHistoryBean::class.java).size
            // Sorts history by id, newest first, skips the first 19 rows and deletes the rest. For
            // example, 25 rows leaves the newest 19, and the insert below can then bring it to 20.
            Stores.db.delete(
                Stores.db.query(
                    QueryBuilder(InfoCentreTagHistoryBean::class.java).appendOrderDescBy("id")
                        .limit(19, historySize)
                )
            )

            // Deletes any older row with the same text before inserting, so a repeated query moves
            // to the newest id instead of being stored twice.
            if (edtContent.text.toString().trim().isNotEmpty()) {
                Stores.db.delete(
                    WhereBuilder(InfoCentreTagHistoryBean::class.java).where(
                        "value = ?",
                        edtContent.text.toString().trim()
                    )
                )
                //写入搜索记录
                Stores.db.insert(InfoCentreTagHistoryBean(edtContent.text.toString().trim()))
            }

            currentPage = 1
            // Shows the loading state in the empty view. `onSuccess` hides it again or replaces it
            // with the no-results message.
            emptyView.show(true)
            getData()

        }
        // Clearing the text also fires the text watcher, which switches the header back to the
        // input view.
        findViewById<FrameLayout>(R.id.flDel).setOnClickListener {
            edtContent.setText("")
        }

        //输入框内容改变
        edtContent.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {

            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            // Any edit, including the programmatic `setText` calls in this class, hides the tag
            // chips and shows the text input.
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                svTagContent.visibility = View.GONE
                llInputContent.visibility = View.VISIBLE
                refreshSearchBtn()
            }
        })
        //输入框点击搜索
        edtContent.setOnEditorActionListener(object : TextView.OnEditorActionListener {
            override fun onEditorAction(v: TextView?, actionId: Int, event: KeyEvent?): Boolean {
                // This check uses untrimmed text and the chip count. Whitespace-only text passes
                // here, but the search button click it triggers then returns without searching.
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    if (edtContent.text.toString().isEmpty() && llTagContent.childCount <= 0) {
                        return true
                    }
                    //收起软键盘
                    edtContent.clearFocus()
                    KeyboardUtils.hideSoftInput(edtContent)
                    tvSearch.performClick()
                    return true
                }

                return false
            }

        })

        refreshLayout.setOnRefreshListener {
            currentPage = 1
            getData()
        }
        refreshLayout.setOnLoadMoreListener {
            // Loads the next page only while the server reports more pages. Otherwise it just
            // closes the load-more indicator after a 1000 ms delay.
            if (currentPage < totalPage) {
                refreshLayout.setEnableLoadMore(true)
                currentPage++
                getData()
            } else {
                refreshLayout.finishLoadMore(1000)
            }
        }

        searchAdapter = object :
            QuickAdapter<InfoCentreSearchBean>(this, R.layout.item_global_search, searchList) {
            override fun convert(helper: BaseAdapterHelper, item: InfoCentreSearchBean) {
                val imgIcon = helper.getImageView(R.id.imgIcon)!!
                val imgPhoto = helper.getImageView(R.id.imgPhoto)!!
                // Chooses the row picture. Category "1" gets a folder icon. A non-empty `type1`
                // that is neither image nor video gets a file-type icon on a plain background.
                // Images, videos and rows without a type load `logo` with Glide and fall back to
                // the background colour.
                if (item.category == "1") {
                    //  文件夹
                    imgIcon.visibility = View.VISIBLE
                    imgIcon.setImageResource(R.drawable.ic_folder)
                    imgPhoto.setImageResource(R.color.color_F7F7F7)
                } else if (!TextUtils.isEmpty(item.type1)) {
                    if (!FileTools.isImgType(item.type1) && !FileTools.isVideoType(item.type1)) {
                        imgIcon.visibility = View.VISIBLE
                        imgIcon.setImageResource(FileTools.getFileTypeImg(item.type1))
                        imgPhoto.setImageResource(R.color.color_F7F7F7)
                    } else {
                        imgIcon.visibility = View.GONE
                        //加载图片
                        Glide.with(context).load(item.logo)
                            .error(R.color.color_F7F7F7)
                            .into(imgPhoto)
                    }

                } else {
                    imgIcon.visibility = View.GONE
                    //加载图片
                    Glide.with(context).load(item.logo)
                        .error(R.color.color_F7F7F7)
                        .into(imgPhoto)
                }


                val tvTitle = helper.getTextView(R.id.tvTitle)

                // The server marks the matched text in `name` with one `<span>…</span>` pair. The
                // offset 6 is the length of "<span>". For example, "ab<span>cd</span>ef" gives
                // start 2 and end 10, so substring(8, 10) is "cd", and the title "abcdef" is shown
                // with every "cd" highlighted.
                val startIndex = item.name.indexOf("<span>")
                val endIndex = item.name.indexOf("</span>")
                val title = item.name.replace("<span>", "").replace("</span>", "")
                if (startIndex > -1 && endIndex > -1) {
                    tvTitle.text = generateSp(title, item.name.substring(startIndex + 6, endIndex))
                } else {
                    tvTitle.text = title
                }
                helper.getTextView(R.id.tvAmount).visibility = View.INVISIBLE

                val llTag = helper.getLinearLayout(R.id.llTag)
                // Rows are recycled, so the chips from a previous item must be removed before
                // adding this item's labels.
                llTag.removeAllViews()
                item.labelList.forEach {
                    llTag.addView(createItemTagView(it))
                }

            }
        }
        searchAdapter.setOnItemClickListener { _, i ->
            val bean = searchList[i]
            // Strips the markup from the list item itself before using the name as a title and
            // file name.
            bean.name = bean.name.replace("<span>", "").replace("</span>", "")
            if (bean.category == "1") {
                //文件夹，进入资料中心列表
                ARouter.getInstance().build("/data/datacentre")
                    .withString("id", bean.id)
                    .withString("title", bean.name)
                    .navigation()
            } else {
                //文件路径
                var name = FileUtils.getFileName(bean.datapath)
                // Builds the local path from the id, the name and the file name in `datapath`,
                // with any query string after "?" cut off. The same URL therefore always maps to
                // the same file.
                var path = FileTools.getInfoCentreFilePath(
                    bean.id, bean.name,
                    if (name.contains("?")) name.substring(0, name.indexOf("?")) else name
                )
                //检查文件是否存在
                if (FileUtils.isFileExists(path)) {
                    //文件存在，直接打开
                    BrowseTools.openFile(this, path, bean.name)
                } else {
                    //文件不存在，下载后打开
                    loading.show()
                    // The loading dialog shown above is dismissed by the service listener when the
                    // download completes or fails.
                    binder?.startDownLoad(bean.id, bean.name, bean.datapath, path)
                }
            }
        }

        rvContent.layoutManager = LinearLayoutManager(this)
        rvContent.adapter = searchAdapter
    }

    // Treats the screen as having input when either the text box is non-empty or at least one tag
    // is selected. It greys out the search button and hides the clear button otherwise.
    private fun refreshSearchBtn() {
        if (edtContent.text.toString().isEmpty() && selTagList.isEmpty()) {
            flDel.visibility = View.INVISIBLE
            //搜索按钮置灰
            tvSearch.setTextColor(resources.getColor(R.color.color_C4C5CC))
        } else {
            flDel.visibility = View.VISIBLE
            //搜索按钮高亮
            tvSearch.setTextColor(resources.getColor(R.color.colorAccent))
        }
    }

    // Builds a read-only chip for one label of a result row. A label whose name still contains
    // "span" was matched by the search and is drawn highlighted.
    private fun createItemTagView(tag: InfoCentreSearchBean.LabelListBean): TextView {
        val tvTag = TextView(this)
        val lineParam = LinearLayout.LayoutParams(
            LinearLayout.LayoutParams.WRAP_CONTENT,
            LinearLayout.LayoutParams.MATCH_PARENT
        )
        lineParam.setMargins(0, 0, QMUIDisplayHelper.dpToPx(8), 0)

        if (tag.name.contains("span")) {
            tvTag.setTextColor(resources.getColor(R.color.colorAccent))
            tvTag.background = resources.getDrawable(R.drawable.shape_tag_bg_sel)
        } else {
            tvTag.setTextColor(resources.getColor(R.color.color_494A4D))
            tvTag.background = resources.getDrawable(R.drawable.shape_tag_bg_unsel)
        }
        tvTag.text = tag.name.replace("<span>", "").replace("</span>", "")
        tvTag.gravity = Gravity.CENTER
        tvTag.layoutParams = lineParam
        tvTag.setPadding(QMUIDisplayHelper.dpToPx(12), 0, QMUIDisplayHelper.dpToPx(12), 0)
        tvTag.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 11f)
        return tvTag
    }

    // Builds a removable chip for a selected search tag, with a delete icon drawn on its right.
    private fun createTagView(tag: HotTagResultBean.TypeListBean.LabelListBean): TextView {
        val tvTag = TextView(this)
        val lineParam = LinearLayout.LayoutParams(
            LinearLayout.LayoutParams.WRAP_CONTENT,
            LinearLayout.LayoutParams.MATCH_PARENT
        )
        lineParam.setMargins(0, 0, QMUIDisplayHelper.dpToPx(4), 0)


        tvTag.setTextColor(resources.getColor(R.color.color_494A4D))
        tvTag.background = resources.getDrawable(R.drawable.shape_search_tag_bg)
        tvTag.text = tag.name
        tvTag.gravity = Gravity.CENTER
        tvTag.layoutParams = lineParam
        tvTag.setPadding(QMUIDisplayHelper.dpToPx(12), 0, QMUIDisplayHelper.dpToPx(12), 0)
        tvTag.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 11f)
        val drawable = resources.getDrawable(R.drawable.ic_tag_del)
        drawable.setBounds(0, 0, drawable.minimumWidth, drawable.minimumHeight)
        tvTag.compoundDrawablePadding = QMUIDisplayHelper.dpToPx(5)
        tvTag.setCompoundDrawables(null, null, drawable, null)
        // Tapping a chip removes both the view and the tag. Removing the last chip clears the
        // text, which fires the text watcher and switches back to the input view. No new search
        // starts until the user searches again.
        tvTag.setOnClickListener {
            llTagContent.removeView(tvTag)
            llTagContent.requestLayout()
            if (llTagContent.childCount <= 0) {
                edtContent.setText("")
            }
            selTagList.remove(tag)
            refreshSearchBtn()
        }
        return tvTag
    }

    // Rebuilds all chips from `selTagList` and shows the chip row in place of the text input.
    private fun showSearchTag() {
        svTagContent.visibility = View.VISIBLE
        llInputContent.visibility = View.GONE
        llTagContent.removeAllViews()
        selTagList.forEach {
            llTagContent.addView(createTagView(it))
        }
    }

    override fun initData(savedInstanceState: Bundle?) {
        // Binds here and unbinds in `onDestroy`. Downloads depend on the binder that this
        // connection delivers.
        ServiceUtils.bindService(LoadService::class.java, loadServiceConnection, Context.BIND_AUTO_CREATE)
        type = intent.getIntExtra("type", 1)
        selTagList = intent.getCharSequenceArrayListExtra("tags") as ArrayList<HotTagResultBean.TypeListBean.LabelListBean>
        value = intent.getStringExtra("value")
        // `setText` fires the text watcher, which makes the input view visible. The tag branch
        // sets visibility itself.
        if (type == 1) {
            edtContent.setText(value)
        } else {
            showSearchTag()
        }
        refreshSearchBtn()
        emptyView.show(true)
        // The first search runs straight away with `currentPage` still 1.
        getData()
    }

    // Builds the query from the current screen state, not from `type`. Any selected tags take
    // priority over the typed text. For example, tag ids "3" and "7" give search "3,7" with
    // searchType 2. With no tags, the untrimmed text is sent with searchType 1. Pages are 10 rows
    // each.
    fun getData() {
        val search = StringBuilder()
        if (selTagList.isEmpty()) {
            search.append(edtContent.text.toString())
        } else {
            for (i in 0 until selTagList.size) {
                search.append(selTagList[i].id)
                if (i < selTagList.size - 1) {
                    search.append(",")
                }
            }
        }

        val params = mutableMapOf<String, Any>()
        params["searchType"] = if (selTagList.isEmpty()) 1 else 2
        params["search"] = search
        params["currentPage"] = currentPage
        params["pageSize"] = 10
        Retrofits.api().getDataListPage(params)
            .compose(bindToLifecycle())
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(object : TokenSubscriber<PageBean<InfoCentreSearchBean>>() {
                override fun onSuccess(result: ResultBean<PageBean<InfoCentreSearchBean>>) {
                    // Returns early when the layout view is no longer available, so a late
                    // response touches no views.
                    if (refreshLayout == null) {
                        return
                    }
                    emptyView.hide()
                    refreshLayout.finishRefresh()
                    refreshLayout.finishLoadMore()
                    if (result.data != null) {
                        // Page 1 replaces the list, and later pages append to it. The page
                        // counters are then synced from the response.
                        if (currentPage == 1) {
                            searchList.clear()
                        }
                        searchList.addAll(result.data.list)

                        if (searchList.isEmpty()) {
                            emptyView.show("暂无资料～", R.drawable.empty_search_result)
                        }
                        searchAdapter.notifyDataSetChanged()
                        currentPage = result.data.currentPage
                        totalPage = result.data.totalPage
                    } else {
                        //设置空视图
                        emptyView.show("暂无资料～", R.drawable.empty_search_result)
                    }
                }

                override fun onFailure(e: ApiException) {
                    if (refreshLayout == null) {
                        return
                    }
                    refreshLayout.finishRefresh()
                    refreshLayout.finishLoadMore()
                    // Steps back the page that load-more had already advanced, so the next
                    // load-more asks for the same page again.
                    if (currentPage > 1) currentPage--
                    if (searchList.isEmpty()) {
                        showErrorEmptyView(
                                emptyView,
                                e.msg,
                                0,
                                object : View.OnClickListener {
                                    override fun onClick(v: View?) {
                                        emptyView.show(true)
                                        getData()
                                    }
                                })
                    } else {
                        ToastUtils.showShort(e.msg)
                    }
                }

                // An invalid token ends the session through the base class's `logout`.
                override fun onTokenInvalid() {
                    logout()
                }
            })
    }

    // Colours every non-overlapping occurrence of each given value with a touchable span. It uses
    // the accent colour for the text and white for the background in both states.
    private fun generateSp(text: String, vararg value: String): SpannableString {
        val ss = SpannableString(text)
        for (v in value) {
            // Skipping empty values matters: `indexOf("")` returns the same start every time, so
            // `end` would equal `start` and the loop would never end.
            if (v.isEmpty()) continue
            var start = text.indexOf(v, 0)
            while (start > -1) {
                val end = start + v.length
                //设置标签被点击部分的变化效果
                ss.setSpan(object : QMUITouchableSpan(
                    resources.getColor(R.color.colorAccent),
                    resources.getColor(R.color.colorAccent),
                    resources.getColor(R.color.color_FFFFFF),
                    resources.getColor(R.color.color_FFFFFF)
                ) {
                    override fun onSpanClick(widget: View) {

                    }

                }, start, end, Spanned.SPAN_INCLUSIVE_EXCLUSIVE)
                // Continues the search from the end of the current match, so matches never
                // overlap. For example, "aaaa" with "aa" is coloured at 0 and 2.
                start = text.indexOf(v, end)
            }
        }
        return ss
    }

    override fun layoutId(): Int {
        return R.layout.activity_global_search_result
    }

    private val loadServiceConnection = object : ServiceConnection {
        override fun onServiceConnected(p0: ComponentName?, binder: IBinder?) {
            // Stores the binder and registers the download listener. That listener is the only
            // place where the loading dialog shown by a file tap is dismissed.
            this@InfoCentreSearchResultActivity.binder = binder as LoadService.LoadBinder
            if (this@InfoCentreSearchResultActivity.binder != null) {
                this@InfoCentreSearchResultActivity.binder?.setLoadListener(object :
                    LoadService.OnLoadListener {
                    override fun onLoadComplete(id: String, name: String, savePath: String) {
                        // Dismisses the dialog first, then opens the downloaded file at the path
                        // the service reports.
                        loading.dismiss()
                        BrowseTools.openFile(this@InfoCentreSearchResultActivity, savePath, name)
                    }

                    override fun onLoadFailed(id: String, name: String) {
                        loading.dismiss()
                        showTipDialog(
                            "加载失败",
                            QMUITipDialog.Builder.ICON_TYPE_FAIL
                        )
                    }

                })
            }
        }

        override fun onServiceDisconnected(p0: ComponentName?) {

        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Paired with the `bindService` call in `initData`.
        ServiceUtils.unbindService(loadServiceConnection)
    }

}
