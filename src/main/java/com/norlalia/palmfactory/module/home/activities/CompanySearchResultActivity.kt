/*
 * Shows a paged list of company search results, searched either by free text or by a set of tags
 * handed in by the caller. start packs a type, a tag list and a value into the intent; initData
 * reads them, fills either the input box or the tag row, and loads page 1 through getData. getData
 * builds its request from selTagList when it holds tags, otherwise from the typed text, and its
 * subscriber merges each returned page into searchList, which searchAdapter renders. The search
 * button, pull-to-refresh and load-more all set or advance currentPage before calling getData, and
 * the search button also stores the typed text in a local history table that it trims first.
 */
package com.norlalia.palmfactory.module.home.activities

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.support.v7.widget.LinearLayoutManager
import android.text.Editable
import android.text.SpannableString
import android.text.Spanned
import android.text.TextWatcher
import android.util.TypedValue
import android.view.Gravity
import android.view.View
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
import com.norlalia.palmfactory.module.base.adapters.quickadapter.BaseQuickAdapter
import com.norlalia.palmfactory.module.base.adapters.quickadapter.QuickAdapter
import com.norlalia.palmfactory.module.home.bean.CompanySearchBean
import com.norlalia.palmfactory.module.home.bean.CompanyTagHistoryBean
import com.norlalia.palmfactory.module.search.bean.HotTagResultBean
import com.litesuits.orm.db.assit.QueryBuilder
import com.litesuits.orm.db.assit.WhereBuilder
import com.qmuiteam.qmui.span.QMUITouchableSpan
import com.qmuiteam.qmui.util.QMUIDisplayHelper

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

import java.util.ArrayList

import kotlinx.android.synthetic.main.activity_global_search_result.*
import org.jetbrains.anko.textColor

class CompanySearchResultActivity : BaseActivity() {

    /**
     * Both are overwritten from every successful response; load-more compares them to decide
     * whether another page exists.
     */
    var totalPage: Int = 0
    var currentPage: Int = 1

    /**
     * 1 puts value into the text box; any other value shows selTagList as removable chips instead.
     */
    private var type: Int = 1
    /**
     * When this list is non-empty, getData searches by these tag ids with searchType 2 and ignores
     * the typed text.
     */
    private var selTagList: MutableList<HotTagResultBean.TypeListBean.LabelListBean> = arrayListOf()
    private var value: String = ""
    /**
     * Backing list shared with searchAdapter; onSuccess mutates it in place and then notifies the
     * adapter.
     */
    val searchList = arrayListOf<CompanySearchBean>()
    private lateinit var searchAdapter: QuickAdapter<CompanySearchBean>

    override fun layoutId() = R.layout.activity_global_search_result

