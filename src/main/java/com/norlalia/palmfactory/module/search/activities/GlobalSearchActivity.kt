/*
 * A search screen where the user can type a query, pick hot tags, or tap a recent search, and each
 * path opens GlobalSearchResultActivity. Typed queries are stored as GlobalTagHistoryBean rows in
 * Stores.db and read back newest-id-first into recentSearchList by refreshRecentSearch. Hot-tag
 * categories come from the labelRecommend request into hotTagList, and each category row builds
 * its own nested adapter over its labels. selTagList is the shared selection: tag taps change it,
 * showSearchTag draws chips from it, refreshSearchBtn styles the buttons from it, and tvSearch
 * sends it on. initHotTag must have run before the request succeeds, because hotTagAdapter is
 * lateinit.
 */
package com.norlalia.palmfactory.module.search.activities

import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.util.TypedValue
import android.view.Gravity
import android.view.View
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
import com.norlalia.palmfactory.module.search.bean.GlobalTagHistoryBean
import com.norlalia.palmfactory.module.search.bean.HotTagResultBean
import com.norlalia.palmfactory.module.search.bean.HotTagResultBean.TypeListBean
import com.norlalia.palmfactory.module.search.bean.HotTagResultBean.TypeListBean.LabelListBean
import com.norlalia.palmfactory.widget.recylerview.manager.FullFlexboxLayoutManager
import com.norlalia.palmfactory.widget.recylerview.manager.FullLinearLayoutManager
import com.litesuits.orm.db.assit.QueryBuilder
import com.litesuits.orm.db.assit.WhereBuilder
import com.qmuiteam.qmui.util.QMUIDisplayHelper
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import kotlinx.android.synthetic.main.activity_global_search.*
import org.jetbrains.anko.textColor

class GlobalSearchActivity : BaseActivity() {
    override fun layoutId(): Int {
        return R.layout.activity_global_search
    }

    /**
     * Backing list handed to recentSearchAdapter; it is cleared and refilled in place, never
     * reassigned, so the adapter keeps reading the same instance.
     */
    private var recentSearchList = ArrayList<String>()
    /**
     * Backing list of hotTagAdapter, refilled in place by the labelRecommend success callback for
     * the same reason.
     */
    private var hotTagList = mutableListOf<TypeListBean>()
    private lateinit var recentSearchAdapter: QuickAdapter<String>
    private lateinit var hotTagAdapter: QuickAdapter<TypeListBean>

