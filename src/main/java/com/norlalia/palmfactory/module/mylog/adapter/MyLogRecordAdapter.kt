/*
 * RecyclerView adapter that shows log records as a vertical timeline, where each row has a time
 * label and a nested list of voice and image entries. In edit mode, a single footer row follows
 * with a voice-record button and a card button. Callers load data with setDataSource and switch
 * modes with setEdit, and both rebuild every row. Footer events go to a ClockRecordCallback, and
 * the voice callback is handed to each nested MyLogVoiceImgRecordAdapter.
 */
package com.norlalia.palmfactory.module.mylog.adapter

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
import com.norlalia.palmfactory.module.mylog.bean.MyLogRecordBean
import com.norlalia.palmfactory.widget.voice.AudioRecorderButton

class MyLogRecordAdapter : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /**
     * getItemViewType returns BOTTOM_TYPE only for the position equal to list.size, and that
     * position exists only when getItemCount adds the footer.
     */
    private val RECORD_TYPE = 1
    private val BOTTOM_TYPE = 2

    private var voiceCallback: MyLogVoiceImgRecordAdapter.VoiceCallback? = null

    fun setVoiceCallback(callback: MyLogVoiceImgRecordAdapter.VoiceCallback) {
        this.voiceCallback = callback
    }

    private val list: ArrayList<MyLogRecordBean> = arrayListOf()

    private var callback: ClockRecordCallback? = null
    /**
     * Controls whether the footer is shown and is also passed to every nested adapter.
     */
    private var isEdit = false

    fun setCallback(callback: ClockRecordCallback) {
        this.callback = callback
    }

    inner class ClockRecordViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        var imgStartLine = itemView.findViewById(R.id.imgStartLine) as ImageView
        var imgEndLine = itemView.findViewById(R.id.imgEndLine) as ImageView
        var tvTime = itemView.findViewById(R.id.tvTime) as TextView
        var rvRecord = itemView.findViewById(R.id.rvRecord) as RecyclerView
    }

    inner class ClockRecordBottomViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        var llClockMore = itemView.findViewById(R.id.llClockMore) as LinearLayout
        var imgVoice = itemView.findViewById(R.id.imgVoice) as AudioRecorderButton
        var imgCard = itemView.findViewById(R.id.imgCard) as ImageButton
    }

    /**
     * A full refresh is needed because toggling this flag can change the item count by one.
     */
    fun setEdit(edit: Boolean) {
        this.isEdit = edit
        notifyDataSetChanged()
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        var holder: RecyclerView.ViewHolder
        if (viewType == RECORD_TYPE) { // 打卡项
            val view = LayoutInflater.from(parent.context)
                    .inflate(R.layout.item_my_log_record, parent, false)
            holder = ClockRecordViewHolder(view)
        } else { // 底部栏
            val view = LayoutInflater.from(parent.context)
                    .inflate(R.layout.item_bottom_voice_card, parent, false)
            holder = ClockRecordBottomViewHolder(view)
        }
        return holder
    }

    override fun getItemCount(): Int {
        // The footer is counted only when there are records and editing is on. For example, 3
        // records in edit mode give 4 items with the footer at position 3, while an empty list
        // gives 0 items even in edit mode.
        return if (!list.isNullOrEmpty() && isEdit) list.size + 1 else list.size
    }

    override fun getItemViewType(position: Int): Int {
        return if (position == list.size) BOTTOM_TYPE else RECORD_TYPE
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        if (holder is ClockRecordViewHolder) {
            // The first row hides its upper connector and the last record hides its lower one, so
            // a single record shows neither.
            if (position == 0) {
                holder.imgStartLine.visibility = View.INVISIBLE
            } else {
                holder.imgStartLine.visibility = View.VISIBLE
            }
            holder.imgEndLine.visibility = if (position == list.size - 1) View.INVISIBLE else View.VISIBLE

            val recordBean = list[position]
            holder.tvTime.text = recordBean.jourtime

            // A fresh nested adapter is built on each bind, so a voice callback set later reaches
            // only rows bound after that.
            val adapter = MyLogVoiceImgRecordAdapter()
            voiceCallback?.let {
                adapter.setVoiceCallback(it)
            }
            val linearLayoutManager = LinearLayoutManager(holder.itemView.context)
            linearLayoutManager.stackFromEnd = true // 数据从底部开始显示
            holder.rvRecord.layoutManager = linearLayoutManager
            holder.rvRecord.adapter = adapter

            // The records and edit state are pushed after the adapter is attached, using this
            // record's vcList.
            adapter.setDataSource(recordBean.vcList)
            adapter.setEdit(isEdit)
        } else if (holder is ClockRecordBottomViewHolder) {
            holder.llClockMore.setBackgroundColor(holder.itemView.resources.getColor(R.color.color_FFFFFF))
            // The callback is read when the event fires, so one set after binding still receives
            // events. While it is null, events are dropped.
            holder.imgVoice.setAudioFinishRecordListener { seconds, filePath, text ->
                if (callback != null) {
                    callback!!.onAudioFinishRecord(seconds, filePath, text)
                }
            }
            holder.imgCard.setOnClickListener {
                if (callback != null) {
                    callback!!.onClickCardButton()
                }
            }
        }
    }

    fun setDataSource(dataSource: List<MyLogRecordBean>) {
        this.list.clear()
        this.list.addAll(dataSource)
        notifyDataSetChanged()
    }

    /**
     * Returns the internal list itself rather than a copy.
     */
    fun getDataSource(): List<MyLogRecordBean> {
        return list
    }

    /**
     * Receives the footer's card clicks and finished voice recordings.
     */
    interface ClockRecordCallback {
        fun onClickCardButton()
        fun onAudioFinishRecord(seconds: Int, filePath: String, text: String)
    }


}