    override fun initView() {
        flBack.setOnClickListener { onBackPressed() }
        tvSearch.setOnClickListener {
            // Nothing happens when there are no tags and the trimmed text is blank.
            if (selTagList.isEmpty() && edtContent.text.toString().trim().isEmpty()) {
                return@setOnClickListener
            }
            //存入历史
            val size = Stores.db.query(CompanyTagHistoryBean::class.java).size
            // Trims history: rows are ordered newest id first, and limit(19, size) skips the 19
            // newest and deletes the rest. With 25 rows, the 6 oldest go, so the insert below
            // leaves at most 20.
            Stores.db.delete(
                Stores.db.query(
                    QueryBuilder(CompanyTagHistoryBean::class.java)
                        .appendOrderDescBy("id").limit(19, size)
                )
            )
            if (edtContent.text.toString().trim().isNotEmpty()) {
                // Removing any row with the same value before inserting moves a repeated term to
                // the newest position instead of storing it twice.
                Stores.db.delete(
                    WhereBuilder(CompanyTagHistoryBean::class.java).where(
                        "value = ?",
                        edtContent.text.toString().trim()
                    )
                )
                Stores.db.insert(
                    CompanyTagHistoryBean(
                        edtContent.text.toString().trim()
                    )
                )
            }
            // Resetting to page 1 makes onSuccess replace the list rather than append to it.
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

            override fun beforeTextChanged(
                s: CharSequence?,
                start: Int,
                count: Int,
                after: Int
            ) {
            }

            // Any edit switches from the chip row back to the text row and refreshes the delete
            // and search button state.
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                svTagContent.visibility = View.GONE
                llInputContent.visibility = View.VISIBLE
                refreshSearchBtn()
            }
        })
        // The keyboard's search key is ignored when the untrimmed text is empty and no chips are
        // shown; otherwise it hides the keyboard and reuses tvSearch's click handler, so history
        // and paging logic live in one place. Returning true consumes the action.
        edtContent.setOnEditorActionListener { v, actionId, event ->
            if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                if (edtContent.text.toString().isEmpty() && llTagContent.childCount <= 0) {
                    return@setOnEditorActionListener true
                }
                edtContent.clearFocus()
                KeyboardUtils.hideSoftInput(edtContent)
                tvSearch.performClick()
                return@setOnEditorActionListener true
            }
            return@setOnEditorActionListener false
        }
        refreshLayout.setOnRefreshListener {
            currentPage = 1
            getData()
        }
        // currentPage only advances while the server reports more pages; otherwise the footer is
        // closed after a 1000 ms delay.
        refreshLayout.setOnLoadMoreListener {
            if (currentPage < totalPage) {
                refreshLayout.setEnableLoadMore(true)
                ++currentPage
                getData()
            } else {
                refreshLayout.finishLoadMore(1000)
            }
        }
        searchAdapter =
            object : QuickAdapter<CompanySearchBean>(this, R.layout.item_global_search, searchList) {
                override fun convert(helper: BaseAdapterHelper, item: CompanySearchBean) {
                    Glide.with(context).load(item.logo)
                        .error(R.color.color_F7F7F7).into(helper.getImageView(R.id.imgIcon))
                    val textView = helper.getTextView(R.id.tvTitle)
                    // Titles may wrap the matched term in one <span>…</span> pair. Indices are
                    // taken on the raw title, the term between the tags is cut out, and generateSp
                    // highlights it in the tag-free title. The check needs at least one character
                    // after the 6-character "<span>". Example: "A<span>Bc</span>D" gives start 1,
                    // end 9, term "Bc", title "ABcD".
                    var startIndex = item.title.indexOf("<span>", 0, false)
                    var endIndex = item.title.indexOf("</span>", 0, false)
                    val title = item.title.replace("<span>", "", false).replace("</span>", "", false)
                    if (startIndex > -1 && endIndex > startIndex + 6) {
                        val value = item.title.substring(startIndex + 6, endIndex)
                        textView.text = generateSp(title, value)
                    } else {
                        textView.text = title
                    }
                    helper.getTextView(R.id.tvAmount).visibility = View.INVISIBLE
                    val llTag = helper.getLinearLayout(R.id.llTag)
                    // Rows are recycled, so the previous item's label views are cleared before
                    // this item's labels are added.
                    llTag.removeAllViews()
                    item.labelList!!.forEach {
                        llTag.addView(createItemTagView(it))
                    }
                }
            }

        // Opens the detail route with the clicked entry's newsid and logo, read from searchList by
        // adapter position.
        searchAdapter.onItemClickListener = object : BaseQuickAdapter.OnItemClickListener {
            override fun onItemClick(view: View?, position: Int) {
                ARouter.getInstance().build("/company/introductions/detail")
                    .withString("id", searchList[position].newsid)
                    .withString("logo", searchList[position].logo)
                    .navigation()
            }
        }
        rvContent.layoutManager = LinearLayoutManager(this)
        rvContent.adapter = searchAdapter
    }

    /**
     * Blank text (untrimmed length 0) with no tags hides the clear button and greys the search
     * button; anything else shows it and uses the accent colour.
     */
    private fun refreshSearchBtn() {
        if (edtContent.text.toString().length == 0 && selTagList.isEmpty()) {
            flDel.visibility = View.INVISIBLE
            tvSearch.textColor = resources.getColor(R.color.color_C4C5CC)
        } else {
            flDel.visibility = View.VISIBLE
            tvSearch.textColor = resources.getColor(R.color.colorAccent)
        }
    }

    /**
     * Labels whose name contains "span" were marked by the server and get the accent colour and
     * selected background; the markup itself is stripped from the shown text.
     */
    private fun createItemTagView(tag: CompanySearchBean.LabelListBean): TextView {
        val tvTag = TextView(this@CompanySearchResultActivity)
        val params = LinearLayout.LayoutParams(
            LinearLayout.LayoutParams.WRAP_CONTENT,
            LinearLayout.LayoutParams.MATCH_PARENT
        )
        params.setMargins(0, 0, QMUIDisplayHelper.dpToPx(8), 0)
        if (tag.name.contains("span",false)){
            tvTag.textColor = resources.getColor(R.color.colorAccent)
            tvTag.background = resources.getDrawable(R.drawable.shape_tag_bg_sel)
        }else{
            tvTag.textColor = resources.getColor(R.color.color_494A4D)
            tvTag.background = resources.getDrawable(R.drawable.shape_tag_bg_unsel)
        }
        tvTag.text = tag.name.replace("<span>","",false).replace("</span>","",false)
        tvTag.gravity = Gravity.CENTER
        tvTag.layoutParams = params
        tvTag.setPadding(
            QMUIDisplayHelper.dpToPx(12), 0,
            QMUIDisplayHelper.dpToPx(12), 0
        )
        tvTag.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 11f)
        return tvTag
    }


    /**
     * Builds a removable chip with a delete icon on its right. Clicking it removes the chip view
     * and the tag from selTagList; when the last chip goes, clearing edtContent fires
     * onTextChanged, which brings back the text row.
     */
    private fun createTagView(tag: HotTagResultBean.TypeListBean.LabelListBean): TextView {
        val tvTag = TextView(this@CompanySearchResultActivity)
        val params = LinearLayout.LayoutParams(
            LinearLayout.LayoutParams.WRAP_CONTENT,
            LinearLayout.LayoutParams.MATCH_PARENT
        )
        params.setMargins(0, 0, QMUIDisplayHelper.dpToPx(4), 0)
        tvTag.textColor = resources.getColor(R.color.color_494A4D)
        tvTag.background = resources.getDrawable(R.drawable.shape_search_tag_bg)
        tvTag.text = tag.name
        tvTag.gravity = Gravity.CENTER
        tvTag.layoutParams = params
        tvTag.setPadding(
            QMUIDisplayHelper.dpToPx(12), 0,
            QMUIDisplayHelper.dpToPx(12), 0
        )
        tvTag.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 11f)
        val drawable = resources.getDrawable(R.drawable.ic_tag_del)
        // setCompoundDrawables draws with the drawable's own bounds, so they are set to its
        // intrinsic minimum size here first.
        drawable.setBounds(0, 0, drawable.minimumWidth, drawable.minimumHeight)
        tvTag.compoundDrawablePadding = QMUIDisplayHelper.dpToPx(5)
        tvTag.setCompoundDrawables(null, null, drawable, null)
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

    /**
     * Shows the chip row in place of the text row and rebuilds one chip per selected tag.
     */
    private fun showSearchTag() {
        svTagContent.visibility = View.VISIBLE
        llInputContent.visibility = View.GONE
        llTagContent.removeAllViews()
        selTagList.forEach {
            llTagContent.addView(createTagView(it))
        }
    }

    override fun initData(savedInstanceState: Bundle?) {
        type = intent.getIntExtra("type", 1)
        // Expects the tags extra to be the list put in by start.
        selTagList = intent.getCharSequenceArrayListExtra("tags")
                as ArrayList<HotTagResultBean.TypeListBean.LabelListBean>
        value = intent.getStringExtra("value")
        if (type == 1) {
            // Setting the text fires onTextChanged, which shows the text row.
            edtContent.setText(value)
        } else {
            showSearchTag()
        }
        refreshSearchBtn()
        emptyView.show(true)
        getData()
    }

    fun getData() {
        // Tag ids are joined by commas with none trailing: ids 3 and 7 give "3,7". A text search
        // sends the text untrimmed.
        var keys = StringBuilder()
        if (selTagList.isEmpty()) {
            keys.append(edtContent.text.toString())
        } else {
            selTagList.forEachIndexed { index, labelListBean ->
                keys.append(labelListBean.id)
                if (index < selTagList.size - 1) keys.append(",")
            }
        }
        val paramMap = linkedMapOf<String, Any>()
        paramMap["searchType"] = if (selTagList.isEmpty()) 1 else 2
        paramMap["search"] = keys
        paramMap["currentPage"] = currentPage
        // Ten results per page; totalPage from the response is the bound for load-more.
        paramMap["pageSize"] = 10
        Retrofits.api()
            .getCompanyNewsListPage(paramMap)
            .compose(bindToLifecycle())
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(object : TokenSubscriber<PageBean<CompanySearchBean>>() {
                override fun onSuccess(result: ResultBean<PageBean<CompanySearchBean>>?) {
                    // Guards against the view being gone when the response arrives.
                    if (refreshLayout == null) return
                    emptyView.hide()
                    refreshLayout.finishRefresh()
                    refreshLayout.finishLoadMore()
                    result?.data?.run {
                        // Page 1 replaces the list; later pages are appended.
                        if (this@CompanySearchResultActivity.currentPage == 1) {
                            searchList.clear()
                        }
                        searchList.addAll(list!!)
                        if (searchList.isEmpty()) emptyView.show(
                            "无搜索结果",
                            R.drawable.empty_search_result
                        )
                        searchAdapter.notifyDataSetChanged()
                        // Takes the page number and page count from the server so load-more works
                        // from the server's view of paging.
                        this@CompanySearchResultActivity.currentPage = this.currentPage
                        this@CompanySearchResultActivity.totalPage = this.totalPage
                    } ?: run {
                        emptyView.show("无搜索结果", R.drawable.empty_search_result)
                    }
                }

                override fun onFailure(e: ApiException) {
                    if (refreshLayout == null) return
                    refreshLayout.finishRefresh()
                    refreshLayout.finishLoadMore()
                    // A failed load-more rolls back its increment, so the next attempt asks for
                    // the same page: a failed page 3 sets currentPage back to 2.
                    if (currentPage > 1) currentPage--
                    if (searchList.isEmpty()) {
                        // With nothing on screen, the error view offers a retry that reruns
                        // getData with the same page; with results shown, a toast keeps them
                        // visible.
                        showErrorEmptyView(emptyView, e.msg, 0, View.OnClickListener {
                            emptyView.show(true)
                            getData()
                        })
                    } else {
                        ToastUtils.showShort(e.msg)
                    }
                }

                // An invalid token ends the session through logout.
                override fun onTokenInvalid() {
                    logout()
                }
            })
    }

    /**
     * For each value, marks every non-overlapping occurrence in text, resuming the scan at the end
     * of the previous match: "abab" with "ab" gets spans [0,2) and [2,4). The span's click handler
     * is empty, so it only colours the match.
     */
    private fun generateSp(text: String, vararg value: String): SpannableString {
        val sp = SpannableString(text)
        value.forEach {
            var nextIndex = 0
            while (true) {
                var startIndex = text.indexOf(it, nextIndex, false)
                if (startIndex > -1) {
                    var endIndex = startIndex + it.length
                    nextIndex = endIndex
                    val sensitiveClickSpan = object : QMUITouchableSpan(
                        resources.getColor(R.color.colorAccent),
                        resources.getColor(R.color.colorAccent),
                        resources.getColor(R.color.color_FFFFFF), resources.getColor(
                            R.color.color_FFFFFF
                        )
                    ) {
                        override fun onSpanClick(widget: View) {

                        }
                    }
                    sp.setSpan(
                        sensitiveClickSpan, startIndex, endIndex,
                        Spanned.SPAN_INCLUSIVE_EXCLUSIVE
                    )
                } else {
                    break
                }
            }
        }
        return sp
    }

    companion object {
        /**
         * Puts the three extras under the keys that initData reads back.
         */
        fun start(
            activity: Activity, type: Int, tags: ArrayList<HotTagResultBean.TypeListBean.LabelListBean>,
            value: String
        ) {
            activity.startActivity(
                Intent(activity, CompanySearchResultActivity::class.java)
                    .putExtra("type", type).putExtra("tags", tags).putExtra("value", value)
            )
        }
    }
}