    override fun initView() {
        edtContent.requestFocus()
        flBack.setOnClickListener { onBackPressed() }
        tvSearch.setOnClickListener {
            // Only searches when a tag is selected or the text holds something other than
            // whitespace.
            if (selTagList.isNotEmpty() || edtContent.text.toString().trim().isNotEmpty()) {
                insertTagCache()
                // Mode 1 means text only and mode 2 means at least one tag is selected. The text
                // is passed untrimmed even though history stores it trimmed.
                GlobalSearchResultActivity.start(this, if (selTagList.isEmpty()) 1 else 2, selTagList,
                        edtContent.text.toString())
            }
        }
        flDel.setOnClickListener { edtContent.setText("") }
        edtContent.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {

            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

            }

            // Any edit hides the chip strip and shows the input row, even while tags stay selected
            // in selTagList.
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                svTagContent.visibility = View.GONE
                llInputContent.visibility = View.VISIBLE
                refreshSearchBtn()
            }
        })
        edtContent.setOnEditorActionListener { _, actionId, _ ->
            if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                // The IME search key is consumed without searching when the raw text is empty and
                // no chips are shown. A whitespace-only query gets past this check, but the
                // trimmed check in the tvSearch listener then stops it.
                if (edtContent.text.toString().isEmpty() && llTagContent.childCount <= 0) {
                    return@setOnEditorActionListener true
                }
                edtContent.clearFocus()
                KeyboardUtils.hideSoftInput(edtContent)
                tvSearch.performClick()
                return@setOnEditorActionListener true
            }
            false
        }
        imgDelete.setOnClickListener {
            // Deletes every history row, not only the visible ones.
            Stores.db.delete(GlobalTagHistoryBean::class.java)
            refreshRecentSearch()
        }
        initRecentSearch()
        initHotTag()
    }

    private fun initRecentSearch() {
        recentSearchAdapter = object : QuickAdapter<String>(this@GlobalSearchActivity, R.layout.item_search_tag, recentSearchList) {
            override fun convert(helper: BaseAdapterHelper, item: String) {
                helper.getTextView(R.id.tvTag).text = item
            }
        }
        // A history entry runs a text-only search (mode 1) with no tags, after moving that entry
        // to the top.
        recentSearchAdapter.setOnItemClickListener { _, position ->
            val content = recentSearchList[position]
            insertTextTagCache(content)
            GlobalSearchResultActivity.start(this, 1, arrayListOf(), content)
        }
        // Chips wrap into rows. Vertical scrolling is turned off for this list.
        rvRecentSearch.layoutManager = object : FullFlexboxLayoutManager(this@GlobalSearchActivity, FlexDirection.ROW, FlexWrap.WRAP) {
            override fun canScrollVertically(): Boolean {
                return false
            }
        }
        rvRecentSearch.adapter = recentSearchAdapter
        refreshRecentSearch()
    }

    private fun insertTagCache() {
        // Trim the history so that it holds at most 20 entries after the insert
        val count = Stores.db.query(GlobalTagHistoryBean::class.java).size
        // The query skips the 19 newest rows by id and takes up to count rows after them. For
        // example, with 25 rows, 6 are deleted and 19 remain; one insert then brings the total to
        // 20. The trim runs even when no text will be inserted.
        val delList = Stores.db.query(QueryBuilder(GlobalTagHistoryBean::class.java)
                .appendOrderDescBy("id")
                .limit(19, count))
        Stores.db.delete(delList)

        // Only the typed text goes into history; selected tags are never stored.
        if (edtContent.text.toString().trim().isNotEmpty()) {
            // Any older row with the same value is removed first, so the value appears once and
            // sits at the top under its new row.
            Stores.db.delete(WhereBuilder(GlobalTagHistoryBean::class.java)
                    .where("value = ?", edtContent.text.toString().trim()))
            Stores.db.insert(GlobalTagHistoryBean(edtContent.text.toString().trim()))
        }
        refreshRecentSearch()
    }

    /**
     * No size trim is done here. The value comes from the history list itself, so deleting and
     * re-inserting it leaves the row count unchanged.
     */
    private fun insertTextTagCache(value: String) {
        Stores.db.delete(WhereBuilder(GlobalTagHistoryBean::class.java)
                .where("value = ?", value))
        Stores.db.insert(GlobalTagHistoryBean(value))
        refreshRecentSearch()
    }

    private fun refreshRecentSearch() {
        recentSearchList.clear()
        val result = Stores.db.query(QueryBuilder(GlobalTagHistoryBean::class.java)
                .appendOrderDescBy("id"))
        result.forEach { recentSearchList.add(it.value) }
        // The whole recent-search section is hidden when there is no history.
        llRecentSearch.visibility = if (recentSearchList.isEmpty()) View.GONE else View.VISIBLE
        recentSearchAdapter.notifyDataSetChanged()
    }

    private fun initHotTag() {
        hotTagAdapter = object : QuickAdapter<TypeListBean>(this@GlobalSearchActivity, R.layout.item_tag_classify, hotTagList) {
            override fun convert(helper: BaseAdapterHelper, typeListItem: TypeListBean) {
                helper.getTextView(R.id.tvTitle).text = typeListItem.name
                val rv = helper.getRecyclerView(R.id.rvHotTag)
                val cbSwitch = helper.getCheckBox(R.id.cbSwitch)
                val llHotTag = helper.getLinearLayout(R.id.llHotTag)
                val flSwitch = helper.getFrameLayout(R.id.flSwitch)
                // Tapping the frame toggles the checkbox, which runs the listener below.
                flSwitch.setOnClickListener {
                    cbSwitch.performClick()
                }
                // Checked expands the label area to its full height; unchecked clamps it to 100dp.
                cbSwitch.setOnCheckedChangeListener { _, b ->
                    if (b) {
                        llHotTag.layoutParams = LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT)
                    } else {
                        llHotTag.layoutParams = LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, QMUIDisplayHelper.dpToPx(100))
                    }
                }
                // Each bind resets the row to collapsed. The listener fires only if the box was
                // checked, for example in a recycled row that had been expanded.
                cbSwitch.isChecked = false
                val layoutManager = object : FullFlexboxLayoutManager(context, FlexDirection.ROW, FlexWrap.WRAP) {
                    override fun canScrollVertically(): Boolean {
                        return false
                    }
                }
                // This local name shadows the activity's hotTagAdapter field. Inside the click
                // listener, notifyDataSetChanged reaches only this category's label adapter.
                val hotTagAdapter = object : QuickAdapter<LabelListBean>(context, R.layout.item_hot_tag, typeListItem.labelList) {
                    override fun convert(helper: BaseAdapterHelper, labelListItem: LabelListBean) {
                        val tv = helper.getTextView(R.id.tvTag)
                        // Labels found in selTagList are drawn in the accent colour with the
                        // selected background.
                        if (selTagList.contains(labelListItem)) {
                            tv.textColor = resources.getColor(R.color.colorAccent)
                            tv.background = resources.getDrawable(R.drawable.shape_tag_bg_sel)
                        } else {
                            tv.textColor = resources.getColor(R.color.primaryText)
                            tv.background = resources.getDrawable(R.drawable.shape_tag_bg_unsel)
                        }
                        tv.text = labelListItem.name
                        // The expand switch shows only when the labels take more than 2 flex
                        // lines. It is re-read on each label bind, using the lines the layout
                        // manager holds at that moment.
                        flSwitch.visibility = if (layoutManager.flexLines.size > 2) View.VISIBLE else View.GONE
                    }
                }
                hotTagAdapter.setOnItemClickListener { _, position ->
                    val selItem = typeListItem.labelList[position]
                    // A second tap on a selected label deselects it.
                    if (selTagList.contains(selItem)) {
                        selTagList.remove(selItem)
                    } else {
                        // Only one tag per parent category may be selected
                        val delList = ArrayList<LabelListBean>()
                        // Matches are collected first and removed afterwards, so selTagList is not
                        // changed while forEach iterates it. For example, with A selected under
                        // parent 3, tapping B under parent 3 removes A and then adds B.
                        selTagList.forEach {
                            if (it.parentid == selItem.parentid) {
                                delList.add(it)
                            }
                        }
                        delList.forEach { selTagList.remove(it) }
                        selTagList.add(selItem)
                    }
                    hotTagAdapter.notifyDataSetChanged()
                    showSearchTag()
                    refreshSearchBtn()
                }
                rv.layoutManager = layoutManager
                rv.isNestedScrollingEnabled = false
                rv.adapter = hotTagAdapter
            }
        }
        rvHotTagClassify.layoutManager = FullLinearLayoutManager(this)
        rvHotTagClassify.adapter = hotTagAdapter
    }

    /**
     * When any tag is selected, the chip strip replaces the input row. All chips are rebuilt from
     * selTagList on every call.
     */
    fun showSearchTag() {
        svTagContent.visibility = if (selTagList.isEmpty()) View.GONE else View.VISIBLE
        llInputContent.visibility = if (selTagList.isEmpty()) View.VISIBLE else View.GONE
        llTagContent.removeAllViews()
        selTagList.forEach {
            llTagContent.addView(createTagView(it))
        }
    }

    /**
     * flDel and the search colour follow the same condition: both go inactive only when the raw
     * text and the tag selection are both empty.
     */
    fun refreshSearchBtn() {
        if (edtContent.text.toString().isEmpty() && selTagList.isEmpty()) {
            flDel.visibility = View.INVISIBLE
            tvSearch.textColor = resources.getColor(R.color.color_C4C5CC)
        } else {
            flDel.visibility = View.VISIBLE
            tvSearch.textColor = resources.getColor(R.color.colorAccent)
        }
    }

    /**
     * The tags currently chosen, at most one per parentid, read by both adapters, the chip strip
     * and the search action.
     */
    val selTagList = ArrayList<LabelListBean>()

    /**
     * Builds one removable chip for a selected label, with a delete icon drawn to the right of the
     * text.
     */
    private fun createTagView(bean: LabelListBean): TextView {
        val tvTag = TextView(this)
        val layoutParams = LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.MATCH_PARENT)
        layoutParams.setMargins(0, 0, QMUIDisplayHelper.dpToPx(4), 0)
        tvTag.textColor = resources.getColor(R.color.color_494A4D)
        tvTag.background = resources.getDrawable(R.drawable.shape_search_tag_bg)
        tvTag.text = bean.name
        tvTag.gravity = Gravity.CENTER
        tvTag.layoutParams = layoutParams
        tvTag.setPadding(QMUIDisplayHelper.dpToPx(12), 0, QMUIDisplayHelper.dpToPx(12), 0)
        tvTag.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 11f)

        val drawable = resources.getDrawable(R.drawable.ic_tag_del)
        // Compound drawables need explicit bounds to show, so the icon's minimum size is used.
        drawable.setBounds(0, 0, drawable.minimumWidth, drawable.minimumHeight)
        tvTag.compoundDrawablePadding = QMUIDisplayHelper.dpToPx(5)
        tvTag.setCompoundDrawables(null, null, drawable, null)

        tvTag.setOnClickListener {
            llTagContent.removeView(tvTag)
            llTagContent.requestLayout()
            if (llTagContent.childCount <= 0) {
                // Removing the last chip clears the text. The TextWatcher's onTextChanged then
                // hides the chip strip and brings back the input row.
                edtContent.setText("")
            }
            selTagList.remove(bean)
            // This is the activity field, so every category row is rebound, each builds a new
            // label adapter, and the removed tag loses its highlight.
            hotTagAdapter.notifyDataSetChanged()
            refreshSearchBtn()
        }
        return tvTag
    }

    override fun initData(bundle: Bundle?) {
        getLabelRecommend()
    }

    private fun getLabelRecommend() {
        // The request is bound to the activity lifecycle, runs on the io scheduler, and delivers
        // its result on the main thread.
        Retrofits.api().labelRecommend
                .compose(bindToLifecycle())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(object : TokenSubscriber<HotTagResultBean>() {
                    override fun onTokenInvalid() {
                        logout()
                    }

                    override fun onSuccess(result: ResultBean<HotTagResultBean>?) {
                        // A null result or null data leaves the current categories unchanged.
                        result?.data?.apply {
                            hotTagList.clear()
                            hotTagList.addAll(typeList)
                            hotTagAdapter.notifyDataSetChanged()
                        }
                    }

                    // Failures are ignored, so the hot-tag list simply stays as it was.
                    override fun onFailure(e: ApiException?) {

                    }
                })

    }

    override fun onResume() {
        super.onResume()
        // History is reloaded each time the screen returns to the foreground.
        refreshRecentSearch()
    }
}
