/*
 * Product search screen where the user either types a keyword or picks labels from hot tag groups
 * fetched from the server, then opens ProductSearchResultActivity with type 1 for a keyword or 2
 * for labels. Recent keywords are stored as ProductTagHistoryBean rows in Stores.db and are
 * re-read newest-id-first into recentSearchList whenever history changes or the screen resumes.
 * Hot tag groups arrive through getLabelRecommend, and each group row builds its own nested label
 * adapter. selTagList is shared state, read and written by those label adapters, by the chip strip
 * in llTagContent and by the search button styling.
 */
package com.norlalia.palmfactory.module.product.activities

import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.util.TypedValue
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.EditorInfo
import android.widget.LinearLayout
import android.widget.TextView

import com.blankj.utilcode.util.KeyboardUtils
import com.google.android.flexbox.FlexDirection
import com.google.android.flexbox.FlexWrap
import com.norlalia.palmfactory.R
import com.norlalia.palmfactory.data.Stores
import com.norlalia.palmfactory.data.http.Retrofits
import com.norlalia.palmfactory.data.http.exception.ApiException
import com.norlalia.palmfactory.data.http.response.bean.ResultBean
import com.norlalia.palmfactory.data.http.subscriber.TokenSubscriber
import com.norlalia.palmfactory.module.base.activities.BaseActivity
import com.norlalia.palmfactory.module.base.adapters.quickadapter.BaseAdapterHelper
import com.norlalia.palmfactory.module.base.adapters.quickadapter.QuickAdapter
import com.norlalia.palmfactory.module.product.bean.ProductTagHistoryBean
import com.norlalia.palmfactory.module.search.bean.HotTagResultBean
import com.norlalia.palmfactory.widget.recylerview.manager.FullFlexboxLayoutManager
import com.norlalia.palmfactory.widget.recylerview.manager.FullLinearLayoutManager
import com.litesuits.orm.db.assit.QueryBuilder
import com.litesuits.orm.db.assit.WhereBuilder
import com.qmuiteam.qmui.util.QMUIDisplayHelper

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

import kotlinx.android.synthetic.main.activity_global_search.*

class ProductSearchActivity : BaseActivity() {

    // Backing list of recentSearchAdapter; refreshRecentSearch clears and refills this same
    // instance so the adapter keeps pointing at current data.
    private var recentSearchList = ArrayList<String>()

    private lateinit var recentSearchAdapter: QuickAdapter<String>
    // Backing list of hotTagAdapter, replaced in place when the label recommendation response
    // arrives.
    private var hotTagList = mutableListOf<HotTagResultBean.TypeListBean>()

    private lateinit var hotTagAdapter: QuickAdapter<HotTagResultBean.TypeListBean>

    // Labels currently chosen across all groups; the label click handler keeps at most one entry
    // per parentid.
    internal val selTagList = ArrayList<HotTagResultBean.TypeListBean.LabelListBean>()
    override fun layoutId(): Int {
        return R.layout.activity_global_search
    }

