/*
 * A company search screen that combines typed text with hot tags the user picks, keeps a local
 * history of text searches, and opens CompanySearchResultActivity with the query. Text searches
 * are stored as CompanyTagHistoryBean rows and read back newest-first by id. Hot tag categories
 * come from the API in getLabelRecommend. Each category row hosts its own nested tag list. The
 * shared selTagList drives tag highlighting, the chip row in llTagContent, the search button
 * colour and the search mode. Both adapters are lateinit and created in initView, so
 * refreshRecentSearch and the network callback need initView to have run first.
 */
package com.norlalia.palmfactory.module.home.activities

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
import com.norlalia.palmfactory.module.home.bean.CompanyTagHistoryBean
import com.norlalia.palmfactory.module.search.bean.HotTagResultBean
import com.norlalia.palmfactory.widget.recylerview.manager.FullFlexboxLayoutManager
import com.norlalia.palmfactory.widget.recylerview.manager.FullLinearLayoutManager
import com.litesuits.orm.db.assit.QueryBuilder
import com.litesuits.orm.db.assit.WhereBuilder
import com.qmuiteam.qmui.util.QMUIDisplayHelper

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

import kotlinx.android.synthetic.main.activity_global_search.*

class CompanySearchActivity : BaseActivity() {
    private lateinit var recentSearchAdapter: QuickAdapter<String>
    // Refreshes clear and refill this list, then notify recentSearchAdapter, which was handed this
    // same list.
    private var recentSearchList = ArrayList<String>()
    private lateinit var hotTagAdapter: QuickAdapter<HotTagResultBean.TypeListBean>
    private var hotTagList = ArrayList<HotTagResultBean.TypeListBean>()
    // Selected hot tags. The click handler in initHotTag keeps at most one label per parentid
    // here.
    private val selTagList = ArrayList<HotTagResultBean.TypeListBean.LabelListBean>()

    override fun layoutId(): Int {
        return R.layout.activity_global_search
    }

