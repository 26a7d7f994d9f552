/*
 * Runs a search screen where the user either types text or picks tags from recommended categories,
 * then opens ExampleSearchResultActivity with mode 2 when any tag is picked and mode 1 otherwise.
 * initData fetches the recommendations, which fill hotTagList; each category row gets its own
 * nested tag list. selTagList holds the picked tags and is shared by three parts: the tag
 * highlighting, the chip row built by showSearchTag, and the search button colouring in
 * refreshSearchBtn. Recent searches are rows in Stores.db. refreshRecentSearch reads them back
 * newest first by id, and runs after every insert or delete, at setup and on resume.
 */
package com.norlalia.palmfactory.module.example.activities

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
import com.norlalia.palmfactory.module.base.adapters.quickadapter.BaseQuickAdapter
import com.norlalia.palmfactory.module.base.adapters.quickadapter.QuickAdapter
import com.norlalia.palmfactory.module.example.bean.ExampleTagHistoryBean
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

class ExampleSearchActivity : BaseActivity() {
    private lateinit var hotTagAdapter: QuickAdapter<HotTagResultBean.TypeListBean>
    private var hotTagList = mutableListOf<HotTagResultBean.TypeListBean>()
    private lateinit var recentSearchAdapter: QuickAdapter<String>
    private var recentSearchList: ArrayList<String> = arrayListOf()
    /**
     * Picked tags across all categories, with at most one per parentid (see the tag click
     * handler). The list order is the order of the chips in llTagContent.
     */
    internal val selTagList = arrayListOf<HotTagResultBean.TypeListBean.LabelListBean>()

    override fun initData(savedInstanceState: Bundle?) {
        getLabelRecommend()
    }

