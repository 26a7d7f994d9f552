/*
 * Shows paged search results for examples, searching either by free text or by a set of selected
 * hot tags passed in through the launching intent. initData reads the mode, tags and text from the
 * intent, fills the input box or the tag strip, and fires getData. The search button, keyboard
 * search action, pull-to-refresh and load-more all lead back into getData, each setting
 * currentPage first. getData builds the query from selTagList or the edit text, and its callbacks
 * replace or append to searchList, update the paging counters and refresh the adapter built in
 * initView. Submitted text searches are also written to a local history table kept to a fixed
 * size.
 */
package com.norlalia.palmfactory.module.example.activities

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.support.v7.widget.LinearLayoutManager
import android.text.Editable
import android.text.Spannable
import android.text.SpannableString
import android.text.TextWatcher
import android.util.TypedValue
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.EditorInfo
import android.widget.LinearLayout
import android.widget.TextView

import com.alibaba.android.arouter.launcher.ARouter
import com.blankj.utilcode.util.KeyboardUtils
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
import com.norlalia.palmfactory.module.example.bean.ExampleSearchBean
import com.norlalia.palmfactory.module.example.bean.ExampleTagHistoryBean
import com.norlalia.palmfactory.module.search.bean.HotTagResultBean
import com.litesuits.orm.db.assit.QueryBuilder
import com.litesuits.orm.db.assit.WhereBuilder
import com.qmuiteam.qmui.span.QMUITouchableSpan
import com.qmuiteam.qmui.util.QMUIDisplayHelper

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

import kotlinx.android.synthetic.main.activity_global_search_result.*

class ExampleSearchResultActivity : BaseActivity() {