    override fun initView() {
        edtContent.requestFocus()
        flBack.setOnClickListener(View.OnClickListener { onBackPressed() })
        tvSearch.setOnClickListener(View.OnClickListener {
            // Searching needs at least one selected tag or non-blank text; whitespace-only input
            // with no tags does nothing.
            if (!selTagList.isEmpty() || edtContent.text.toString().trim().isNotEmpty()) {
                insertTagCache()
                // Mode 2 is a tag search and mode 1 a text-only search. The untrimmed text is
                // passed on, while history stores the trimmed value.
                CompanySearchResultActivity.start(this@CompanySearchActivity, if (!selTagList.isEmpty()) 2 else 1, selTagList, edtContent.text.toString())
            }
        })
        flDel.setOnClickListener(View.OnClickListener { edtContent.setText("") })
        edtContent.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            // Typing switches from the chip row back to the text input. The setText("") in
            // createTagView relies on this to bring the input back once the last chip is removed.
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                svTagContent.visibility = View.GONE
                llInputContent.visibility = View.VISIBLE
                refreshSearchBtn()
            }
        })
        edtContent.setOnEditorActionListener(TextView.OnEditorActionListener { v, actionId, _ ->
            if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                // This check uses untrimmed text and the chip count, but tvSearch's own trimmed
                // check still decides whether a search starts. The search action is consumed
                // either way.
                if (edtContent.text.toString().isNotEmpty() || llTagContent.childCount > 0) {
                    edtContent.clearFocus()
                    KeyboardUtils.hideSoftInput(edtContent)
                    tvSearch.performClick()
                }
                return@OnEditorActionListener true
            }
            false
        })
        imgDelete.setOnClickListener(View.OnClickListener {
            Stores.db.delete(CompanyTagHistoryBean::class.java)
            refreshRecentSearch()
        })

        initRecentSearch()
        initHotTag()
    }

    private fun initRecentSearch() {
        recentSearchAdapter = object : QuickAdapter<String>(this, R.layout.item_search_tag, recentSearchList) {
            override fun convert(helper: BaseAdapterHelper, item: String) {
                helper.getTextView(R.id.tvTag).text = item
            }
        }
        // A tapped history entry is moved to the top of the history and searched as plain text
        // with no tags.
        recentSearchAdapter.setOnItemClickListener { _, position ->
            KeyboardUtils.hideSoftInput(edtContent)
            recentSearchList[position].apply {
                insertTextTagCache(this)
                CompanySearchResultActivity.start(this@CompanySearchActivity, 1, ArrayList(), this)
            }

        }
        // Vertical scrolling is turned off on this flex-wrapping list.
        rvRecentSearch.layoutManager = object : FullFlexboxLayoutManager(this, FlexDirection.ROW, FlexWrap.WRAP) {
            override fun canScrollVertically(): Boolean {
                return false
            }
        }
        rvRecentSearch.adapter = recentSearchAdapter
        refreshRecentSearch()
    }

    private fun insertTagCache() {
        // Drop every history entry beyond the 19 newest
        Stores.db.query(CompanyTagHistoryBean::class.java).apply {
            // The query sorts newest-first, skips the first 19 rows and returns up to size rows
            // after them for deletion. With 25 rows, the 6 oldest are removed. After the insert
            // below, history holds at most 20 entries.
            Stores.db.delete(Stores.db.query(QueryBuilder<CompanyTagHistoryBean>(CompanyTagHistoryBean::class.java).appendOrderDescBy("id").limit(19, size)))
        }
        if (edtContent.text.toString().trim().isNotEmpty()) {
            // Deleting any equal value before inserting keeps entries unique and gives the entry a
            // new row, so it sorts first by id.
            Stores.db.delete(WhereBuilder(CompanyTagHistoryBean::class.java).where("value = ?", edtContent.text.toString().trim()))
            Stores.db.insert(CompanyTagHistoryBean(edtContent.text.toString().trim()))
        }
        refreshRecentSearch()
    }

    private fun insertTextTagCache(value: String) {
        Stores.db.delete(WhereBuilder(CompanyTagHistoryBean::class.java).where("value = ?", value))
        Stores.db.insert(CompanyTagHistoryBean(value))
        refreshRecentSearch()
    }

    private fun refreshRecentSearch() {
        recentSearchList.clear()
        // History is rebuilt from the database on each call. Higher ids come first, so recently
        // inserted values lead.
        Stores.db.query(QueryBuilder<CompanyTagHistoryBean>(CompanyTagHistoryBean::class.java).appendOrderDescBy("id")).forEach {
            recentSearchList.add(it.value)
        }
        llRecentSearch.visibility = if (recentSearchList.isEmpty()) View.GONE else View.VISIBLE
        recentSearchAdapter.notifyDataSetChanged()
    }

    private fun initHotTag() {
        hotTagAdapter = object : QuickAdapter<HotTagResultBean.TypeListBean>(this, R.layout.item_tag_classify, hotTagList) {
            override fun convert(helper: BaseAdapterHelper, item: HotTagResultBean.TypeListBean) {
                helper.getTextView(R.id.tvTitle).text = item.name
                helper.getRecyclerView(R.id.rvHotTag).apply {
                    val checkBox = helper.getCheckBox(R.id.cbSwitch)
                    val linearLayout = helper.getLinearLayout(R.id.llHotTag)
                    val flSwitch = helper.getFrameLayout(R.id.flSwitch)
                    flSwitch.setOnClickListener { checkBox.performClick() }
                    // Checked expands the tag area to its full height, and unchecked collapses it
                    // to 100dp.
                    checkBox.setOnCheckedChangeListener { _, isChecked ->
                        if (isChecked) {
                            linearLayout.layoutParams = LinearLayout.LayoutParams(android.view.ViewGroup.LayoutParams.MATCH_PARENT, android.view.ViewGroup.LayoutParams.WRAP_CONTENT)
                        } else {
                            linearLayout.layoutParams = LinearLayout.LayoutParams(android.view.ViewGroup.LayoutParams.MATCH_PARENT, QMUIDisplayHelper.dpToPx(100))
                        }
                    }
                    // Rows are recycled, so each bind resets the toggle to collapsed. The listener
                    // is attached first so a previously expanded row actually shrinks.
                    checkBox.isChecked = false
                    val layoutManager = object : FullFlexboxLayoutManager(this@CompanySearchActivity, FlexDirection.ROW, FlexWrap.WRAP) {
                        override fun canScrollVertically(): Boolean {
                            return false
                        }

                    }
                    // A new nested adapter is built on every bind over this category's labels.
                    // Highlighting therefore follows selTagList whenever hotTagAdapter rebinds.
                    val adapter = object : QuickAdapter<HotTagResultBean.TypeListBean.LabelListBean>(this@CompanySearchActivity, R.layout.item_hot_tag, item.labelList) {
                        override fun convert(helper: BaseAdapterHelper, item: HotTagResultBean.TypeListBean.LabelListBean) {
                            helper.getTextView(R.id.tvTag).apply {
                                if (selTagList.contains(item)) {
                                    setTextColor(resources.getColor(R.color.colorAccent))
                                    background = resources.getDrawable(R.drawable.shape_tag_bg_sel)
                                } else {
                                    setTextColor(resources.getColor(R.color.primaryText))
                                    background = resources.getDrawable(R.drawable.shape_tag_bg_unsel)
                                }
                                text = item.name
                            }
                            // This is re-evaluated on each label bind from the flex lines laid out
                            // so far. The expand toggle appears only once the labels span more
                            // than two lines.
                            flSwitch.visibility = if (layoutManager.flexLines.size > 2) View.VISIBLE else View.GONE
                        }
                    }
                    adapter.setOnItemClickListener { _, position ->
                        item.labelList[position].apply {
                            // Tapping a selected tag deselects it. Tapping another tag first drops
                            // any selected tag with the same parentid. For example, with A (parent
                            // 3) selected, tapping B (parent 3) leaves only B, and then tapping C
                            // (parent 5) leaves B and C.
                            if (selTagList.contains(this)) {
                                selTagList.remove(this)
                            } else {
                                // Matches are collected first and removed afterwards, so
                                // selTagList is not modified while it is being iterated.
                                val removeList = ArrayList<HotTagResultBean.TypeListBean.LabelListBean>()
                                selTagList.forEach {
                                    if (it.parentid == this.parentid) {
                                        removeList.add(it)
                                    }
                                }
                                removeList.forEach {
                                    selTagList.remove(it)
                                }
                                selTagList.add(this)
                            }
                            adapter.notifyDataSetChanged()
                            showSearchTag()
                            refreshSearchBtn()
                        }

                    }
                    this.layoutManager = layoutManager
                    isNestedScrollingEnabled = false
                    this.adapter = adapter
                }

            }
        }
        rvHotTagClassify.layoutManager = FullLinearLayoutManager(this)
        rvHotTagClassify.adapter = hotTagAdapter
    }

    // Chips are rebuilt from scratch from selTagList. With no tags, the text input row is shown
    // instead.
    private fun showSearchTag() {
        svTagContent.visibility = if (selTagList.isEmpty()) View.GONE else View.VISIBLE
        llInputContent.visibility = if (selTagList.isEmpty()) View.VISIBLE else View.GONE
        llTagContent.removeAllViews()
        selTagList.forEach {
            llTagContent.addView(createTagView(it))
        }
    }

    // Uses untrimmed text, so whitespace alone turns the button to the accent colour. INVISIBLE
    // keeps the clear button's space in the layout.
    private fun refreshSearchBtn() {
        if (edtContent.text.toString().isEmpty() && selTagList.isEmpty()) {
            flDel.visibility = View.INVISIBLE
            tvSearch.setTextColor(resources.getColor(R.color.color_C4C5CC))
        } else {
            flDel.visibility = View.VISIBLE
            tvSearch.setTextColor(resources.getColor(R.color.colorAccent))
        }
    }

    private fun createTagView(bean: HotTagResultBean.TypeListBean.LabelListBean): TextView {
        val tvTag = TextView(this)
        val marginParams = LinearLayout.LayoutParams(android.view.ViewGroup.LayoutParams.WRAP_CONTENT, android.view.ViewGroup.LayoutParams.MATCH_PARENT)
        marginParams.setMargins(0, 0, QMUIDisplayHelper.dpToPx(4), 0)
        tvTag.setTextColor(resources.getColor(R.color.color_494A4D))
        tvTag.background = resources.getDrawable(R.drawable.shape_search_tag_bg)
        tvTag.text = bean.name
        tvTag.gravity = Gravity.CENTER
        tvTag.layoutParams = marginParams
        tvTag.setPadding(QMUIDisplayHelper.dpToPx(12), 0, QMUIDisplayHelper.dpToPx(12), 0)
        tvTag.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 11f)
        // setCompoundDrawables draws using the drawable's own bounds, so they are set to its
        // minimum size first.
        resources.getDrawable(R.drawable.ic_tag_del).apply {
            setBounds(0, 0, minimumWidth, minimumHeight)
        }.apply {
            tvTag.compoundDrawablePadding = QMUIDisplayHelper.dpToPx(5)
            tvTag.setCompoundDrawables(null, null, this, null)
        }
        // Removing a chip deselects its tag and rebinds hotTagAdapter, which recreates the nested
        // adapters and clears that tag's highlight.
        tvTag.setOnClickListener {
            llTagContent.removeView(tvTag)
            llTagContent.requestLayout()
            if (llTagContent.childCount <= 0) {
                // The text watcher fires here while the bean is still in selTagList. That is why
                // refreshSearchBtn runs again after the removal below.
                edtContent.setText("")
            }
            selTagList.remove(bean)
            hotTagAdapter.notifyDataSetChanged()
            refreshSearchBtn()
        }
        return tvTag
    }

    override fun initData(savedInstanceState: Bundle?) {
        getLabelRecommend()
    }

    private fun getLabelRecommend() {
        // The request runs on the io scheduler and delivers to the main thread, so onSuccess can
        // update the adapter. bindToLifecycle ties it to this activity.
        Retrofits.api().getLabelRecommend().compose(bindToLifecycle()).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(object : TokenSubscriber<HotTagResultBean>() {
            override fun onTokenInvalid() {
                logout()
            }

            override fun onFailure(e: ApiException?) {
            }

            override fun onSuccess(result: ResultBean<HotTagResultBean>?) {
                // A null result or null data leaves the current hot tags unchanged. Otherwise the
                // list is refilled in place, because hotTagAdapter was handed this same list.
                result?.data?.apply {
                    hotTagList.clear()
                    hotTagList.addAll(typeList)
                    hotTagAdapter.notifyDataSetChanged()
                }

            }
        })
    }

    override fun onResume() {
        super.onResume()
        // History is reloaded whenever the screen comes back to the foreground, so the list
        // matches the database on return.
        refreshRecentSearch()
    }
}
