/*
 * Shows a paged list of team search results, searched either by typed text or by a set of selected
 * tags passed in from the caller. The caller's extras set the starting mode: either the text box
 * is filled or the tag strip is shown, and then the first page is loaded. Each search,
 * pull-to-refresh or load-more runs `getData`, which builds the query from `selTagList` or the
 * text box and fills the shared `searchList` that backs `searchAdapter`. A search started with
 * text is also saved to a short local history table.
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
import android.view.KeyEvent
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
import com.norlalia.palmfactory.module.base.adapters.quickadapter.QuickAdapter
import com.norlalia.palmfactory.module.home.bean.TeamSearchBean
import com.norlalia.palmfactory.module.home.bean.TeamTagHistoryBean
import com.norlalia.palmfactory.module.search.bean.HotTagResultBean
import com.litesuits.orm.db.assit.QueryBuilder
import com.litesuits.orm.db.assit.WhereBuilder
import com.qmuiteam.qmui.span.QMUITouchableSpan
import com.qmuiteam.qmui.util.QMUIDisplayHelper

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

import kotlinx.android.synthetic.main.activity_global_search_result.*

import java.io.Serializable

class TeamSearchResultActivity : BaseActivity() {

    companion object {

        /**
         * Puts the "type", "tags" and "value" extras that `initData` reads back; a `type` of 1
         * means text mode, and any other value shows the passed tags.
         */
        fun start(activity: Activity, type: Int, tags: ArrayList<HotTagResultBean.TypeListBean.LabelListBean>, value: String) {
            activity.startActivity(Intent(activity, TeamSearchResultActivity::class.java)
                .putExtra("type", type).putExtra("tags", tags as Serializable).putExtra("value", value))
        }
    }

    lateinit var searchAdapter: QuickAdapter<TeamSearchBean>
    /**
     * Page count from the last successful response; load-more compares `currentPage` against it.
     */
    var totalPage = 0
    /**
     * One-based page index sent to the server; it is reset to 1 for a new search or a refresh and
     * overwritten with the server's value on success.
     */
    var currentPage = 1
    /**
     * Holds the same list instance given to `searchAdapter`, so it is changed in place and then
     * followed by `notifyDataSetChanged`.
     */
    var searchList: MutableList<TeamSearchBean> = mutableListOf()
    private var type = 1
    /**
     * When non-empty, `getData` searches by these tag ids instead of the typed text.
     */
    private var selTagList = mutableListOf<HotTagResultBean.TypeListBean.LabelListBean>()
    private var value = ""

    override fun layoutId(): Int {
        return R.layout.activity_global_search_result
    }


    override fun initData(bundle: Bundle?) {

        type = intent.getIntExtra("type", 1)
        selTagList = intent.getCharSequenceArrayListExtra("tags") as ArrayList<HotTagResultBean.TypeListBean.LabelListBean>
        value = intent.getStringExtra("value")
        if (type == 1) {
            edtContent.setText(value)
        } else {
            showSearchTag()
        }

        // Run after the text or tags are set, so the clear button and search colour match the
        // starting input.
        refreshSearchBtn()

        // Shows the loading state until the first response hides it or replaces it.
        emptyView.show(true)
        getData()
    }

    override fun initView() {

        flBack.setOnClickListener {
            onBackPressed()
        }
        tvSearch.setOnClickListener {
            // Searching goes ahead if any tag is selected or the trimmed text is non-empty, and is
            // skipped otherwise.
            if (!selTagList.isEmpty()) {
            } else if (edtContent.text.toString().trim().isEmpty()) {
                return@setOnClickListener
            }
            // Trims the history first: rows are sorted newest first, and the rows from offset 19
            // onward are deleted. With 25 rows, the 6 oldest go and 19 remain, so the insert below
            // brings it to at most 20.
            val size: Int = Stores.db.query(TeamTagHistoryBean::class.java).size
            Stores.db.delete(
                Stores.db.query(
                    QueryBuilder(TeamTagHistoryBean::class.java).appendOrderDescBy("id").limit(
                        19,
                        size
                    )
                )
            )

            if (edtContent.text.toString().trim().isNotEmpty()) {
                // Removes any earlier row with the same text so the new insert is the only copy
                // and becomes the newest entry.
                Stores.db.delete(
                    WhereBuilder(TeamTagHistoryBean::class.java).where(
                        "value = ?",
                        *arrayOf<Any>(edtContent.text.toString().trim())
                    )
                )

                Stores.db.insert(TeamTagHistoryBean(edtContent.text.toString().trim()))
            }

            // A new search always starts again from page 1, so `onSuccess` clears the old results.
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

            // Any edit, including the `setText` calls made in code, hides the tag strip and
            // switches back to the text input row.
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                svTagContent.visibility = View.GONE
                llInputContent.visibility = View.VISIBLE

                refreshSearchBtn()
            }

        })

        edtContent.setOnEditorActionListener(object : TextView.OnEditorActionListener {
            override fun onEditorAction(p0: TextView?, p1: Int, p2: KeyEvent?): Boolean {
                // The search key is consumed even when there is neither text nor a tag view, so
                // the keyboard does nothing on an empty search.
                if (p1 == EditorInfo.IME_ACTION_SEARCH) {
                    if (edtContent.text.toString().isEmpty() && llTagContent.childCount <= 0) {
                        return true
                    }
                    edtContent.clearFocus()
                    KeyboardUtils.hideSoftInput(edtContent)
                    // Runs the same path as tapping the search button, including the history
                    // update.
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
            // More pages are requested only while the server reports pages left. Otherwise the
            // load-more indicator is closed after 1000 ms with no request.
            if (currentPage < totalPage) {
                refreshLayout.setEnableLoadMore(true)
                // This is undone in `onFailure` if the request fails, so the next load-more
                // retries the same page.
                currentPage++
                getData()
            } else {
                refreshLayout.finishLoadMore(1000)
            }
        }

        searchAdapter = object :
            QuickAdapter<TeamSearchBean>(this, R.layout.item_global_search, searchList) {
            override fun convert(helper: BaseAdapterHelper, item: TeamSearchBean) {

                Glide
                    .with(context)
                    .load(item.logo)
                    .error(R.color.color_F7F7F7)
                    .into(helper.getImageView(R.id.imgIcon))


                // The server marks the matched part of the title with span tags. For "Foo
                // <span>Bar</span> x", start is 4 and end is 13, so the highlight is substring(10,
                // 13) = "Bar" on the stripped title "Foo Bar x". Only the first tag pair is used
                // to pick the highlight text.
                var tvTitle = helper.getTextView(R.id.tvTitle)
                val start = item.title.indexOf("<span>")
                val end = item.title.indexOf("</span>")
                val newTitle = item.title.replace("<span>", "").replace("</span>", "")
                if (start > -1 && end > -1) {
                    val highlightStr = item.title.substring(start + "<span>".length, end)
                    tvTitle.text = generateSp(newTitle, highlightStr)
                } else {
                    tvTitle.text = newTitle
                }

                var tvAmount = helper.getTextView(R.id.tvAmount)
                // The amount field of the shared item layout is never shown for teams, but it
                // keeps its space.
                tvAmount.visibility = View.INVISIBLE

                val llTag = helper.getLinearLayout(R.id.llTag)
                // Row views are recycled, so old tag views are cleared before this item's tags are
                // added.
                llTag.removeAllViews()
                item.labelList.forEach {
                    llTag.addView(createItemTagView(it))
                }
            }
        }
        // Opens team details by route, passing the clicked result's `teamid` and `logo`.
        searchAdapter.setOnItemClickListener { view, position ->
            ARouter.getInstance().build("/team/introductions/detail")
                .withString("id", searchList[position].teamid)
                .withString("logo",searchList[position].logo)
                .navigation()
        }

        rvContent.layoutManager = LinearLayoutManager(this)
        rvContent.adapter = searchAdapter
    }

    /**
     * Enables the clear button and the accent search colour when either text or a tag is present,
     * the same condition the search button checks.
     */
    private fun refreshSearchBtn() {
        if (edtContent.text.toString().isEmpty() && selTagList.isEmpty() ) {
            flDel.visibility = View.INVISIBLE
            tvSearch.setTextColor(resources.getColor(R.color.color_C4C5CC))
        } else {
            flDel.visibility = View.VISIBLE
            tvSearch.setTextColor(resources.getColor(R.color.colorAccent))
        }
    }

    /**
     * Builds one small label for a result row. A name the server wrapped in span tags is drawn
     * with the selected colours and background, and the tag markup is removed from the shown text.
     */
    private fun createItemTagView(tag: TeamSearchBean.LabelListBean): TextView {
        val tvTag = TextView(this)
        val layoutParams = LinearLayout.LayoutParams(
            LinearLayout.LayoutParams.WRAP_CONTENT,
            LinearLayout.LayoutParams.MATCH_PARENT
        )
        layoutParams.setMargins(0, 0, QMUIDisplayHelper.dpToPx(8), 0)
        if(tag.name.contains("span")){
            tvTag.setTextColor(resources.getColor(R.color.colorAccent))
            tvTag.background = resources.getDrawable(R.drawable.shape_tag_bg_sel)
        }else{
            tvTag.setTextColor(resources.getColor(R.color.color_494A4D))
            tvTag.background = resources.getDrawable(R.drawable.shape_tag_bg_unsel)
        }

        tvTag.text = tag.name.replace("<span>", "").replace("</span>", "")
        tvTag.gravity = Gravity.CENTER
        tvTag.layoutParams = layoutParams
        tvTag.setPadding(QMUIDisplayHelper.dpToPx(12), 0, QMUIDisplayHelper.dpToPx(12), 0)
        tvTag.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 11F)

        return tvTag
    }

    /**
     * Builds a removable chip for a selected search tag, with a delete icon drawn at its right
     * end.
     */
    private fun createTagView(tag: HotTagResultBean.TypeListBean.LabelListBean): TextView {
        val tvTag = TextView(this)
        val layoutParams = LinearLayout.LayoutParams(
            LinearLayout.LayoutParams.WRAP_CONTENT,
            LinearLayout.LayoutParams.MATCH_PARENT
        )
        layoutParams.setMargins(0, 0, QMUIDisplayHelper.dpToPx(4), 0)
        tvTag.setTextColor(resources.getColor(R.color.color_494A4D))
        tvTag.background = resources.getDrawable(R.drawable.shape_search_tag_bg)
        tvTag.text = tag.name
        tvTag.gravity = Gravity.CENTER
        tvTag.layoutParams = layoutParams
        tvTag.setPadding(QMUIDisplayHelper.dpToPx(12), 0, QMUIDisplayHelper.dpToPx(12), 0)
        tvTag.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 11F)

        val drawable = resources.getDrawable(R.drawable.ic_tag_del)
        drawable.setBounds(0, 0, drawable.minimumWidth, drawable.minimumHeight)
        tvTag.compoundDrawablePadding = QMUIDisplayHelper.dpToPx(5)
        tvTag.setCompoundDrawables(null, null, drawable, null)

        // Tapping a chip removes it from both the strip and `selTagList`. When the last chip goes,
        // clearing the text fires the text watcher, which switches back to the input row. The
        // search itself only reruns when the user searches again.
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
     * Rebuilds the tag strip from `selTagList` and hides the text input row.
     */
    private fun showSearchTag() {
        svTagContent.visibility = View.VISIBLE
        llInputContent.visibility = View.GONE

        llTagContent.removeAllViews()
        selTagList.forEach {
            llTagContent.addView(createTagView(it))
        }
    }

    /**
     * Builds the query for the current page and mode and applies the response to the list, the
     * refresh layout and the empty view.
     */
    fun getData() {
        val s = StringBuilder()
        if (selTagList.isEmpty()) {
            s.append(edtContent.text.toString())
        } else {
            // Joins the tag ids with commas and no trailing comma, so ids 3 and 7 give "3,7".
            for (i in 0 until selTagList.size) {
                s.append(selTagList[i].id)
                if (i < selTagList.size - 1) {
                    s.append(",")
                }
            }
        }

        // A `searchType` of 1 sends the text and 2 sends the tag ids, with a fixed page size of
        // 10.
        var param = mapOf("searchType" to if(selTagList.isEmpty()) 1 else 2, "search" to s, "currentPage" to currentPage, "pageSize" to 10)
        Retrofits.api().getCompanyTeamListPage(param).compose(bindToLifecycle())
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(object :
                TokenSubscriber<PageBean<TeamSearchBean>>() {
                override fun onSuccess(result: ResultBean<PageBean<TeamSearchBean>>?) {
                    // Returns early if the layout view is no longer available when the response
                    // arrives, so the views below are not touched.
                    if (refreshLayout == null) {
                        return
                    }
                    emptyView.hide()
                    refreshLayout.finishRefresh()
                    refreshLayout.finishLoadMore()
                    if (result?.data != null) {
                        // Page 1 replaces the list, and later pages are appended to it.
                        if (currentPage == 1) {
                            searchList.clear()
                        }
                        searchList.addAll(result.data.list)
                        if (searchList.isEmpty()) emptyView.show("无搜索结果", R.drawable.empty_search_result)
                        searchAdapter.notifyDataSetChanged()
                        // The page counters are taken from the server, so the next load-more
                        // follows the server's paging.
                        currentPage = result.data.currentPage
                        totalPage = result.data.totalPage
                    } else {
                        emptyView.show("无搜索结果", R.drawable.empty_search_result)
                    }
                }

                override fun onFailure(e: ApiException) {
                    if (refreshLayout == null) {
                        return
                    }
                    refreshLayout.finishRefresh()
                    refreshLayout.finishLoadMore()
                    // Undoes the load-more increment so the failed page is requested again next
                    // time.
                    if (currentPage > 1) {
                        currentPage--
                    }
                    // With nothing shown yet, a full error view offers a retry of the same page;
                    // otherwise the loaded results stay and only a toast is shown.
                    if (searchList.isEmpty()) {
                        showErrorEmptyView(emptyView, e.msg, 0, View.OnClickListener {
                            emptyView.show(true)
                            getData()
                        })
                    } else {
                        ToastUtils.showShort(e.msg)
                    }
                }

                override fun onTokenInvalid() {
                    logout()
                }
            })
    }

    /**
     * Makes a string in which every non-overlapping, case-sensitive occurrence of each non-empty
     * value gets an accent-coloured touchable span. For "Bar x Bar" and "Bar", the spans cover 0–3
     * and 6–9.
     */
    private fun generateSp(text: String, vararg value: String): SpannableString {
        val spannable = SpannableString(text)
        for (v in value) {
            if (v.isEmpty()) continue
            var oldIndex = 0
            while (true) {
                val newIndex: Int = text.indexOf(v, oldIndex, false)
                if (newIndex > -1) {
                    // Moving the search start past the match stops the same occurrence from being
                    // found again and ends the loop.
                    oldIndex = newIndex + v.length
                    spannable.setSpan(object : QMUITouchableSpan(
                        resources.getColor(R.color.colorAccent), resources.getColor(R.color.colorAccent),
                        resources.getColor(R.color.color_FFFFFF), resources.getColor(R.color.color_FFFFFF)
                    ) {
                        // The click handler is empty, so the span serves only for colouring.
                        override fun onSpanClick(widget: View) {

                        }
                    }, newIndex, oldIndex, Spanned.SPAN_INCLUSIVE_EXCLUSIVE)
                } else {
                    break
                }
            }
        }
        return spannable
    }
}
