/*
 * Shows each hot-tag category as a row with its title, a wrapping grid of its labels and an
 * expand/collapse switch, and lets the user pick labels into the hosting
 * InfoCentreSearchActivity's selTagList. Selection state lives only in that shared list. The inner
 * adapter reads the list to colour each label. A click edits the list, redraws this row's labels
 * and asks the activity to rebuild its selected-tag strip and search button.
 */
package com.norlalia.palmfactory.module.data.activities

import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout

import com.google.android.flexbox.FlexDirection
import com.google.android.flexbox.FlexWrap
import com.norlalia.palmfactory.R
import com.norlalia.palmfactory.module.base.adapters.quickadapter.BaseAdapterHelper
import com.norlalia.palmfactory.module.base.adapters.quickadapter.QuickAdapter
import com.norlalia.palmfactory.module.search.bean.HotTagResultBean
import com.norlalia.palmfactory.widget.recylerview.manager.FullFlexboxLayoutManager
import com.qmuiteam.qmui.util.QMUIDisplayHelper

/**
 * The activity itself is passed in because the inner tag adapter reads and writes its selTagList
 * and calls its showSearchTag and refreshSearchBtn.
 */
class HotTagAdapter(private val activity: InfoCentreSearchActivity, context: Context, layoutId: Int, list: List<HotTagResultBean.TypeListBean>?) : QuickAdapter<HotTagResultBean.TypeListBean>(context, layoutId, list) {
    override fun convert(helper: BaseAdapterHelper, item: HotTagResultBean.TypeListBean) {
        val tvTitle = helper.getTextView(com.emfg.dddsales.R.id.tvTitle)
        tvTitle.text = item.name
        val rvHotTag = helper.getRecyclerView(R.id.rvHotTag)
        val cbSwitch = helper.getCheckBox(R.id.cbSwitch)
        val llHotTag = helper.getLinearLayout(R.id.llHotTag)
        val flSwitch = helper.getFrameLayout(R.id.flSwitch)
        // The whole frame forwards taps to the checkbox, so the larger area toggles it and fires
        // the checked-change listener below.
        flSwitch.setOnClickListener {
            cbSwitch.performClick()
        }
        // Expanded shows all tags, collapsed limits the tag area to 100dp
        cbSwitch.setOnCheckedChangeListener {
            _,b->
            if (b){
                llHotTag.layoutParams = LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT
                )
            } else {
                llHotTag.layoutParams = LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    QMUIDisplayHelper.dpToPx(100)
                )
            }
        }
        // This fires the listener only if the checkbox was checked, so a recycled, expanded row
        // shrinks back to 100dp. A freshly inflated row keeps its layout height until the first
        // toggle.
        cbSwitch.isChecked = false
        // Vertical scrolling is off so the nested grid takes its full height inside the outer
        // list; nested scrolling is disabled below for the same reason.
        val layoutManager = object : FullFlexboxLayoutManager(context, FlexDirection.ROW, FlexWrap.WRAP) {
            override fun canScrollVertically() = false
        }
        val tagAdapter = object : QuickAdapter<HotTagResultBean.TypeListBean.LabelListBean>(context, R.layout.item_hot_tag, item.labelList) {
            override fun convert(helper: BaseAdapterHelper, item: HotTagResultBean.TypeListBean.LabelListBean) {
                val tvTag = helper.getTextView(R.id.tvTag)
                (activity.selTagList.contains(item)).apply {
                    if (this) {
                        tvTag.setTextColor(activity.resources.getColor(R.color.colorAccent))
                        tvTag.background = activity.resources.getDrawable(R.drawable.shape_tag_bg_sel)
                    } else {
                        tvTag.setTextColor(activity.resources.getColor(R.color.primaryText))
                        tvTag.background = activity.resources.getDrawable(R.drawable.shape_tag_bg_unsel)
                    }
                }
                tvTag.text = item.name
                // The switch is shown only when the labels wrap onto more than two flex lines,
                // using the line count the layout manager holds at the moment each label binds.
                flSwitch.visibility = if (layoutManager.getFlexLines().size > 2) View.VISIBLE else View.GONE
            }
        }
        // Only one tag per parent category may be selected at a time
        tagAdapter.setOnItemClickListener { v, pos ->
            val bean = item.labelList[pos]
            // Tapping an already selected label simply deselects it.
            if (activity.selTagList.contains(bean)){
                activity.selTagList.remove(bean)
            } else {
                // Same-parent labels are collected first and removed in a second pass, since
                // removing inside forEach over selTagList would throw
                // ConcurrentModificationException. Example: with A(parentid 1) and B(parentid 2)
                // selected, tapping C(parentid 1) leaves B and C.
                val tempList = arrayListOf<HotTagResultBean.TypeListBean.LabelListBean>()
                activity.selTagList.forEach {
                    if (it.parentid == bean.parentid){
                        tempList.add(it)
                    }
                }
                tempList.forEach {
                    activity.selTagList.remove(it)
                }

                activity.selTagList.add(bean)
            }

            // Only this row's labels redraw here; the activity then rebuilds its chip strip and
            // recolours the search button.
            tagAdapter.notifyDataSetChanged()
            activity.showSearchTag()
            activity.refreshSearchBtn()
        }
        rvHotTag.layoutManager = layoutManager
        rvHotTag.isNestedScrollingEnabled = false
        rvHotTag.adapter = tagAdapter
    }

}
