/*
 * Lists records as a vertical timeline and, in edit mode, adds one extra bottom row holding a
 * voice recorder and a card button. Each record row builds its own nested adapters for card images
 * and voice items and hands them the image and voice callbacks held here. The bottom row reports
 * recordings and card taps through ClockRecordCallback. The image and voice callbacks and setEdit
 * only reach rows bound after they are set, and setDataSource is the only call here that redraws.
 */
package com.norlalia.palmfactory.module.clock.adapter

import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.norlalia.palmfactory.R
import com.norlalia.palmfactory.module.clock.bean.ClockRecordBean
import com.norlalia.palmfactory.widget.voice.AudioRecorderButton

class ClockRecordAdapter() : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    /**
     * View-type codes returned by getItemViewType and tested in onCreateViewHolder; any type other
     * than RECORD_TYPE gets the bottom layout.
     */
    private val RECORD_TYPE = 1
    private val BOTTOM_TYPE = 2

    private val list = arrayListOf<ClockRecordBean>()
    private var callback: ClockRecordCallback? = null
    private var imageCallback: ClockCardRecordAdapter.ImageCallback? = null
    private var voiceCallback: ClockVoiceRecordAdapter.VoiceCallback? = null
    /**
     * Decides whether the bottom row exists and is also passed to each nested voice adapter.
     */
    private var isEdit = false

    fun setImageCallback(callback: ClockCardRecordAdapter.ImageCallback) {
        this.imageCallback = callback
    }

    fun setVoiceCallback(callback: ClockVoiceRecordAdapter.VoiceCallback) {
        this.voiceCallback = callback
    }

    fun setCallback(callback: ClockRecordCallback) {
        this.callback = callback
    }

    fun setEdit(isEdit: Boolean) {
        this.isEdit = isEdit
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        if (viewType == RECORD_TYPE) {
            val view =
                LayoutInflater.from(parent.context).inflate(R.layout.item_clock_record, parent, false)
            return ClockRecordViewHolder(view)
        } else {
            val view = LayoutInflater.from(parent.context)
                .inflate(R.layout.item_bottom_voice_card, parent, false)
            return ClockRecordBottomViewHolder(view)
        }
    }

    /**
     * The bottom row is counted only when editing and at least one record exists. For example, 3
     * records give 4 items in edit mode and 3 otherwise, while an empty list gives 0 either way.
     */
    override fun getItemCount(): Int = if (list.isEmpty() || !isEdit) list.size else list.size + 1

    /**
     * Position list.size exists only when getItemCount added the extra row, so it marks the bottom
     * row.
     */
    override fun getItemViewType(position: Int): Int {
        if (position == list.size) {
            return BOTTOM_TYPE
        } else {
            return RECORD_TYPE
        }
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        if (holder is ClockRecordViewHolder) {
            val bean = list[position]
            // Connector lines are hidden above the first and below the last record so the timeline
            // has open ends; with a single record both are hidden.
            holder.imgStartLine.visibility = if (position == 0) View.INVISIBLE else View.VISIBLE
            holder.imgEndLine.visibility =
                if (position == list.size - 1) View.INVISIBLE else View.VISIBLE
            // A ckintype of 1 selects the first label and any other value selects the second,
            // appended after the time.
            holder.tvTime.text =
                bean.ckintime.toString() + if (bean.ckintype == 1) "签到" else "签退"
            holder.tvState.text = "正常"
            holder.tvAddress.text = bean.address
            // The divider is hidden only when both the card list and the voice list are null or
            // empty.
            holder.vLine.visibility =
                if (bean.cardList.isNullOrEmpty() && bean.videoList.isNullOrEmpty()) View.GONE else View.VISIBLE

            // Fresh nested adapters are made on every bind, so a recycled row never keeps another
            // record's items or older callbacks.
            val cardAdapter = ClockCardRecordAdapter()
            imageCallback?.let {
                cardAdapter.setClockImageCallback(it)
            }
            holder.rvCard.layoutManager =
                LinearLayoutManager(holder.itemView.context).apply { stackFromEnd = true }
            holder.rvCard.adapter = cardAdapter
            cardAdapter.setDataSource(bean.cardList)

            val voiceAdapter = ClockVoiceRecordAdapter()
            voiceCallback?.let {
                voiceAdapter.setVoiceCallback(it)
            }
            holder.rvVoice.layoutManager =
                LinearLayoutManager(holder.itemView.context).apply { stackFromEnd = true }
            holder.rvVoice.adapter = voiceAdapter
            voiceAdapter.setDataSource(bean.videoList)
            voiceAdapter.setEdit(isEdit)

        } else if (holder is ClockRecordBottomViewHolder) {
            holder.llClockMore.setBackgroundColor(holder.itemView.resources.getColor(R.color.background))
            // These listeners read callback only when they fire, so a callback set after binding
            // still receives the seconds, file path and text.
            holder.imgVoice.setAudioFinishRecordListener { seconds, filePath, text ->
                callback?.onAudioFinishRecord(seconds, filePath, text)
            }
            holder.imgCard.setOnClickListener {
                callback?.onClickCardButton()
            }
        }
    }

    fun setDataSource(dataSource: List<ClockRecordBean>) {
        list.clear()
        list.addAll(dataSource)
        notifyDataSetChanged()
    }

    /**
     * Returns the backing list itself, so later setDataSource calls change what the caller holds.
     */
    fun getDataSource() : List<ClockRecordBean>{
        return list
    }

    inner class ClockRecordViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        var vLine: View = itemView.findViewById(R.id.vLine)
        var imgStartLine: ImageView = itemView.findViewById(R.id.imgStartLine)
        var imgEndLine: ImageView = itemView.findViewById(R.id.imgEndLine)
        var tvState: TextView = itemView.findViewById(com.emfg.dddsales.R.id.tvState)
        var tvTime: TextView = itemView.findViewById(com.emfg.dddsales.R.id.tvTime)
        var tvAddress: TextView = itemView.findViewById(com.emfg.dddsales.R.id.tvAddress)
        var rvVoice: RecyclerView = itemView.findViewById(R.id.rvVoice)
        var rvCard: RecyclerView = itemView.findViewById(R.id.rvCard)
    }

    inner class ClockRecordBottomViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        var llClockMore: LinearLayout = itemView.findViewById(com.emfg.dddsales.R.id.llClockMore)
        var imgVoice: AudioRecorderButton = itemView.findViewById(com.emfg.dddsales.R.id.imgVoice)
        var imgCard: ImageButton = itemView.findViewById(com.emfg.dddsales.R.id.imgCard)
    }

    interface ClockRecordCallback {
        fun onAudioFinishRecord(seconds: Int, filePath: String, text: String)
        fun onClickCardButton()
    }
}
