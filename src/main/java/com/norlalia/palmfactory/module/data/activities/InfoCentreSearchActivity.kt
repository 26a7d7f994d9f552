/*
 * Runs a search screen that takes free text, labels picked from server-supplied hot-tag
 * categories, or a tapped recent search, and opens InfoCentreSearchResultActivity with them.
 * selTagList is the shared selection: HotTagAdapter rows add and remove labels in it, and
 * showSearchTag turns it into removable chips in llTagContent. refreshSearchBtn switches the
 * button's look whenever text or tags exist. Recent searches are stored as
 * InfoCentreTagHistoryBean rows in Stores.db and reloaded newest-id-first into recentSearchList.
 * getLabelRecommend fills hotTagList and notifies hotTagAdapter, which initHotTag creates.
 */
package com.norlalia.palmfactory.module.data.activities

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
import com.norlalia.palmfactory.module.data.bean.InfoCentreTagHistoryBean
import com.norlalia.palmfactory.module.search.bean.HotTagResultBean
import com.norlalia.palmfactory.widget.recylerview.manager.FullFlexboxLayoutManager
import com.norlalia.palmfactory.widget.recylerview.manager.FullLinearLayoutManager
import com.litesuits.orm.db.assit.QueryBuilder
import com.litesuits.orm.db.assit.WhereBuilder
import com.qmuiteam.qmui.util.QMUIDisplayHelper

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

import kotlinx.android.synthetic.main.activity_global_search.*

import org.jetbrains.anko.textColor

/**
 * Class: 信息中心搜索
 */
class InfoCentreSearchActivity : BaseActivity() {
    private lateinit var hotTagAdapter: QuickAdapter<HotTagResultBean.TypeListBean>
    /**
     * This is the same list instance given to HotTagAdapter, so it is cleared and refilled in
     * place rather than replaced.
     */
    private var hotTagList = mutableListOf<HotTagResultBean.TypeListBean>()
    private lateinit var recentSearchAdapter: QuickAdapter<String>
    /**
     * This is the same instance held by recentSearchAdapter, which is why refreshRecentSearch
     * refills it instead of reassigning it.
     */
    private var recentSearchList = arrayListOf<String>()
    /**
     * It is public because HotTagAdapter reads it to colour labels and edits it on clicks. Its
     * order is the order of the chips in llTagContent.
     */
    val selTagList = arrayListOf<HotTagResultBean.TypeListBean.LabelListBean>()

    override fun layoutId(): Int {
        return R.layout.activity_global_search
    }

    override fun initView() {
        edtContent.requestFocus()
        flBack.setOnClickListener {
            this@InfoCentreSearchActivity.onBackPressed()
        }

        tvSearch.setOnClickListener {
            // Nothing happens when there are no tags and the text is blank. The result type is 1
            // for text only and 2 when any tag is chosen, and the untrimmed text is passed either
            // way.
            if (selTagList.isEmpty() && edtContent.text.toString().trim().isEmpty() ) return@setOnClickListener
            insertTagCache()
            InfoCentreSearchResultActivity.start(this,
                if (selTagList.isEmpty()) 1 else 2, selTagList,edtContent.text.toString())
        }
        flDel.setOnClickListener {
            edtContent.setText("")
        }

        edtContent.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable) {
            }

            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {
            }