    override fun initView() {
        edtContent.requestFocus()
        flBack.setOnClickListener { onBackPressed() }
        // Returns early when no tag is picked and the trimmed text is blank. Otherwise it saves
        // history first and then starts the results screen with the untrimmed text.
        tvSearch.setOnClickListener {
            if (selTagList.isEmpty() && edtContent.text.toString().trim().isEmpty()) return@setOnClickListener
            insertTagCache()
            ExampleSearchResultActivity.start(
              this
              , if (selTagList.isNotEmpty()) 2 else 1
              , selTagList
              , edtContent.text.toString()
            )
        }
        flDel.setOnClickListener { edtContent.setText("") }

        edtContent.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            // Any change to the text, including the setText("") calls from flDel and from removing
            // the last chip, hides the chip row and shows the input area again.
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                svTagContent.visibility = View.GONE
                llInputContent.visibility = View.VISIBLE
                refreshSearchBtn()
            }

        })
        edtContent.setOnEditorActionListener { v, actionId, event ->
            if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                // This check uses the untrimmed text and the chip count, so "  " with no tags
                // passes here. The search button's own trimmed check then stops it.
                if (edtContent.text.toString().isEmpty() && llTagContent.childCount <= 0) return@setOnEditorActionListener true
                edtContent.clearFocus()
                KeyboardUtils.hideSoftInput(edtContent)
                // Reuses the search button's click logic, so saving history and starting the
                // search happen only in one place. Returning true consumes the IME action.
                tvSearch.performClick()
                return@setOnEditorActionListener true
            }
            return@setOnEditorActionListener false
        }

        imgDelete.setOnClickListener {
            // Deletes every history row. The refresh that follows then hides the recent section
            // because the list is empty.
            Stores.db.delete(ExampleTagHistoryBean::class.java)
            refreshRecentSearch()
        }

        initRecentSearch()
        initHotTag()
    }

    /**
     * 获取最近搜索
     */
    private fun initRecentSearch() {
        // The adapter is bound to the recentSearchList instance itself. refreshRecentSearch must
        // therefore clear and refill that same list rather than replace it.
        recentSearchAdapter = object : QuickAdapter<String>(this@ExampleSearchActivity, R.layout.item_search_tag, recentSearchList) {
            override fun convert(helper: BaseAdapterHelper, item: String) {
                helper.getTextView(R.id.tvTag).run {
                    text = item
                }
            }
        }
        recentSearchAdapter.setOnItemClickListener(object : BaseQuickAdapter.OnItemClickListener {
            override fun onItemClick(view: View, position: Int) {
                // A history tap searches by text only: mode 1 with an empty tag list. The value is
                // stored again first, which moves it to the front.
                val value = recentSearchList[position]
                insertTextTagCache(value)
                ExampleSearchResultActivity.start(
                  this@ExampleSearchActivity
                  , 1
                  , arrayListOf()
                  , value
                )
            }
        })

        rvRecentSearch.layoutManager = object : FullFlexboxLayoutManager(this, FlexDirection.ROW, FlexWrap.WRAP) {
            override fun canScrollVertically(): Boolean {
                //禁止纵向滚动
                return false
            }
        }
        rvRecentSearch.adapter = recentSearchAdapter
        refreshRecentSearch()
    }

    private fun insertTagCache() {
        val allTag = Stores.db.query(ExampleTagHistoryBean::class.java)
        val whereBuilder = QueryBuilder(ExampleTagHistoryBean::class.java)
            .appendOrderDescBy("id").limit(19, allTag.size)
        // limit(19, allTag.size) skips the 19 newest rows and selects everything after them, so
        // those older rows are deleted. For example, with 25 rows the 6 oldest go. After the
        // insert below at most 20 remain. This runs even when only tags are searched.
        Stores.db.delete(Stores.db.query(whereBuilder))
        // The empty check and the stored value both use the trimmed text.
        if (edtContent.text.toString().trim().isNotEmpty()) {
            // Removing an existing row with the same value before inserting keeps each text once
            // in history.
            Stores.db.delete(WhereBuilder(ExampleTagHistoryBean::class.java).where("value = ?", edtContent.text.toString().trim()))
            Stores.db.insert(ExampleTagHistoryBean(edtContent.text.toString().trim()))
        }
        refreshRecentSearch()
    }

    private fun insertTextTagCache(value: String) {
        // Same delete-then-insert as insertTagCache, without the size cap, so a repeated value is
        // not duplicated.
        Stores.db.delete(WhereBuilder(ExampleTagHistoryBean::class.java).where("value = ?", value))
        Stores.db.insert(ExampleTagHistoryBean(value))
        refreshRecentSearch()
    }

    private fun refreshRecentSearch() {
        recentSearchList.clear()
        // Orders by id descending so the latest insert comes first. This is also why values are
        // deleted and re-inserted to move them to the top.
        Stores.db.query(QueryBuilder(ExampleTagHistoryBean::class.java).appendOrderDescBy("id")).let {
            it.forEach {
                recentSearchList.add(it.value)
            }
        }
        llRecentSearch.visibility = if (recentSearchList.isEmpty()) View.GONE else View.VISIBLE
        recentSearchAdapter.notifyDataSetChanged()
    }

    /**
     * 分类热门标签
     */
    private fun initHotTag() {
        // Outer list of categories. Each bound row builds a fresh nested adapter and layout
        // manager for that category's labelList.
        hotTagAdapter = object : QuickAdapter<HotTagResultBean.TypeListBean>(this@ExampleSearchActivity, R.layout.item_tag_classify, hotTagList) {
            override fun convert(helper: BaseAdapterHelper, bean: HotTagResultBean.TypeListBean) {
                helper.getTextView(R.id.tvTitle).run {
                    text = bean.name
                }
                val rvHotTag = helper.getRecyclerView(R.id.rvHotTag)
                val cbSwitch = helper.getCheckBox(R.id.cbSwitch)
                val llHotTag = helper.getLinearLayout(R.id.llHotTag)
                val flSwitch = helper.getFrameLayout(R.id.flSwitch)
                flSwitch.setOnClickListener { cbSwitch.performClick() }
                // A checked box lets the tag area grow to full height. An unchecked box clamps it
                // to 100dp.
                cbSwitch.setOnCheckedChangeListener { _, isChecked ->
                    if (isChecked) {
                        llHotTag.layoutParams = LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
                    } else {
                        llHotTag.layoutParams = LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, QMUIDisplayHelper.dpToPx(100))
                    }
                }
                // Set after the listener is attached, so a recycled row that was expanded
                // collapses again when rebound.
                cbSwitch.isChecked = false
                val layoutManager = object : FullFlexboxLayoutManager(this@ExampleSearchActivity, FlexDirection.ROW, FlexWrap.WRAP) {
                    override fun canScrollVertically(): Boolean {
                        //禁止纵向滚动
                        return false
                    }
                }
                val baseQuickAdapter = object : QuickAdapter<HotTagResultBean.TypeListBean.LabelListBean>(this@ExampleSearchActivity, R.layout.item_hot_tag, bean.labelList) {
                    override fun convert(helper: BaseAdapterHelper, item: HotTagResultBean.TypeListBean.LabelListBean) {
                        helper.getTextView(R.id.tvTag).run {
                            // Highlighting is read from the shared selTagList on each bind. That
                            // is why changes to selection are followed by notifyDataSetChanged.
                            if (selTagList.contains(item)) {
                                textColor = resources.getColor(R.color.colorAccent)
                                background = resources.getDrawable(R.drawable.shape_tag_bg_sel)
                            } else {
                                textColor = resources.getColor(R.color.primaryText)
                                background = resources.getDrawable(R.drawable.shape_tag_bg_unsel)
                            }
                            text = item.name
                            // The expand toggle shows only when the flexbox has laid the tags out
                            // in more than two lines. The value is read during binding, so it
                            // reflects the lines computed at that moment.
                            flSwitch.visibility = if (layoutManager.flexLines.size > 2) View.VISIBLE else View.GONE
                        }
                    }
                }
                baseQuickAdapter.setOnItemClickListener(object : BaseQuickAdapter.OnItemClickListener {
                    override fun onItemClick(view: View, position: Int) {
                        val labelListBean = bean.labelList[position]
                        // Toggles the tag. Adding a tag first removes any picked tag with the same
                        // parentid. For example, {A(parent 1), B(parent 2)} plus a tap on C(parent
                        // 1) gives {B, C}.
                        if (selTagList.contains(labelListBean)) {
                            selTagList.remove(labelListBean)
                        } else {
                            // only one selected tag per parent: drop the siblings first
                            arrayListOf<HotTagResultBean.TypeListBean.LabelListBean>().let { sameParent ->
                                selTagList.forEach {
                                    if (it.parentid == labelListBean.parentid) {
                                        sameParent.add(it)
                                    }
                                }
                                // Matches are collected into a separate list before removal, so
                                // selTagList is not changed while forEach is iterating it.
                                sameParent.forEach { selTagList.remove(it) }
                            }
                            selTagList.add(labelListBean)
                        }
                        // Only this category's nested adapter is refreshed. The chip row and
                        // search button are then rebuilt from selTagList.
                        baseQuickAdapter.notifyDataSetChanged()
                        showSearchTag()
                        refreshSearchBtn()
                    }
                })
                rvHotTag.run {
                    this.layoutManager = layoutManager
                    // Disables nested scrolling because the inner list sits inside the outer list
                    // and must not scroll on its own.
                    isNestedScrollingEnabled = false
                    adapter = baseQuickAdapter
                }
            }
        }

        rvHotTagClassify.run {
            this.layoutManager = FullLinearLayoutManager(this@ExampleSearchActivity)
            this.adapter = hotTagAdapter
        }
    }

    internal fun showSearchTag() {
        // While any tag is picked the chip row replaces the text input. With none, the input
        // returns.
        svTagContent.visibility = if (selTagList.isEmpty()) View.GONE else View.VISIBLE
        llInputContent.visibility = if (selTagList.isEmpty()) View.VISIBLE else View.GONE
        // Rebuilds every chip from selTagList instead of patching the row, so the chips always
        // match the list order.
        llTagContent.removeAllViews()
        selTagList.forEach {
            llTagContent.addView(createTagView(it))
        }
    }

    internal fun refreshSearchBtn() {
        // Uses untrimmed text, so whitespace-only input still shows the clear button and the
        // accent-coloured search button.
        if (edtContent.text.toString().isEmpty() && selTagList.isEmpty()) {
            flDel.visibility = View.INVISIBLE
            tvSearch.textColor = resources.getColor(R.color.color_C4C5CC)
        } else {
            flDel.visibility = View.VISIBLE
            tvSearch.textColor = resources.getColor(R.color.colorAccent)
        }
    }

    private fun createTagView(bean: HotTagResultBean.TypeListBean.LabelListBean): TextView {
        return TextView(this@ExampleSearchActivity).apply {
            layoutParams = LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT).apply {
                setMargins(0, 0, QMUIDisplayHelper.dpToPx(4), 0)
            }
            textColor = resources.getColor(R.color.color_494A4D)
            background = resources.getDrawable(R.drawable.shape_search_tag_bg)
            text = bean.name
            gravity = Gravity.CENTER
            setPadding(QMUIDisplayHelper.dpToPx(12), 0, QMUIDisplayHelper.dpToPx(12), 0)
            setTextSize(TypedValue.COMPLEX_UNIT_DIP, 11f)
            val drawable = resources.getDrawable(R.drawable.ic_tag_del)
            // setCompoundDrawables uses the drawable's existing bounds, so the bounds must be set
            // to its minimum size or the icon would not be sized.
            drawable.setBounds(0, 0, drawable.minimumWidth, drawable.minimumHeight)
            compoundDrawablePadding = QMUIDisplayHelper.dpToPx(5)
            setCompoundDrawables(null, null, drawable, null)
            // Tapping a chip deselects that tag. When the last chip goes, the text is cleared, and
            // the text watcher then switches back to the input area.
            setOnClickListener {
                llTagContent.removeView(this)
                llTagContent.requestLayout()
                if (llTagContent.childCount <= 0) {
                    edtContent.setText("")
                }
                selTagList.remove(bean)
                // Rebinds every category so the removed tag loses its highlight in whichever
                // nested list shows it.
                hotTagAdapter.notifyDataSetChanged()
                refreshSearchBtn()
            }
        }
    }

    /**
     * 列表获取标签推荐
     */
    private fun getLabelRecommend() {
        // The request is bound to the activity lifecycle. Work runs on the io scheduler and
        // results arrive on the main thread, so adapters can be updated directly in the callbacks.
        Retrofits.api().labelRecommend
          .compose(bindToLifecycle())
          .subscribeOn(Schedulers.io())
          .observeOn(AndroidSchedulers.mainThread())
          .subscribe(object : TokenSubscriber<HotTagResultBean>() {

              override fun onSuccess(resultBean: ResultBean<HotTagResultBean>?) {
                  resultBean?.data?.apply {
                      // Refills the existing hotTagList in place because hotTagAdapter holds that
                      // instance. This needs initHotTag to have run, since hotTagAdapter is
                      // lateinit.
                      hotTagList.clear()
                      hotTagList.addAll(typeList)
                      hotTagAdapter.notifyDataSetChanged()
                  }
              }

              // A failed request leaves the category list as it was, which is empty on first load.
              override fun onFailure(e: ApiException) {
              }

              override fun onTokenInvalid() {
                  // An invalid token ends the session through logout instead of showing data.
                  logout()
              }
          })
    }

    override fun onResume() {
        super.onResume()
        // Re-reads history from the database when returning to this screen, so entries stored
        // while away are shown.
        refreshRecentSearch()
    }

    override fun layoutId(): Int {
        return R.layout.activity_global_search
    }
}