    // Wires every listener and the result adapter; searchAdapter is assigned here, so this has to
    // run before any getData response arrives.
    override fun initView() {
        flBack.setOnClickListener {
            onBackPressed()
        }
        // A search runs only when at least one tag is selected or the trimmed text is non-blank;
        // otherwise the click returns before touching history or paging.
        tvSearch.setOnClickListener {
            if (selTagList.isNotEmpty() || edtContent.text.toString().trim().isNotEmpty()) {
                // 历史标签只保存最新20条
                val historyList = Stores.db.query(ExampleTagHistoryBean::class.java)
                // Rows are ordered newest id first, the first 19 are skipped and everything after
                // them is deleted. With 25 rows, 6 are removed; inserting the new entry below
                // brings the table back to 20.
                Stores.db.delete(
                        Stores.db.query(
                                QueryBuilder(ExampleTagHistoryBean::class.java)
                                        .appendOrderDescBy("id")
                                        .limit(19, historyList.size)
                        )
                )

                // Any existing row with the same value is removed before inserting, so a repeated
                // search moves to the newest id instead of being stored twice. Tag-only searches
                // add nothing to history.
                if (edtContent.text.toString().trim().isNotEmpty()) {
                    Stores.db.delete(
                            WhereBuilder(ExampleTagHistoryBean::class.java)
                                    .where(
                                            "value = ?",
                                            edtContent.text.toString().trim()
                                    )
                    )
                    Stores.db
                            .insert(
                                    ExampleTagHistoryBean(
                                            edtContent.text.toString().trim()
                                    )
                            )
                }
            } else {
                return@setOnClickListener
            }
            // A new search always restarts at page 1, so the success callback replaces the list
            // instead of appending to it.
            currentPage = 1
            emptyView.show(true)
            getData()
        }
        flDel.setOnClickListener {
            edtContent.setText("")
        }
        edtContent.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {

            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

            }

            // Any edit, including the programmatic setText calls in initData and createTagView,
            // hides the tag strip, shows the text input row and re-evaluates the search button
            // state.
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                svTagContent.visibility = View.GONE
                llInputContent.visibility = View.VISIBLE
                refreshSearchBtn()
            }

        })
        edtContent.setOnEditorActionListener { _, actionId, _ ->
            if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                // This check uses the untrimmed text and the number of tag views, while tvSearch
                // checks the trimmed text and selTagList. Whitespace-only input with no tags
                // passes here, and the click handler then returns without searching.
                if (edtContent.text.toString().isEmpty() && llTagContent.childCount <= 0) {
                    return@setOnEditorActionListener true
                }
                edtContent.clearFocus()
                KeyboardUtils.hideSoftInput(edtContent)
                // Delegates to the search button so history saving and the page reset follow the
                // same path as a tap.
                tvSearch.performClick()
                return@setOnEditorActionListener true
            }
            false
        }

        // Pull-to-refresh reloads page 1 with the current text or tags, without writing history.
        refreshLayout.setOnRefreshListener {
            currentPage = 1
            getData()
        }
        // totalPage stays 0 until a response arrives, so load-more before the first success only
        // finishes the footer.
        refreshLayout.setOnLoadMoreListener {
            if (currentPage < totalPage) {
                refreshLayout.setEnableLoadMore(true)
                currentPage++
                getData()
            } else {
                // Closes the load-more footer after a 1000 ms delay when no further pages exist.
                refreshLayout.finishLoadMore(1000)
            }
        }

        searchAdapter = object :
                QuickAdapter<ExampleSearchBean>(
                        this@ExampleSearchResultActivity,
                        R.layout.item_global_search,
                        searchList
                ) {
            override fun convert(helper: BaseAdapterHelper, item: ExampleSearchBean) {
                Glide.with(context)
                        .load(item.logo)
                        .error(R.color.color_F7F7F7)
                        .into(helper.getImageView(R.id.imgPhoto))
                with(helper.getTextView(R.id.tvTitle)) {
                    // The server marks the matched part of a title with a span tag pair. The value
                    // 6 is the length of the opening marker: for "Palm <span>oil</span> mill",
                    // index is 5 and index2 is 14, so substring(11, 14) is "oil", and it is
                    // highlighted in the stripped title "Palm oil mill".
                    val index = item.title.indexOf("<span>")
                    val index2 = item.title.indexOf("</span>")
                    val title = item.title.replace("<span>", "").replace("</span>", "")
                    if (index > -1 && index2 > -1) {
                        // generateSp highlights every occurrence of the matched word in the
                        // cleaned title, not just the marked one.
                        setText(generateSp(title, item.title.substring(index + 6, index2)))
                    } else {
                        text = title
                    }
                }
                with(helper.getTextView(R.id.tvAmount)) {
                    // INVISIBLE keeps the row's layout space while hiding the amount.
                    visibility = View.INVISIBLE
                }
                with(helper.getLinearLayout(R.id.llTag)) {
                    // Item views are recycled, so tag views from an earlier row have to be cleared
                    // before this item's labels are added.
                    removeAllViews()
                    for (tag in item.labelList) {
                        addView(createItemTagView(tag))
                    }
                }
            }
        }
        // Opens the detail route, passing the clicked result's eid from searchList as the "id"
        // extra.
        searchAdapter.setOnItemClickListener { _, position ->
            ARouter.getInstance().build("/example/examples/detail")
                    .withString("id", searchList[position].eid)
                    .navigation()
        }
        rvContent.layoutManager = LinearLayoutManager(this)
        rvContent.adapter = searchAdapter
    }

    // Shows the clear button and the accent colour whenever there is any text or any selected tag;
    // otherwise it hides the clear button and greys the search label.
    private fun refreshSearchBtn() {
        if (edtContent.text.toString().isEmpty() && selTagList.isEmpty()) {
            flDel.visibility = View.INVISIBLE
            tvSearch.setTextColor(resources.getColor(R.color.color_C4C5CC))
        } else {
            flDel.visibility = View.VISIBLE
            tvSearch.setTextColor(resources.getColor(R.color.colorAccent))
        }
    }

    // Builds a read-only label chip for a result row. A name containing the span marker is a label
    // that matched the search and gets the selected colour and background, and the markers are
    // stripped before display.
    private fun createItemTagView(tag: ExampleSearchBean.LabelListBean): TextView {
        val tvTag = TextView(this)
        val layoutParams =
                LinearLayout.LayoutParams(
                        ViewGroup.LayoutParams.WRAP_CONTENT,
                        ViewGroup.LayoutParams.MATCH_PARENT
                )
        layoutParams.setMargins(0, 0, QMUIDisplayHelper.dpToPx(8), 0)
        if (tag.name.contains("span")) {
            tvTag.setTextColor(resources.getColor(R.color.colorAccent))
            tvTag.background = resources.getDrawable(R.drawable.shape_tag_bg_sel)
        } else {
            tvTag.setTextColor(resources.getColor(R.color.color_494A4D))
            tvTag.background = resources.getDrawable(R.drawable.shape_tag_bg_unsel)
        }
        tvTag.text = tag.name.replace("<span>", "").replace("</span>", "")
        tvTag.gravity = Gravity.CENTER
        tvTag.layoutParams = layoutParams
        tvTag.setPadding(QMUIDisplayHelper.dpToPx(12), 0, QMUIDisplayHelper.dpToPx(12), 0)
        tvTag.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 11f)
        return tvTag
    }

    // Builds a removable chip for a selected search tag, with a delete icon drawn at its right
    // edge.
    private fun createTagView(tag: HotTagResultBean.TypeListBean.LabelListBean): TextView {
        val tvTag = TextView(this)
        val lp =
                LinearLayout.LayoutParams(
                        ViewGroup.LayoutParams.WRAP_CONTENT,
                        ViewGroup.LayoutParams.MATCH_PARENT
                )
        lp.setMargins(0, 0, QMUIDisplayHelper.dpToPx(4), 0)
        tvTag.setTextColor(resources.getColor(R.color.color_494A4D))
        tvTag.background = resources.getDrawable(R.drawable.shape_search_tag_bg)
        tvTag.text = tag.name
        tvTag.gravity = Gravity.CENTER
        tvTag.layoutParams = lp
        tvTag.setPadding(QMUIDisplayHelper.dpToPx(12), 0, QMUIDisplayHelper.dpToPx(12), 0)
        tvTag.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 11f)
        val drawable = resources.getDrawable(R.drawable.ic_tag_del)
        // setCompoundDrawables draws the drawable using its existing bounds, so they are set here
        // to the drawable's minimum size.
        drawable.setBounds(0, 0, drawable.minimumWidth, drawable.minimumHeight)
        tvTag.compoundDrawablePadding = QMUIDisplayHelper.dpToPx(5)
        tvTag.setCompoundDrawables(null, null, drawable, null)
        // Tapping a chip removes both its view and its tag from selTagList, so the next getData
        // stops sending that id.
        tvTag.setOnClickListener {
            llTagContent.removeView(tvTag)
            llTagContent.requestLayout()
            // When the last chip goes, the text is cleared; the resulting text change hides the
            // tag strip and shows the input row again.
            if (llTagContent.childCount <= 0) {
                edtContent.setText("")
            }
            selTagList.remove(tag)
            refreshSearchBtn()
        }
        return tvTag
    }

    // Switches to tag mode and rebuilds the strip from selTagList, one chip per tag.
    private fun showSearchTag() {
        svTagContent.visibility = View.VISIBLE
        llInputContent.visibility = View.GONE
        llTagContent.removeAllViews()
        for (tag in selTagList) {
            llTagContent.addView(createTagView(tag))
        }
    }

    override fun initData(savedInstanceState: Bundle?) {
        // Type 1 means a text search; any other value starts in tag mode.
        type = intent.getIntExtra("type", 1)
        selTagList =
                intent.getCharSequenceArrayListExtra("tags") as MutableList<HotTagResultBean.TypeListBean.LabelListBean>
        value = intent.getStringExtra("value")
        // In text mode the setText call fires the text watcher, which shows the input row; in tag
        // mode the chip strip is shown instead.
        if (type == 1) {
            edtContent.setText(value)
        } else {
            showSearchTag()
        }
        refreshSearchBtn()
        emptyView.show(true)
        getData()
    }

    // Requests currentPage with a page size of 10. Tags take precedence: when any are selected,
    // the typed text is ignored and searchType is 2.
    fun getData() {
        val s = StringBuilder()
        // With tags selected, their ids are joined with commas, e.g. ids 3, 7 and 12 give
        // "3,7,12"; with none, the raw edit text is sent.
        if (selTagList.isEmpty()) {
            s.append(edtContent.text.toString())
        } else {
            for (i in 0 until selTagList.size) {
                s.append(selTagList[i].id)
                if (i < selTagList.size - 1) {
                    s.append(",")
                }
            }
        }
        val params: MutableMap<String, Any> = LinkedHashMap()
        params["searchType"] = if (selTagList.isEmpty()) 1 else 2
        params["search"] = s
        params["currentPage"] = currentPage
        params["pageSize"] = 10
        // The request runs on the IO scheduler and its callbacks run on the main thread;
        // bindToLifecycle ties the stream to this activity's lifecycle.
        Retrofits.api()
                .getExampleListPage(params)
                .compose<ResultBean<PageBean<ExampleSearchBean>>>(bindToLifecycle())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(object :
                        TokenSubscriber<PageBean<ExampleSearchBean>>() {
                    override fun onSuccess(result: ResultBean<PageBean<ExampleSearchBean>>?) {
                        // If the layout view can't be resolved, the callback returns without
                        // touching any view.
                        if (refreshLayout == null) return
                        emptyView.hide()
                        refreshLayout.finishRefresh()
                        refreshLayout.finishLoadMore()
                        if (result?.data != null) {
                            // Page 1 replaces the list, while later pages append to it.
                            if (currentPage == 1)
                                searchList.clear()
                            searchList.addAll(result.data.list)
                            if (searchList.isEmpty()) {
                                emptyView.show("暂无项目案例～", R.drawable.empty_search_result)
                            }
                            searchAdapter.notifyDataSetChanged()
                            // The paging counters come from the server response, so the next
                            // load-more compares against the server's own values.
                            currentPage = result.data.currentPage
                            totalPage = result.data.totalPage
                        } else {
                            // A response without data shows the empty message but leaves any
                            // results already in searchList in place.
                            emptyView.show("暂无项目案例～", R.drawable.empty_search_result)
                        }
                    }

                    // With no results on screen, a full error view with a retry action is shown;
                    // otherwise results stay visible and only a toast is shown.
                    override fun onFailure(e: ApiException) {
                        if (refreshLayout == null) return
                        refreshLayout.finishRefresh()
                        refreshLayout.finishLoadMore()
                        // The retry action shows the loading state again and re-requests the same
                        // currentPage.
                        if (searchList.isEmpty()) {
                            showErrorEmptyView(
                                    emptyView,
                                    e.msg,
                                    0,
                                    View.OnClickListener {
                                        emptyView.show(true)
                                        getData()
                                    }
                            )
                        } else {
                            emptyView.hide()
                            // Undoes the load-more increment so the same page is requested next
                            // time: a failed page 2 sets currentPage back to 1, and the next
                            // load-more asks for 2 again.
                            if (currentPage > 1) currentPage--
                            ToastUtils.showShort(e.msg)
                        }
                    }

                    override fun onTokenInvalid() {
                        logout()
                    }
                })
    }

    // Supplies the layout resource for this screen.
    override fun layoutId(): Int {
        return R.layout.activity_global_search_result
    }

    // Selected tags; replaced from the intent in initData, and a non-empty list switches getData
    // to tag search.
    private var selTagList = mutableListOf<HotTagResultBean.TypeListBean.LabelListBean>()
    // Initial search text from the intent, written into the input box only in text mode.
    private var value = ""
    // Search mode from the intent: 1 is text search; any other value is tag search.
    private var type = 1
    private lateinit var searchAdapter: QuickAdapter<ExampleSearchBean>
    // Total pages reported by the last successful response; 0 until then.
    private var totalPage = 0
    // One-based page to request next; reset to 1 for new searches and refreshes, and incremented
    // by load-more.
    private var currentPage = 1
    // Result rows handed to the adapter; item clicks read from it by position, and getData clears
    // or appends to it.
    private val searchList = mutableListOf<ExampleSearchBean>()

    companion object {
        // Launches the screen with the mode, the selected tags and the initial text as the "type",
        // "tags" and "value" extras that initData reads.
        fun start(
                activity: Activity, type: Int,
                tags: ArrayList<HotTagResultBean.TypeListBean.LabelListBean>, value: String
        ) {
            activity.startActivity(
                    Intent(activity, ExampleSearchResultActivity::class.java)
                            .putExtra("type", type)
                            .putExtra("tags", tags)
                            .putExtra("value", value)
            )
        }
    }

    /**
     * @description:  将 text 中出现的每个 value 设置为高亮样式
     */
    private fun generateSp(text: String, vararg value: String): SpannableString {
        val sp = SpannableString(text)
        for (str in value) {
            // An empty string would match at fromIndex on every pass without fromIndex ever
            // advancing, so it is skipped to avoid an endless loop.
            if (str.isEmpty()) continue
            var fromIndex = 0
            while (true) {
                val start = text.indexOf(str, fromIndex)
                if (start > -1) {
                    val end = start + str.length
                    //这个TouchSpan是QMUI自带的给TextView设置特殊样式的，会监听特殊样式的按压操作如点击，长按等，并设置点击态的颜色
                    sp.setSpan(object :
                            QMUITouchableSpan(
                                    resources.getColor(R.color.colorAccent),
                                    resources.getColor(R.color.colorAccent),
                                    resources.getColor(R.color.color_FFFFFF),
                                    resources.getColor(R.color.color_FFFFFF)
                            ) {
                        override fun onSpanClick(widget: View) {
                            //空实现，使得点击的时候修改样式
                        }
                    }, start, end, Spannable.SPAN_INCLUSIVE_EXCLUSIVE)
                    // The search resumes after the current match, so matches never overlap:
                    // searching "aaa" for "aa" highlights only offset 0.
                    fromIndex = end
                } else {
                    break
                }
            }
        }
        return sp
    }

}
