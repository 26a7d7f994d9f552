/*
 * Shows home-page module sections in a RecyclerView and picks one of two row layouts for each
 * entry. setDataSource fills the backing list, getItemViewType picks a layout from showtype,
 * onCreateViewHolder inflates the matching holder, and onBindViewHolder fills it. Default rows
 * hold a nested HomeListDefaultChildAdapter that gets the entry's own list. Example rows show the
 * first entry of map.list as formatted text plus up to three images. Title, refresh and share
 * clicks go to an ItemClickCallback that may never be set, while the example item click opens a
 * route through ARouter directly.
 */
package com.norlalia.palmfactory.module.home.adapter

import android.support.constraint.ConstraintLayout
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.text.Html
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import com.alibaba.android.arouter.launcher.ARouter
import com.bumptech.glide.Glide
import com.norlalia.palmfactory.R
import com.norlalia.palmfactory.module.home.bean.HomeListModuleBean.ModuleviewListBean
import com.qmuiteam.qmui.widget.QMUIRadiusImageView

class HomeListAdapter : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    /**
     * Stays null until setItemClickCallback is called, and every listener uses a safe call, so
     * clicks before then do nothing.
     */
    private var itemClickCallback: ItemClickCallback? = null
    /**
     * These view-type codes are returned by getItemViewType and compared in onCreateViewHolder.
     */
    private val DEFAULT_TYPE = 1
    private val EXAMPLE_TYPE = 2
    /**
     * The adapter owns this list, and setDataSource copies entries into it, so later changes to
     * the caller's list do not reach the adapter.
     */
    private val list: MutableList<ModuleviewListBean> = mutableListOf()

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val viewHolder: RecyclerView.ViewHolder
        // Any view type other than DEFAULT_TYPE gets the example layout, and getItemViewType only
        // ever returns these two codes.
        viewHolder = if (viewType == DEFAULT_TYPE) {
            DefaultViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.item_home_list_default, parent, false))
        } else {
            ExampleViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.item_home_list_example, parent, false))
        }
        return viewHolder
    }

    override fun getItemCount(): Int {
        return list.size
    }

    override fun getItemViewType(position: Int): Int {
        // Only showtype 3 picks the example layout, so showtype 1 or 2, for instance, falls back
        // to the default row.
        return if (list[position].showtype == 3) {
            EXAMPLE_TYPE
        } else {
            DEFAULT_TYPE
        }
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        if (holder is DefaultViewHolder) {
            // Both row types use the same title-click handler, which passes the entry's
            // androidlink and viewname.
            holder.clLayout.setOnClickListener {
                itemClickCallback?.onItemTitleClick(list[position].androidlink, list[position].viewname)
            }
            holder.tvTitle.text = list[position].viewname
            // A new child adapter is built on every bind. It gets the entry's link and show type,
            // and its data is set only after it is attached to rvContent.
            val adapter = HomeListDefaultChildAdapter()
            adapter.setLink(list[position].androidlink)
            adapter.setShowType(list[position].showtype)
            holder.rvContent.layoutManager = LinearLayoutManager(holder.itemView.context)
            // With nested scrolling turned off, the inner list does not scroll by itself and moves
            // with the outer list instead.
            holder.rvContent.isNestedScrollingEnabled = false
            holder.rvContent.adapter = adapter
            adapter.setDataSource(list[position].list)
        } else if (holder is ExampleViewHolder) {
            holder.clLayout.setOnClickListener {
                itemClickCallback?.onItemTitleClick(list[position].androidlink, list[position].viewname)
            }
            holder.tvTitle.text = list[position].viewname
            // Only the first entry of map.list is shown. When map or its list is null or empty,
            // the detail text, images and item click stay cleared in this bind.
            holder.tvExampleDetail.text = ""
            // Holders are recycled, so these resets stop a row without map data from keeping the
            // text, images or click listener of an earlier row.
            holder.itemView.setOnClickListener(null)
            Glide.with(holder.itemView.context).clear(holder.imgExampleOne)
            Glide.with(holder.itemView.context).clear(holder.imgExampleTwo)
            Glide.with(holder.itemView.context).clear(holder.imgExampleThree)
            if (list[position].map != null && list[position].map.list != null && !list[position].map.list.isEmpty()) {
                holder.tvExampleDetail.text = Html.fromHtml(
                    "<strong><span style=\'color:#424242\'>[${list[position].map.list[0].title}]</span></strong>" +
                            "<span style=\'color:#424242\'>${list[position].map.list[0].introduction}</span>"
                )

                holder.itemView.setOnClickListener {
                    // Goes straight to the detail route and passes the first entry's eid as "id",
                    // without going through the callback.
                    ARouter.getInstance().build("/example/examples/detail")
                        .withString("id", list[position].map.list[0].eid)
                        .navigation()
                }

                // logo holds up to three comma-separated image urls
                val imgs = list[position].map.list[0].logo.split(",")
                // Entries past the third are ignored. For example, "a,b" loads two images and
                // leaves imgExampleThree cleared. An empty logo still splits into one
                // empty entry.
                for (i in 0 until imgs.size) {
                    // The when has no branch past index 2, so any extra urls are skipped without
                    // an error.
                    when (i) {
                        0 -> {
                            Glide.with(holder.itemView.context).load(imgs[i]).centerCrop().into(holder.imgExampleOne)
                        }
                        1 -> {
                            Glide.with(holder.itemView.context).load(imgs[i]).centerCrop().into(holder.imgExampleTwo)
                        }
                        2 -> {
                            Glide.with(holder.itemView.context).load(imgs[i]).centerCrop().into(holder.imgExampleThree)
                        }
                    }
                }
            }
            holder.tvRefreshExample.setOnClickListener {
                // The refresh action passes no entry data, so the callback decides what to reload.
                itemClickCallback?.onRefreshExample()
            }
            holder.tvShare.setOnClickListener {
                // Share passes the same first entry that the text shows, and nothing happens when
                // map or its list is null or empty.
                list[position].map?.list?.firstOrNull()?.let { itemClickCallback?.onShareExample(it) }
            }
        }
    }

    /**
     * The whole list is replaced and every row redrawn through notifyDataSetChanged, with no
     * item-by-item diff.
     */
    fun setDataSource(dataSource: List<ModuleviewListBean>) {
        this.list.clear()
        this.list.addAll(dataSource)
        this.notifyDataSetChanged()
    }

    fun getDataSource(): List<ModuleviewListBean> {
        // Returns the adapter's live backing list, not a copy, so it reflects later setDataSource
        // calls.
        return list
    }

    fun setItemClickCallback(callback: ItemClickCallback) {
        this.itemClickCallback = callback
    }

    inner class DefaultViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        var clLayout: ConstraintLayout = itemView.findViewById(R.id.clLayout)
        var tvTitle: TextView = itemView.findViewById(com.emfg.dddsales.R.id.tvTitle)
        var rvContent: RecyclerView = itemView.findViewById(com.emfg.dddsales.R.id.rvContent)
    }

    inner class ExampleViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        var clLayout: ConstraintLayout = itemView.findViewById(R.id.clLayout)
        var tvTitle: TextView = itemView.findViewById(com.emfg.dddsales.R.id.tvTitle)
        var tvExampleDetail: TextView = itemView.findViewById(R.id.tvExampleDetail)
        var imgExampleOne: QMUIRadiusImageView = itemView.findViewById(R.id.imgExampleOne)
        var imgExampleTwo: QMUIRadiusImageView = itemView.findViewById(R.id.imgExampleTwo)
        var imgExampleThree: QMUIRadiusImageView = itemView.findViewById(R.id.imgExampleThree)
        var tvRefreshExample: TextView = itemView.findViewById(R.id.tvRefreshExample)
        var tvShare: TextView = itemView.findViewById(com.emfg.dddsales.R.id.tvShare)
    }

    /**
     * The host implements this to handle title navigation, refresh and share, and
     * setItemClickCallback registers it.
     */
    interface ItemClickCallback {
        fun onItemTitleClick(url: String, title: String)
        fun onRefreshExample()
        fun onShareExample(bean: ModuleviewListBean.MapBean.ListBean)
    }
}
