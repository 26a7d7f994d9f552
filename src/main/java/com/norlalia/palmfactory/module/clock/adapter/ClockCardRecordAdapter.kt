/*
 * Shows one record's card images as a list, loading each card value with Glide and passing a
 * tapped image's card value to an ImageCallback. The owner fills it through setDataSource and may
 * register the callback with setClockImageCallback; with no callback set, taps do nothing.
 */
package com.norlalia.palmfactory.module.clock.adapter

import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import com.bumptech.glide.Glide
import com.norlalia.palmfactory.R
import com.norlalia.palmfactory.module.clock.bean.ClockRecordBean

class ClockCardRecordAdapter() : RecyclerView.Adapter<ClockCardRecordAdapter.ClockCardViewHolder>() {
    /**
     * Backing rows, replaced as a whole by setDataSource and never edited one item at a time.
     */
    private val list = arrayListOf<ClockRecordBean.CardListBean>()
    private var imageCallback: ImageCallback? = null

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ClockCardViewHolder {
        val view =
            LayoutInflater.from(parent.context).inflate(R.layout.item_clock_card_record, parent, false)
        return ClockCardViewHolder(view)
    }

    override fun getItemCount(): Int = list.size

    override fun onBindViewHolder(holder: ClockCardViewHolder, position: Int) {
        Glide.with(holder.itemView.context).load(list[position].card).into(holder.imgCard)
        holder.imgCard.setOnClickListener {
            imageCallback?.onStartGallery(list[position].card)
        }
    }

    /**
     * A null source is ignored and keeps the current rows, while an empty list clears them; any
     * non-null input redraws the whole list.
     */
    fun setDataSource(dataSource: List<ClockRecordBean.CardListBean>?) {
        if (dataSource != null) {
            list.clear()
            list.addAll(dataSource)
            notifyDataSetChanged()
        }
    }

    fun setClockImageCallback(callback: ImageCallback) {
        this.imageCallback = callback
    }

    interface ImageCallback {
        fun onStartGallery(selUrl: String)
    }

    inner class ClockCardViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        var imgCard: ImageView = itemView.findViewById(com.emfg.dddsales.R.id.imgCard)
    }
}