    override fun initView() {
        edtContent.requestFocus()
        flBack.setOnClickListener { onBackPressed() }
        tvSearch.setOnClickListener {
            // A search needs at least one label or non-blank trimmed text; for example "   " with
            // no labels does nothing.
            if (selTagList.isEmpty() && edtContent.text.toString().trim().length <= 0) {
                return@setOnClickListener
            }
            // History is written and trimmed before leaving the screen, so it is updated even when
            // the search is by labels only.
            insertTagCache()
            // Labels take priority over text: with any label selected the type is 2, and the typed
            // text is still passed along.
            val type = if (selTagList.isNotEmpty()) 2 else 1 //  1=关键词检索，2=对应标签检索
            ProductSearchResultActivity.start(this, type, selTagList, edtContent.text.toString())

        }
        flDel.setOnClickListener { edtContent.setText("") }
        edtContent.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(p0: Editable?) {

            }

            override fun beforeTextChanged(p0: CharSequence?, p1: Int, p2: Int, p3: Int) {

            }

            // Any edit switches back to the text input area and hides the chip strip, even though
            // selTagList is not cleared.
            override fun onTextChanged(p0: CharSequence?, p1: Int, p2: Int, p3: Int) {
                svTagContent.visibility = View.GONE
                llInputContent.visibility = View.VISIBLE
                refreshSearchBtn()
            }

        })
        edtContent.setOnEditorActionListener { v, actionId, event ->
            if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                // This check uses untrimmed length and the chip count, so "  " passes here but the
                // tvSearch click then returns early. The action is consumed either way.
                if (edtContent.text.toString().length > 0 || llTagContent.childCount > 0) {
                    edtContent.clearFocus()
                    KeyboardUtils.hideSoftInput(edtContent)
                    tvSearch.performClick()
                }
                return@setOnEditorActionListener true
            }
            false
        }
        imgDelete.setOnClickListener {
            // Clears the whole history table, not just the visible entries.
            Stores.db.delete(ProductTagHistoryBean::class.java)
            refreshRecentSearch()
        }
        initRecentSearch()
        initHotTag()
    }


    private fun initRecentSearch() {
        recentSearchAdapter = object : QuickAdapter<String>(this, R.layout.item_search_tag, recentSearchList) {
            override fun convert(helper: BaseAdapterHelper, item: String) {
                helper.getTextView(R.id.tvTag).let {
                    it.text = item
                }

            }
        }
        // Tapping a history entry searches that keyword alone, with an empty label list, and moves
        // it to the newest position.
        recentSearchAdapter.setOnItemClickListener { v, position ->
            val item = recentSearchList.get(position)
            insertTextTagCache(item)
            ProductSearchResultActivity.start(this, 1, ArrayList(), item)
        }
        // Wrapping row layout for the keyword chips; vertical scrolling is turned off so the
        // enclosing view handles scrolling.
        rvRecentSearch.layoutManager = object : FullFlexboxLayoutManager(this, FlexDirection.ROW, FlexWrap.WRAP) {
            override fun canScrollVertically(): Boolean {
                return false
            }

        }
        rvRecentSearch.adapter = recentSearchAdapter

        refreshRecentSearch()
    }


    /**
     * 插入缓存
     */
    private fun insertTagCache() {
        // Rows are ordered by id descending and limit(19, size) skips the 19 newest, so all older
        // rows are deleted; with 25 rows, 6 are removed. After the insert below, at most 20
        // remain.
        var size = Stores.db.query(ProductTagHistoryBean::class.java).size
        Stores.db.delete(Stores.db.query(QueryBuilder(ProductTagHistoryBean::class.java).appendOrderDescBy("id").limit(19, size)))
        if (edtContent.text.toString().trim().length > 0) {
            // Deleting any row with the same trimmed value before inserting keeps the keyword
            // unique, and it comes back as a new row.
            Stores.db.delete(WhereBuilder(ProductTagHistoryBean::class.java).where("value = ?", edtContent.text.toString().trim()))
            Stores.db.insert(ProductTagHistoryBean(edtContent.text.toString().trim()))

        }
        refreshRecentSearch()
    }

    /**
     * 插入点击cache
     */
    private fun insertTextTagCache(value: String) {

        // Same de-duplication as insertTagCache, but the value is not trimmed and the history size
        // is not capped here.
        Stores.db.delete(WhereBuilder(ProductTagHistoryBean::class.java).where("value = ?", value))
        Stores.db.insert(ProductTagHistoryBean(value))
        refreshRecentSearch()
    }

    /**
     * 刷新最近搜索
     */
    private fun refreshRecentSearch() {
        recentSearchList.clear()
        // Descending id order puts the most recently inserted keywords first.
        Stores.db.query(QueryBuilder(ProductTagHistoryBean::class.java).appendOrderDescBy("id")).forEach {
            recentSearchList.add(it.value)
        }
        // The whole recent section is hidden when there is no history.
        llRecentSearch.visibility = if (recentSearchList.isEmpty()) View.GONE else View.VISIBLE
        recentSearchAdapter.notifyDataSetChanged()
    }


    private fun initHotTag() {
        // One row per hot tag group. Each bind creates a new layout manager and a new label
        // adapter over that group's labelList.
        hotTagAdapter = object : QuickAdapter<HotTagResultBean.TypeListBean>(this, R.layout.item_tag_classify, hotTagList) {
            override fun convert(helper: BaseAdapterHelper, item: HotTagResultBean.TypeListBean) {


                helper.getTextView(R.id.tvTitle).text = item.name

                val rvHotTag = helper.getRecyclerView(R.id.rvHotTag)
                val switch = helper.getCheckBox(R.id.cbSwitch)
                val llHotTag = helper.getLinearLayout(R.id.llHotTag)
                val flSwitch = helper.getFrameLayout(R.id.flSwitch)
                flSwitch.setOnClickListener {
                    switch.performClick()
                }
                // Checked expands the label area to wrap content (-2); unchecked caps its height
                // at 100dp. -1 is MATCH_PARENT width.
                switch.setOnCheckedChangeListener { compoundButton, isChecked ->
                    if (isChecked) {
                        llHotTag.layoutParams = LinearLayout.LayoutParams(-1, -2)
                    } else {
                        llHotTag.layoutParams = LinearLayout.LayoutParams(-1, QMUIDisplayHelper.dpToPx(100))
                    }
                }
                // Each bind starts collapsed. The listener fires only if the state changes, so a
                // row that is already unchecked keeps its current layout params.
                switch.isChecked = false
                var fullFlexboxLayoutManager = object : FullFlexboxLayoutManager(context, FlexDirection.ROW, FlexWrap.WRAP) {
                    override fun canScrollVertically(): Boolean {
                        return false
                    }
                }

                val tagClassAdapter = object : QuickAdapter<HotTagResultBean.TypeListBean.LabelListBean>(context, R.layout.item_hot_tag, item.labelList) {
                    override fun convert(helper: BaseAdapterHelper, mItem: HotTagResultBean.TypeListBean.LabelListBean) {
                        val tvTag = helper.getTextView(R.id.tvTag)
                        // Highlight is decided by membership in the shared selTagList, so
                        // selection survives rebinding.
                        if (selTagList.contains(mItem)) {
                            tvTag.setTextColor(resources.getColor(R.color.colorAccent))
                            tvTag.background = resources.getDrawable(R.drawable.shape_tag_bg_sel)
                        } else {
                            tvTag.setTextColor(resources.getColor(R.color.primaryText))
                            tvTag.background = resources.getDrawable(R.drawable.shape_tag_bg_unsel)
                        }
                        tvTag.text = mItem.name
                        // The expand toggle is shown only when the labels wrap onto more than 2
                        // flex lines. This reads flexLines from the last completed layout at bind
                        // time.
                        flSwitch.visibility = if (fullFlexboxLayoutManager.flexLines.size > 2) View.VISIBLE else View.GONE

                    }

                }

                // Tapping a selected label deselects it. Otherwise it replaces any label with the
                // same parentid; for example, with A (parentid 5) selected, tapping B (parentid 5)
                // leaves only B.
                tagClassAdapter.setOnItemClickListener { v, position ->
                    val mitem = item.labelList[position]
                    if (selTagList.contains(mitem)) {
                        selTagList.remove(mitem)
                    } else {
                        // only one tag per parent group may stay selected
                        val tmpList=ArrayList<HotTagResultBean.TypeListBean.LabelListBean>()
                        // Matches are collected first and removed afterwards, because removing
                        // from selTagList inside its own forEach would modify the list while
                        // iterating it.
                        selTagList.forEach {
                            if(it.parentid==mitem.parentid){
                                tmpList.add(it)
                            }
                        }
                        tmpList.forEach {
                            selTagList.remove(it)
                        }
                        selTagList.add(mitem)
                    }
                    // Only this group's adapter is refreshed, since a selection change touches
                    // labels in this group alone.
                    tagClassAdapter.notifyDataSetChanged()
                    showSearchTag()
                    refreshSearchBtn()
                }
                rvHotTag.layoutManager = fullFlexboxLayoutManager
                // Nested scrolling is off so the inner list does not scroll separately from the
                // outer list.
                rvHotTag.isNestedScrollingEnabled = false
                rvHotTag.adapter = tagClassAdapter
            }
        }

        // FullLinearLayoutManager hosts the vertical list of group rows.
        rvHotTagClassify.layoutManager = FullLinearLayoutManager(this@ProductSearchActivity)
        rvHotTagClassify.adapter = hotTagAdapter
    }

    /**
     * 展示搜索标签
     */
    fun showSearchTag() {
        // The chip strip and the text input area are mutually exclusive: chips show whenever any
        // label is selected.
        svTagContent.visibility = if (selTagList.isEmpty()) View.GONE else View.VISIBLE
        llInputContent.visibility = if (selTagList.isEmpty()) View.VISIBLE else View.GONE
        // Chips are rebuilt from selTagList in full each time rather than updated one by one.
        llTagContent.removeAllViews()
        selTagList.forEach {
            val searchTagView = createTagView(it)
            llTagContent.addView(searchTagView)
        }
    }

    fun refreshSearchBtn() {
        // Uses the untrimmed text, so whitespace alone still enables the delete button and the
        // accent colour.
        if (edtContent.text.toString().length == 0 && selTagList.isEmpty()) {
            flDel.visibility = View.INVISIBLE
            tvSearch.setTextColor(resources.getColor(R.color.color_C4C5CC))
        } else {
            flDel.visibility = View.VISIBLE
            tvSearch.setTextColor(resources.getColor(R.color.colorAccent))
        }
    }

    // Builds one removable chip for a selected label, with the delete icon drawn on the right.
    private fun createTagView(tag: HotTagResultBean.TypeListBean.LabelListBean): TextView {
        val textView = TextView(this)
        val layoutParams = LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT)
        layoutParams.setMargins(0, 0, QMUIDisplayHelper.dpToPx(4), 0)
        textView.setTextColor(resources.getColor(R.color.color_494A4D))
        textView.background = resources.getDrawable(R.drawable.shape_search_tag_bg)
        textView.text = tag.name
        textView.gravity = Gravity.CENTER
        textView .layoutParams=layoutParams
        textView.setPadding(QMUIDisplayHelper.dpToPx(12), 0, QMUIDisplayHelper.dpToPx(12), 0)
        textView.setTextSize(TypedValue.COMPLEX_UNIT_DIP,11f)
        val drawable = resources.getDrawable(R.drawable.ic_tag_del)
        // Compound drawables need explicit bounds; the icon's minimum size is used.
        drawable.setBounds(0, 0, drawable.getMinimumWidth(),
                drawable.getMinimumHeight())

        textView.compoundDrawablePadding = QMUIDisplayHelper.dpToPx(5)
        textView.setCompoundDrawables(null, null, drawable, null)
        textView.setOnClickListener {
            llTagContent.removeView(textView)
            llTagContent.requestLayout()
            // When the last chip goes, setting the text fires onTextChanged, which switches the
            // view back to the input area.
            if(llTagContent.childCount<=0){
                edtContent.setText("")
            }
            selTagList.remove(tag)
            // The group list is rebound so the removed label loses its highlight in whichever
            // group holds it.
            hotTagAdapter.notifyDataSetChanged()
            refreshSearchBtn()
        }
        return textView

    }

    override fun initData(savedInstanceState: Bundle?) {
        getLabelRecommend()
    }

    private fun getLabelRecommend() {
        // The request is tied to the activity lifecycle, runs on the io scheduler and delivers its
        // result on the main thread.
        Retrofits.api().labelRecommend
                .compose(bindToLifecycle())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(object : TokenSubscriber<HotTagResultBean>() {
                    // An invalid token logs the user out.
                    override fun onTokenInvalid() {
                        logout()
                    }

                    // On failure the existing hot tag list is left as it is.
                    override fun onFailure(e: ApiException?) {

                    }

                    override fun onSuccess(t: ResultBean<HotTagResultBean>?) {


                        // Contents are replaced only when data is present; a null body leaves the
                        // previous groups displayed.
                        if (t?.data != null) {
                            hotTagList.clear()
                            hotTagList.addAll(t!!.data!!.typeList)
                            hotTagAdapter.notifyDataSetChanged()
                        }
                    }

                })
    }

    override fun onResume() {
        super.onResume()
        // History is re-read each time the screen returns to the foreground.
        refreshRecentSearch()
    }
}
