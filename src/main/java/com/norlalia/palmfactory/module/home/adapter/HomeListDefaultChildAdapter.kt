/*
 * Shows a list of home-module entries in a RecyclerView, each with a logo, title and introduction,
 * and opens the entry's route on tap. Every row uses one of two layouts: the left layout by
 * default, or the right layout when the show type is 2. Callers set the show type, then hand over
 * items with setDataSource, which copies them and refreshes the whole list. Binding loads the logo
 * with Glide, hides the divider on the last row, and attaches an ARouter navigation carrying the
 * item's id and logo.
 */
package com.norlalia.palmfactory.module.home.adapter

import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import com.alibaba.android.arouter.launcher.ARouter
import com.bumptech.glide.Glide
import com.norlalia.palmfactory.R
import com.norlalia.palmfactory.module.home.bean.HomeListModuleBean
import com.qmuiteam.qmui.widget.QMUIRadiusImageView

class HomeListDefaultChildAdapter : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    /**
     * Only the value 2 selects the right layout; 1 or any other value gives the left one.
     */
    private var showtype = 1


    private var androidlink = ""

    /**
     * This does not refresh the list by itself, so call it before setDataSource, whose refresh
     * rebinds the rows with the new type.
     */
    fun setShowType(type: Int) {
        showtype = type
    }

    fun setLink(link: String) {
        androidlink = link
    }

    private val LEFT_TYPE = 1;
    private val RIGHT_TYPE = 2;

    inner class LeftViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        var imgIcon: QMUIRadiusImageView
        var tvTitle: TextView
        var tvDetail: TextView
        var vDivider: View

        init {
            imgIcon = itemView.findViewById(R.id.imgIcon)
            tvTitle = itemView.findViewById(R.id.tvTitle)
            tvDetail = itemView.findViewById(R.id.tvDetail)
            vDivider = itemView.findViewById(R.id.vDivider)
        }
    }

    inner class RightViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        var imgIcon: QMUIRadiusImageView
        var tvTitle: TextView
        var tvDetail: TextView
        var vDivider: View

        init {
            imgIcon = itemView.findViewById(R.id.imgIcon)
            tvTitle = itemView.findViewById(R.id.tvTitle)
            tvDetail = itemView.findViewById(R.id.tvDetail)
            vDivider = itemView.findViewById(R.id.vDivider)
        }
    }

    private val list = ArrayList<HomeListModuleBean.ModuleviewListBean.ListBeanX>()

    /**
     * Copies the given items into the adapter's own list rather than keeping the caller's list,
     * then redraws every row.
     */
    fun setDataSource(dataSource: List<HomeListModuleBean.ModuleviewListBean.ListBeanX>) {
        list.clear()
        list.addAll(dataSource)
        notifyDataSetChanged()
    }


    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return if (viewType == LEFT_TYPE) {
            val inflateLeftView = LayoutInflater.from(parent.context).inflate(R.layout.item_home_list_default_child_left, parent, false);
            LeftViewHolder(inflateLeftView)
        } else {
            val view = LayoutInflater.from(parent.context).inflate(R.layout.item_home_list_default_child_right, parent, false);

            RightViewHolder(view)
        }
    }

    override fun getItemCount(): Int {
        return list.size
    }

    /**
     * The layout depends only on showtype, not on position, so all rows share one view type at any
     * time.
     */
    override fun getItemViewType(position: Int): Int {
        return if (showtype == 2) {
            RIGHT_TYPE
        } else {
            LEFT_TYPE
        }
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {

        if (holder is LeftViewHolder) {
            Glide.with(holder.itemView.context)
                .load(list[position].logo)
                .centerCrop()
                .into(holder.imgIcon)
            holder.tvTitle.text = list[position].title
            holder.tvDetail.text = list[position].introduction
            // Hides the divider only on the last row; with 3 items, position 2 gets GONE and
            // positions 0 and 1 stay VISIBLE.
            holder.vDivider.visibility = if (list.size - 1 != position) View.VISIBLE else View.GONE
        } else if (holder is RightViewHolder) {
            Glide.with(holder.itemView.context)
                .load(list[position].logo)
                .centerCrop()
                .into(holder.imgIcon)
            holder.tvTitle.text = list[position].title
            holder.tvDetail.text = list[position].introduction
            holder.vDivider.visibility = if (list.size - 1 != position) View.VISIBLE else View.GONE
        }
        // The route comes from the tapped item's own androidlink, and the id and logo are passed
        // as string extras for the target screen.
        holder.itemView.setOnClickListener {
            ARouter.getInstance().build(list[position].androidlink)
                .withString("id", list[position].id)
                .withString("logo", list[position].logo)
                .navigation()
        }
    }
}
