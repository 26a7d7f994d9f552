/*
 * Runs a team search screen where the user either types free text or picks labels from groups
 * loaded from the server. Picked labels are kept in selTagList; they show as removable chips that
 * replace the text input row, restyle the label grids and change the search button's colour.
 * Searching opens TeamSearchResultActivity in mode 2 when any label is picked, otherwise in mode
 * 1. Typed queries are saved to a local TeamTagHistoryBean table and listed newest first as
 * clickable chips. refreshRecentSearch relies on recentSearchAdapter, so initRecentSearch must
 * have assigned it before any refresh runs.
 */
package com.norlalia.palmfactory.module.home.activities

import android.os.Bundle
import android.support.v7.widget.RecyclerView
import android.text.Editable
import android.text.TextWatcher
import android.util.TypedValue
import android.view.Gravity
import android.view.KeyEvent
import android.view.View
import android.view.inputmethod.EditorInfo
import android.widget.CompoundButton
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.HorizontalScrollView
import android.widget.ImageView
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
import com.norlalia.palmfactory.module.home.bean.TeamTagHistoryBean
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

class TeamSearchActivity : BaseActivity() {
    override fun initView() {
        findViewById<EditText>(R.id.edtContent).requestFocus()
        findViewById<FrameLayout>(R.id.flBack).setOnClickListener(object :View.OnClickListener{
            override fun onClick(view: View?) {
                onBackPressed()
            }
        })
        findViewById<TextView>(R.id.tvSearch).setOnClickListener(object :View.OnClickListener{
            override fun onClick(view: View?) {
                // Nothing happens when no label is picked and the text is empty or only
                // whitespace.
                if (selTagList.isEmpty() && findViewById<EditText>(R.id.edtContent).text.toString().trim().length<=0) return
                // History is written before the result screen opens, so the list is already
                // current when the user comes back.
                insertTagCache()
               // Mode is 2 whenever a label is picked, even if text was also typed. The text is
               // passed untrimmed, while history stores the trimmed value.
               TeamSearchResultActivity.start(this@TeamSearchActivity,if (selTagList.isNotEmpty()) 2 else 1,selTagList,findViewById<EditText>(R.id.edtContent).text.toString())
            }
        })
        findViewById<FrameLayout>(R.id.flDel).setOnClickListener(object :View.OnClickListener{
            override fun onClick(view: View?) {
                findViewById<EditText>(R.id.edtContent).setText("")
            }
        })
        findViewById<EditText>(R.id.edtContent).addTextChangedListener(object :TextWatcher{
            override fun afterTextChanged(p0: Editable?) {
            }

            override fun beforeTextChanged(p0: CharSequence?, p1: Int, p2: Int, p3: Int) {
            }

            override fun onTextChanged(p0: CharSequence?, p1: Int, p2: Int, p3: Int) {
                // Any edit hides the chip row and shows the input row again, but selTagList is
                // left as it is.
                findViewById<HorizontalScrollView>(R.id.svTagContent).visibility = View.GONE
                findViewById<LinearLayout>(R.id.llInputContent).visibility = View.VISIBLE
                // The search button state is refreshed on every keystroke, so it turns accent as
                // soon as there is text.
                refreshSearchBtn()
            }

        })
        findViewById<EditText>(R.id.edtContent).setOnEditorActionListener(object :TextView.OnEditorActionListener{
            override fun onEditorAction(textView: TextView, id: Int, keyEvent: KeyEvent?): Boolean {
                if (id== EditorInfo.IME_ACTION_SEARCH){
                   // This guard checks untrimmed text and the number of chip views rather than
                   // selTagList. Returning true consumes the search key even when no search runs.
                   if (findViewById<EditText>(R.id.edtContent).text.toString().length<=0 && findViewById<LinearLayout>(R.id.llTagContent).childCount<=0) return true
                    findViewById<EditText>(R.id.edtContent).clearFocus()
                    KeyboardUtils.hideSoftInput(findViewById<EditText>(R.id.edtContent))
                    // Goes through the search button's click handler, so the same empty check and
                    // history save apply.
                    findViewById<TextView>(R.id.tvSearch).performClick()
                    return true
                }
                // Other IME actions return false and keep their default handling.
                return false
            }

        })
        findViewById<ImageView>(R.id.imgDelete).setOnClickListener(object :View.OnClickListener{
            override fun onClick(p0: View?) {
                // Deletes every history row, then reloads so the empty section is hidden.
                Stores.db.delete(TeamTagHistoryBean::class.java)
                refreshRecentSearch()
            }

        })
        initRecentSearch()
        initHotTag()
    }

