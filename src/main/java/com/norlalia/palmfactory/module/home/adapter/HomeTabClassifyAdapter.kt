/*
 * Feeds a RecyclerView with home-page category cards built from HomeModuleBean.ModuleHomeBean
 * items, loading each icon with Glide and showing the parent and child titles. The current
 * TabStyle decides each position's view type. onCreateViewHolder turns that type into one of three
 * layouts, and onBindViewHolder fills whichever holder it receives from the shared list.
 * setDataSource replaces that list and refreshes every row, so setTabStyle must be called before
 * it for a new style to show on that refresh. Taps on a card go to the registered
 * ItemClickCallback with the item's link and title.
 */
package com.norlalia.palmfactory.module.home.adapter

import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import com.bumptech.glide.Glide
import com.norlalia.palmfactory.R
import com.norlalia.palmfactory.module.home.bean.HomeModuleBean
import com.qmuiteam.qmui.widget.QMUIRadiusImageView

class HomeTabClassifyAdapter : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    //首页第二卡片样式
    enum class TabStyle {
        ONE, TWO
    }

    /**
     * View type ids returned by getItemViewType and matched in onCreateViewHolder, so the three
     * values must stay distinct.
     */
    private val ONE_TYPE = 1
    private val TWO_RECTANGLE_TYPE = 2
    private val TWO_SQUARE_TYPE = 3
    /**
     * Stays null until setItemClickCallback is called, and taps do nothing while it is null.
     */
    private var itemClickCallback: ItemClickCallback? = null

    private var tabStyle = TabStyle.ONE

    /**
     * The adapter's own copy of the data, indexed by adapter position in getItemCount and
     * onBindViewHolder.
     */
    private val list = ArrayList<HomeModuleBean.ModuleHomeBean>()

    inner class OneStyleViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        var imgIcon: ImageView = itemView.findViewById(R.id.imgIcon)
        var tvTitle: TextView = itemView.findViewById(com.emfg.dddsales.R.id.tvTitle)
        var tvSubtitle: TextView = itemView.findViewById(R.id.tvSubtitle)
    }

    /**
     * 靠左下右矩形
     */
    inner class TwoStyleRectangleViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        var imgIcon: QMUIRadiusImageView = itemView.findViewById(R.id.imgIcon)
        var tvTitle: TextView = itemView.findViewById(com.emfg.dddsales.R.id.tvTitle)
        var tvSubtitle: TextView = itemView.findViewById(R.id.tvSubtitle)
    }

    /**
     * 上正方形下图片
     */
    inner class TwoStyleSquareBottomViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        var imgIcon: QMUIRadiusImageView = itemView.findViewById(R.id.imgIcon)
        var tvTitle: TextView = itemView.findViewById(com.emfg.dddsales.R.id.tvTitle)
        var tvSubtitle: TextView = itemView.findViewById(R.id.tvSubtitle)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        // Any type other than 2 or 3, including ONE_TYPE, falls through to the one-style layout.
        // attachToRoot is false because RecyclerView attaches the row itself.
        return if (viewType == TWO_RECTANGLE_TYPE) {
            TwoStyleRectangleViewHolder(
                LayoutInflater.from(parent.context).inflate(
                    R.layout.item_home_tab_classify_two_style,
                    parent,
                    false
                )
            )
        } else if (viewType == TWO_SQUARE_TYPE) {
            TwoStyleSquareBottomViewHolder(
                LayoutInflater.from(parent.context).inflate(
                    R.layout.item_home_tab_classify_two_style_square,
                    parent,
                    false
                )
            )
        } else {
            OneStyleViewHolder(
                LayoutInflater.from(parent.context).inflate(
                    R.layout.item_home_tab_classify_one_style,
                    parent,
                    false
                )
            )
        }
    }

    override fun getItemCount(): Int {
        return list.size
    }

    /**
     * For example, TWO style with 4 items gives position 0 type 3 (square) and positions 1 to 3
     * type 2 (rectangle), while ONE style gives type 1 for every position.
     */
    override fun getItemViewType(position: Int): Int {
        return if (tabStyle == TabStyle.TWO) {
            if (position == 0) {
                TWO_SQUARE_TYPE
            } else {
                TWO_RECTANGLE_TYPE
            }
        } else {
            ONE_TYPE
        }
    }

    /**
     * All three branches bind the same fields. They are kept apart because each holder exposes
     * imgIcon as a different view class.
     */
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        if (holder is OneStyleViewHolder) {
            Glide.with(holder.itemView.context)
                .load(list[position].iconimg)
                .into(holder.imgIcon)
            holder.tvTitle.text = list[position].parenttitle
            holder.tvSubtitle.text = list[position].sontitle
        } else if (holder is TwoStyleRectangleViewHolder) {
            Glide.with(holder.itemView.context)
                .load(list[position].iconimg)
                .into(holder.imgIcon)
            holder.tvTitle.text = list[position].parenttitle
            holder.tvSubtitle.text = list[position].sontitle
        } else if (holder is TwoStyleSquareBottomViewHolder) {
            Glide.with(holder.itemView.context)
                .load(list[position].iconimg)
                .into(holder.imgIcon)
            holder.tvTitle.text = list[position].parenttitle
            holder.tvSubtitle.text = list[position].sontitle
        }

        //整个文件夹点击
        holder.itemView.setOnClickListener {
            // Reports the item's androidlink as the url and its parenttitle as the title.
            itemClickCallback?.onItemClick(list[position].androidlink, list[position].parenttitle)
        }
    }

    /**
     * Clearing first makes the new list replace the old items rather than extend them. The
     * caller's elements are copied in, so the caller's list object is not kept.
     */
    fun setDataSource(dataSource: List<HomeModuleBean.ModuleHomeBean>) {
        list.clear()
        list.addAll(dataSource)
        notifyDataSetChanged()
    }

    /**
     * Only stores the style and does not notify the RecyclerView, so the new view types appear on
     * the next refresh, such as the one setDataSource triggers.
     */
    fun setTabStyle(style: TabStyle) {
        this.tabStyle = style
    }

    interface ItemClickCallback {
        fun onItemClick(url: String, title: String)
    }

    fun setItemClickCallback(callback: ItemClickCallback) {
        itemClickCallback = callback
    }
}