            // Any text change hides the chip strip and shows the input row again, while selTagList
            // keeps its labels.
            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
                svTagContent.visibility = View.GONE
                llInputContent.visibility = View.VISIBLE
                refreshSearchBtn()
            }
        })

        edtContent.setOnEditorActionListener { v, actionId, event ->
            if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                // The search key is always consumed once it is the search action, but it searches
                // only when there is text or at least one chip.
                if (edtContent.text.toString().isNotEmpty() || llTagContent.childCount > 0) {
                    edtContent.clearFocus()
                    KeyboardUtils.hideSoftInput(edtContent)
                    tvSearch.performClick()
                    true
                } else true
            } else false
        }

        imgDelete.setOnClickListener {
            // Every history row is deleted, then the reload empties the list and hides its
            // section.
            Stores.db.delete(InfoCentreTagHistoryBean::class.java)
            refreshRecentSearch()
        }

        initRecentSearch()
        initHotTag()
    }


    private fun initRecentSearch() {

        recentSearchAdapter = object : QuickAdapter<String>(
            this,
            R.layout.item_search_tag, recentSearchList
        ) {
            override fun convert(helper: BaseAdapterHelper, item: String) {
                val tvTag = helper.getTextView(R.id.tvTag)
                tvTag.text = item
            }
        }

        recentSearchAdapter.setOnItemClickListener { v, pos ->
            val bean = recentSearchList[pos]
            // The tapped entry is re-stored as a new row before the results open with type 1 and
            // no tags.
            insertTextTagCache(bean)
            InfoCentreSearchResultActivity.start(this, 1, arrayListOf(), bean)
        }
        // Vertical scrolling is off so the wrapping grid lays out at full height inside the page.
        rvRecentSearch.layoutManager = object : FullFlexboxLayoutManager(this, FlexDirection.ROW, FlexWrap.WRAP) {
            override fun canScrollVertically(): Boolean = false
        }
        rvRecentSearch.adapter = recentSearchAdapter
        refreshRecentSearch()
    }

    /**
     * 添加历史标签数据库
     */
    private fun insertTagCache() {
        // historyList is used only for its size. Ordered by descending id, LIMIT 19 offset with
        // that many rows selects everything after the newest 19 for deletion. With the insert
        // below, at most 20 rows remain. Example: with 25 rows, the 6 oldest are removed and one
        // is added, leaving 20.
        val historyList = Stores.db.query(InfoCentreTagHistoryBean::class.java)
        // 删除多余数据
        Stores.db.delete(
            Stores.db.query(
                QueryBuilder(InfoCentreTagHistoryBean::class.java).appendOrderDescBy("id")
                    .limit(19, historyList.size)
            )
        )
        // 插入新数据
        if (edtContent.text.toString().trim().isNotEmpty()) {
            // A matching value is deleted first so a repeated search is stored once, as a new row.
            Stores.db.delete(
                WhereBuilder(InfoCentreTagHistoryBean::class.java).where("value = ?", edtContent.text.toString().trim())
            )
            Stores.db.insert(InfoCentreTagHistoryBean(edtContent.text.toString().trim()))
        }
        refreshRecentSearch()
    }

    /**
     * This does the same remove-then-insert as insertTagCache for a given value, without trimming
     * the value or capping the row count.
     */
    private fun insertTextTagCache(value: String) {
        Stores.db.delete(WhereBuilder(InfoCentreTagHistoryBean::class.java).where("value = ?", value))
        Stores.db.insert(InfoCentreTagHistoryBean(value))
        refreshRecentSearch()
    }

    private fun refreshRecentSearch() {
        recentSearchList.clear()
        // Descending id lists the most recently inserted rows first.
        Stores.db.query(QueryBuilder(InfoCentreTagHistoryBean::class.java).appendOrderDescBy("id")).apply {
            this.forEach {
                recentSearchList.add(it.value)
            }
        }
        llRecentSearch.visibility = if (recentSearchList.isEmpty()) View.GONE else View.VISIBLE
        recentSearchAdapter.notifyDataSetChanged()
    }

    private fun initHotTag() {
        hotTagAdapter = HotTagAdapter(
            this,
            this,
            R.layout.item_tag_classify, hotTagList
        )
        rvHotTagClassify.layoutManager = FullLinearLayoutManager(this)
        rvHotTagClassify.adapter = hotTagAdapter
    }

    fun showSearchTag() {
        // While any tag is selected the chips replace the input row. Every call rebuilds all chips
        // from selTagList.
        svTagContent.visibility = if (selTagList.isEmpty()) View.GONE else View.VISIBLE
        llInputContent.visibility = if (selTagList.isEmpty()) View.VISIBLE else View.GONE
        llTagContent.removeAllViews()
        selTagList.forEach {
            llTagContent.addView(createTagView(it))
        }
    }

    fun refreshSearchBtn() {
        // Whitespace-only text counts as content here, while the tvSearch click trims it before
        // checking.
        if (edtContent.text.toString().isEmpty() && selTagList.isEmpty()){
            flDel.visibility = View.INVISIBLE
            tvSearch.setTextColor(resources.getColor(R.color.color_C4C5CC))
        } else {
            flDel.visibility = View.VISIBLE
            tvSearch.setTextColor(resources.getColor(R.color.colorAccent))
        }
    }

    /**
     * Builds a chip with a delete icon on its right. A tap anywhere on the chip removes it from
     * the strip and from selTagList, and redraws the categories so the label loses its highlight.
     */
    private fun createTagView(bean: HotTagResultBean.TypeListBean.LabelListBean): TextView {
        val tvTag = TextView(this)
        val params = LinearLayout.LayoutParams(
            ViewGroup.LayoutParams.WRAP_CONTENT,
            ViewGroup.LayoutParams.MATCH_PARENT
        )
        params.setMargins(0, 0, QMUIDisplayHelper.dpToPx(4), 0)
        tvTag.textColor = resources.getColor(R.color.color_494A4D)
        tvTag.background = resources.getDrawable(R.drawable.shape_search_tag_bg)
        tvTag.text = bean.name
        tvTag.gravity = Gravity.CENTER
        tvTag.layoutParams = params
        tvTag.setPadding(QMUIDisplayHelper.dpToPx(12), 0, QMUIDisplayHelper.dpToPx(12), 0)
        tvTag.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 11f)
        val drawable = resources.getDrawable(R.drawable.ic_tag_del)
        // A drawable has empty bounds until set, and setCompoundDrawables draws it at those
        // bounds, so its minimum size is applied here.
        drawable.setBounds(0, 0, drawable.minimumWidth, drawable.minimumHeight)
        tvTag.compoundDrawablePadding = QMUIDisplayHelper.dpToPx(5)
        tvTag.setCompoundDrawables(null, null, drawable, null)
        tvTag.setOnClickListener {
            llTagContent.removeView(tvTag)
            llTagContent.requestLayout()
            // Clearing the text when the last chip goes runs the TextWatcher, which hides
            // svTagContent and shows the input row.
            if (llTagContent.childCount <= 0) edtContent.setText("")
            selTagList.remove(bean)
            hotTagAdapter.notifyDataSetChanged()
            refreshSearchBtn()
        }
        return tvTag
    }

    override fun initData(savedInstanceState: Bundle?) {
        getLabelRecommend()
    }

    override fun onResume() {
        super.onResume()
        // Reloads history from Stores.db whenever the screen returns to the foreground, so entries
        // saved before opening results show up.
        refreshRecentSearch()
    }

    private fun getLabelRecommend() {
        // Fetches categories on the io scheduler and handles them on the main thread, with
        // bindToLifecycle tying the subscription to this activity. An invalid token logs out.
        // Other failures change nothing.
        Retrofits.api()
            .getLabelRecommend()
            .compose(bindToLifecycle())
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(object : TokenSubscriber<HotTagResultBean>() {
                override fun onTokenInvalid() {
                    logout()
                }

                override fun onFailure(e: ApiException) {

                }

                override fun onSuccess(result: ResultBean<HotTagResultBean>?) {
                    // The list is replaced only when data is present; a null result keeps the
                    // categories already shown.
                    if (result?.data != null) {
                        hotTagList.clear()
                        hotTagList.addAll(result.data.typeList)
                        hotTagAdapter.notifyDataSetChanged()
                    }


                }
            })
    }


}