    private fun initRecentSearch() {
        // The adapter holds recentSearchList itself, so refreshRecentSearch refills that same list
        // in place instead of replacing it.
        recentSearchAdapter = object :QuickAdapter<String>(this,R.layout.item_search_tag,recentSearchList){
            override fun convert(helper: BaseAdapterHelper, item: String) {
                val tvTag =  helper.getTextView(R.id.tvTag)
                tvTag.text = item
            }

        }

        recentSearchAdapter.setOnItemClickListener(object :BaseQuickAdapter.OnItemClickListener{
            override fun onItemClick(view: View?, i: Int) {
                // Clicking a history entry moves it to the top of history and searches it as text
                // only: mode 1 with an empty label list.
                val value = recentSearchList[i]
                insertTextTagCache(value)
                TeamSearchResultActivity.start(this@TeamSearchActivity,1,kotlin.collections.ArrayList(),value)
            }

        })
        // Chips wrap into rows, and vertical scrolling is turned off so the list grows to its full
        // height inside the page.
        findViewById<RecyclerView>(R.id.rvRecentSearch).layoutManager = object :FullFlexboxLayoutManager(this@TeamSearchActivity, FlexDirection.ROW, FlexWrap.WRAP){
            override fun canScrollVertically(): Boolean {
                return false
            }

        }
        findViewById<RecyclerView>(R.id.rvRecentSearch).adapter = recentSearchAdapter
        refreshRecentSearch()
    }



    private fun insertTagCache() {
        // The total row count is the limit, so the query skips the 19 newest rows and returns all
        // the rest. For example, 25 rows gives 6 deleted, leaving 19 before the new insert brings
        // it to 20. Pruning runs even when no text is saved.
        val deleteCount = Stores.db.query(TeamTagHistoryBean::class.java).size
        // drops every history entry beyond the newest 19
        Stores.db.delete(Stores.db.query(QueryBuilder(TeamTagHistoryBean::class.java).appendOrderDescBy("id").limit(19,deleteCount)))
        if (findViewById<EditText>(R.id.edtContent).text.toString().trim().length>0){
            // The existing row with the same trimmed value is deleted and then re-inserted. It
            // gets a new, higher id, so it moves to the top and never appears twice.
            Stores.db.delete(WhereBuilder(TeamTagHistoryBean::class.java).where("value = ?",findViewById<EditText>(R.id.edtContent).text.toString().trim()))
            Stores.db.insert(TeamTagHistoryBean(findViewById<EditText>(R.id.edtContent).text.toString().trim()))
        }
        refreshRecentSearch()
    }

    private fun insertTextTagCache(value:String) {
        // Same delete-then-insert move to the top as for typed text, but this path does not prune
        // old rows.
        Stores.db.delete(WhereBuilder(TeamTagHistoryBean::class.java).where("value = ?",value))
        Stores.db.insert(TeamTagHistoryBean(value))
        refreshRecentSearch()
    }




    private fun refreshRecentSearch() {
        recentSearchList.clear()
        // Descending id puts the most recently inserted query first.
        for (cache in Stores.db.query(QueryBuilder(TeamTagHistoryBean::class.java).appendOrderDescBy("id"))) {
            recentSearchList.add(cache.value)
        }
        // The whole recent-search section is hidden when history is empty.
        findViewById<LinearLayout>(R.id.llRecentSearch).visibility = if (recentSearchList.isEmpty()) View.GONE else View.VISIBLE
        recentSearchAdapter.notifyDataSetChanged()
    }

    /**
     * Its layout manager and data list are set up only in initRecentSearch.
     */
    private lateinit var recentSearchAdapter:QuickAdapter<String>
    private var recentSearchList = ArrayList<String>()
    /**
     * The outer adapter holds this list, so server results are copied into it rather than
     * assigned.
     */
    private  var hotTagList :MutableList<TypeListBean> = arrayListOf()
    private lateinit var hotTagAdapter:QuickAdapter<TypeListBean>
    /**
     * Selected labels, in the order they were picked. The click handler allows at most one label
     * per parentid. Lookups use LabelListBean equality through contains and remove.
     */
    internal val selTagList = ArrayList<LabelListBean>()
    private fun initHotTag() {
        // Each group row builds a fresh inner label adapter and layout manager every time it is
        // bound.
        hotTagAdapter = object :QuickAdapter<TypeListBean>(this,R.layout.item_tag_classify,hotTagList){
            override fun convert(helper: BaseAdapterHelper, item: TypeListBean) {
                val title = helper.getTextView(R.id.tvTitle)
                title.text = item.name
                val recyclerView = helper.getRecyclerView(R.id.rvHotTag)
                val cbSwitch = helper.getCheckBox(R.id.cbSwitch)
                val flSwitch = helper.getFrameLayout(R.id.flSwitch)
                val llHotTag = helper.getLinearLayout(R.id.llHotTag)
                // A tap anywhere on the frame is forwarded to the checkbox, so both toggle the
                // same state.
                flSwitch.setOnClickListener(object :View.OnClickListener{
                    override fun onClick(p0: View?) {
                        cbSwitch.performClick()
                    }

                })
                cbSwitch.setOnCheckedChangeListener(object :CompoundButton.OnCheckedChangeListener{
                    override fun onCheckedChanged(p0: CompoundButton?, isChecked: Boolean) {
                        // Checked shows every label row; unchecked clips the group to 100 dp.
                        if (isChecked){
                            llHotTag.layoutParams = LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,LinearLayout.LayoutParams.WRAP_CONTENT)
                        }else{
                            llHotTag.layoutParams = LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,QMUIDisplayHelper.dpToPx(100))
                        }
                    }

                })
                // This is set after the listener is attached, so a recycled row that was expanded
                // fires the listener and collapses again.
                cbSwitch.isChecked = false
                val flexBoxLayoutManager =object :FullFlexboxLayoutManager(this@TeamSearchActivity,FlexDirection.ROW, FlexWrap.WRAP){
                    override fun canScrollVertically(): Boolean {
                        return false
                    }

                }
                val adapter = object :QuickAdapter<LabelListBean>(this@TeamSearchActivity,R.layout.item_hot_tag,item.labelList){
                    override fun convert(helper: BaseAdapterHelper, hotTag: LabelListBean) {
                        val tvTag =  helper.getTextView(R.id.tvTag)
                        // Picked labels get the accent colour and selected background; all others
                        // get the plain style.
                        if (selTagList.contains(hotTag)){
                            tvTag.setTextColor(resources.getColor(R.color.colorAccent))
                            tvTag.background = resources.getDrawable(R.drawable.shape_tag_bg_sel)
                        }else{
                            tvTag.setTextColor(resources.getColor(R.color.primaryText))
                            tvTag.background = resources.getDrawable(R.drawable.shape_tag_bg_unsel)
                        }
                        tvTag.text = hotTag.name
                        // The expand toggle only appears when the labels wrap onto more than two
                        // flex lines. It is re-evaluated as each label binds, using the lines laid
                        // out so far.
                        flSwitch.visibility = if(flexBoxLayoutManager.flexLines.size>2) View.VISIBLE else View.GONE
                    }

                }

                adapter.setOnItemClickListener(object :BaseQuickAdapter.OnItemClickListener{
                    override fun onItemClick(view: View?, position: Int) {
                        val labelItem = item.labelList[position]
                        // Clicking a picked label unpicks it. Picking a new one first removes any
                        // picked label with the same parentid. For example, if A and B share a
                        // parentid and A is picked, clicking B leaves only B.
                        if (selTagList.contains(labelItem)){
                            selTagList.remove(labelItem)
                        }else{
                            // Matches are collected first and removed afterwards, so selTagList is
                            // not changed while it is being iterated.
                            val tempItemList = arrayListOf<LabelListBean>()
                            for (labelItem in selTagList){
                                if(labelItem.parentid == item.labelList[position].parentid){
                                    tempItemList.add(labelItem)
                                }
                            }
                            for (labelItem in tempItemList){
                                selTagList.remove(labelItem)
                            }
                            selTagList.add(item.labelList[position])
                        }
                        // Only this group's grid is redrawn. Then the chip row is rebuilt and the
                        // button state updated.
                        adapter.notifyDataSetChanged()
                        showSearchTag()
                        refreshSearchBtn()
                    }

                })
                recyclerView.layoutManager = flexBoxLayoutManager
                // Nested scrolling is off so the inner grid does not take scroll gestures from the
                // outer list.
                recyclerView.isNestedScrollingEnabled = false
                recyclerView.adapter = adapter
            }

        }
        // Outer list of groups, one row per TypeListBean.
        findViewById<RecyclerView>(R.id.rvHotTagClassify).layoutManager = FullLinearLayoutManager(this)
        findViewById<RecyclerView>(R.id.rvHotTagClassify).adapter = hotTagAdapter
    }

    fun showSearchTag(){
        // The chip row and the input row are mutually exclusive: chips show whenever at least one
        // label is picked.
        findViewById<HorizontalScrollView>(R.id.svTagContent).visibility = if (selTagList.isEmpty()) View.GONE else View.VISIBLE
        findViewById<LinearLayout>(R.id.llInputContent).visibility = if (selTagList.isEmpty()) View.VISIBLE else View.GONE
        // All chips are rebuilt from selTagList, so their order follows the order of selection.
        findViewById<LinearLayout>(R.id.llTagContent).removeAllViews()
        for (tagItem in selTagList){
            findViewById<LinearLayout>(R.id.llTagContent).addView(createTagView(tagItem))
        }

    }

    internal fun refreshSearchBtn(){
        // Uses the untrimmed length, so whitespace-only text counts as input here, unlike the
        // search click check.
        if (selTagList.isEmpty() && findViewById<EditText>(R.id.edtContent).text.toString().length==0){
            findViewById<FrameLayout>(R.id.flDel).visibility = View.INVISIBLE
            findViewById<TextView>(R.id.tvSearch).setTextColor(resources.getColor(R.color.color_C4C5CC))
        }else{
            findViewById<FrameLayout>(R.id.flDel).visibility = View.VISIBLE
            findViewById<TextView>(R.id.tvSearch).setTextColor(resources.getColor(R.color.colorAccent))
        }
    }

    /**
     * Builds one 11 dp chip with a delete icon on the right. Tapping the chip removes it and
     * unpicks its label.
     */
    private fun createTagView(bean:LabelListBean):TextView{
        val tvTag = TextView(this)
        val layoutParams = LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,LinearLayout.LayoutParams.MATCH_PARENT)
        layoutParams.setMargins(0,0,QMUIDisplayHelper.dpToPx(4),0)
        tvTag.setTextColor(resources.getColor(R.color.color_494A4D))
        tvTag.background = resources.getDrawable(R.drawable.shape_search_tag_bg)
        tvTag.text = bean.name
        tvTag.gravity = Gravity.CENTER
        tvTag.layoutParams = layoutParams
        tvTag.setPadding(QMUIDisplayHelper.dpToPx(12),0,QMUIDisplayHelper.dpToPx(12),0)
        tvTag.setTextSize(TypedValue.COMPLEX_UNIT_DIP,11f)
        val drawableRight = resources.getDrawable(R.drawable.ic_tag_del)
        // setCompoundDrawables draws with the drawable's own bounds, so they are set to its
        // minimum size first.
        drawableRight.setBounds(0,0,drawableRight.minimumWidth,drawableRight.minimumHeight)
        tvTag.compoundDrawablePadding = QMUIDisplayHelper.dpToPx(5)
        tvTag.setCompoundDrawables(null,null,drawableRight,null)
        tvTag.setOnClickListener(object :View.OnClickListener{
            override fun onClick(p0: View?) {
                findViewById<LinearLayout>(R.id.llTagContent).removeView(tvTag)
                findViewById<LinearLayout>(R.id.llTagContent).requestLayout()
                // When the last chip goes, clearing the text fires the text watcher, which brings
                // back the input row.
                if (findViewById<LinearLayout>(R.id.llTagContent).childCount<=0) findViewById<EditText>(R.id.edtContent).setText("")
                selTagList.remove(bean)
                // Redraws every group so the removed label loses its selected style.
                hotTagAdapter.notifyDataSetChanged()
                refreshSearchBtn()
            }

        })
        return tvTag
    }

    override fun initData(bundle: Bundle?) {
        // The hot label groups are requested once, when the screen's data is initialised.
        getLabelRecommend()
    }

    private fun getLabelRecommend(){
        // The request is bound to the activity lifecycle, runs on the IO scheduler and delivers
        // its results on the main thread.
        Retrofits.api().labelRecommend
            .compose(this.bindToLifecycle())
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(object :TokenSubscriber<HotTagResultBean>(){
                override fun onTokenInvalid() {
                    // An invalid token logs the user out.
                    logout()
                }

                override fun onSuccess(t: ResultBean<HotTagResultBean>?) {
                    // A null result leaves the current groups as they are. Otherwise the list is
                    // replaced in place and the outer adapter refreshed.
                    if (t?.data != null){
                        hotTagList.clear()
                        hotTagList.addAll(t.data.typeList)
                        hotTagAdapter.notifyDataSetChanged()
                    }
                }

                // Failures are ignored, so the group list just stays as it was.
                override fun onFailure(e: ApiException?) {

                }

            })
    }

    override fun onResume() {
        super.onResume()
        // History is reloaded on every resume, which picks up entries saved just before the result
        // screen opened.
        refreshRecentSearch()
    }

    override fun layoutId(): Int {
        return R.layout.activity_global_search
    }
}
