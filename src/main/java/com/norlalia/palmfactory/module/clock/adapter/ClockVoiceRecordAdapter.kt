/*
 * Shows a list of voice records, each with its duration, a play control and a transcript field
 * that can be edited. Tapping a row plays its audio from a local cache file if one exists;
 * otherwise it asks the callback to download the file and streams the remote URL meanwhile. The
 * shared fields currentAnimView and voiceAnimation track the one row whose icon is animating, so
 * starting another row resets the previous one, and tapping the playing row stops it. Edit mode
 * enables the transcript fields, and a changed transcript is reported through the callback when
 * its field loses focus.
 */
package com.norlalia.palmfactory.module.clock.adapter

import android.graphics.drawable.AnimationDrawable
import android.graphics.drawable.Drawable
import android.media.MediaPlayer
import android.support.v7.widget.RecyclerView
import android.text.SpannableString
import android.text.style.ImageSpan
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView

import com.blankj.utilcode.util.FileUtils
import com.blankj.utilcode.util.NetworkUtils
import com.norlalia.palmfactory.R
import com.norlalia.palmfactory.module.clock.bean.ClockRecordBean
import com.norlalia.palmfactory.utils.FileTools
import com.norlalia.palmfactory.utils.MediaPlayerHelper
import com.qmuiteam.qmui.util.QMUIDisplayHelper

import java.io.File

class ClockVoiceRecordAdapter : RecyclerView.Adapter<ClockVoiceRecordAdapter.ClockVoiceViewHolder>() {

    /**
     * Read only in onBindViewHolder, and setEdit does not notify, so a new value shows on rows
     * only when they are bound again.
     */
    private var isEdit = false
    internal val list = ArrayList<ClockRecordBean.VideoListBean>()
    /**
     * Icon of the row whose playback animation was set up most recently; it is cleared or replaced
     * on each tap.
     */
    internal var currentAnimView: ImageView? = null
    internal var voiceAnimation: AnimationDrawable? = null
    internal var callback: VoiceCallback? = null

    interface VoiceCallback {
        fun onDownloadVoice(url: String)
        fun onUpdateVoiceText(ckinvoiceid: String, text: String)
    }

    fun setVoiceCallback(callback: VoiceCallback) {
        this.callback = callback
    }

    fun setEdit(isEdit: Boolean) {
        this.isEdit = isEdit
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ClockVoiceViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.item_clock_voice_record, parent, false)
        return ClockVoiceViewHolder(view)
    }

    override fun getItemCount(): Int {
        return list.size
    }

    override fun onBindViewHolder(holder: ClockVoiceViewHolder, position: Int) {
        val edt = holder.edtText
        // Each tap first settles the previous playback, then starts this row.
        holder.imgVoice.setOnClickListener {
            if (currentAnimView != null) {
                // Tapping the row that is still playing works as a stop toggle: the player is
                // released and the icon goes back to its first frame.
                if (currentAnimView == holder.imgVoiceIcon && MediaPlayerHelper.isPlaying()) {
                    MediaPlayerHelper.release()
                    stopAnimation()
                    return@setOnClickListener
                }
            }
            voiceAnimation?.let {
                if (it.isRunning) {
                    stopAnimation()
                    voiceAnimation = null
                }
            }

            // Resets the earlier row's icon to a fresh drawable before this row takes over.
            currentAnimView?.apply {
                setImageResource(R.drawable.play_anim)
                currentAnimView = null
            }
            currentAnimView = holder.imgVoiceIcon
            currentAnimView!!.setImageResource(R.drawable.play_anim)
            // The cast needs play_anim to be an animation drawable; the animation runs only once
            // the player is prepared.
            voiceAnimation = currentAnimView!!.drawable as AnimationDrawable
            // The cache name is the last path part of the voice URL, e.g. ".../rec/a1.amr" gives
            // "a1.amr".
            var fileName = FileUtils.getFileName(list[position].voice)
            val file = File(FileTools.getVoiceFileCachePath(fileName))

            if (FileUtils.isFileExists(file.absolutePath)) {
                MediaPlayerHelper.play(file.absolutePath, MediaPlayer.OnPreparedListener {
                    startAnimation()
                    it.start()
                }, MediaPlayer.OnCompletionListener {
                    MediaPlayerHelper.release()
                    stopAnimation()
                })
            } else {
                // When the file is not cached and there is no connection, the tap returns without
                // playing.
                if (!NetworkUtils.isConnected()) return@setOnClickListener
                // Not cached yet: request the download and stream the remote file meanwhile
                callback?.onDownloadVoice(list[position].voice)
                MediaPlayerHelper.play(list[position].voice, MediaPlayer.OnPreparedListener {
                    startAnimation()
                    it.start()
                }, MediaPlayer.OnCompletionListener {
                    MediaPlayerHelper.release()
                    stopAnimation()
                })
            }
        }
        // The duration is followed by two single quotes, e.g. voicetime 12 shows as 12''.
        holder.tvTime.text = "${list[position].voicetime}''"
        // The trailing space gives the edit icon a last character to cover; trim() removes it
        // again for comparisons.
        val oldText = "${list[position].voicetext} "
        edt.isEnabled = isEdit
        edt.setText(spannableString(if (isEdit) holder.itemView.resources.getDrawable(R.drawable.ic_edit_voice_text) else null, oldText))
        // On focus the icon is dropped so only the bare text is edited; on blur the trimmed text
        // is sent only if it differs from the bound value.
        edt.setOnFocusChangeListener { v, hasFocus ->
            if (hasFocus) {
                edt.setText(spannableString(null, oldText.trim()))
            } else {
                val text = edt.text.toString().trim()
                if (callback != null && oldText.trim() != text) {
                    callback?.onUpdateVoiceText(list[position].ckinvoiceid, text)
                }
            }
        }
    }

    internal fun startAnimation() {
        voiceAnimation?.start()
    }

    /**
     * selectDrawable(0) before stop leaves the icon on its first frame rather than wherever the
     * animation halted.
     */
    internal fun stopAnimation() {
        voiceAnimation?.selectDrawable(0)
        voiceAnimation?.stop()
    }

    /**
     * With a drawable, it is sized to 13dp square and replaces the last character of text; without
     * one, the text is returned unchanged.
     */
    private fun spannableString(drawable: Drawable?, text: String): SpannableString {
        var spannableString = SpannableString(text)
        drawable?.let {
            it.setBounds(0, 0, QMUIDisplayHelper.dpToPx(13), QMUIDisplayHelper.dpToPx(13))
            var imageSpan = ImageSpan(it)
            spannableString.setSpan(imageSpan, text.length - 1, text.length, 1)
        }
        return spannableString
    }

    /**
     * A null source is ignored and keeps the current rows; otherwise the whole list is replaced.
     */
    fun setDataSource(dataSource: List<ClockRecordBean.VideoListBean>?) {
        if (dataSource != null) {
            list.clear()
            list.addAll(dataSource)
            notifyDataSetChanged()
        }
    }

    inner class ClockVoiceViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        var imgVoice: ImageView = itemView.findViewById(com.emfg.dddsales.R.id.imgVoice)
        var imgVoiceIcon: ImageView = itemView.findViewById(R.id.imgVoiceIcon)
        var tvTime: TextView = itemView.findViewById(com.emfg.dddsales.R.id.tvTime)
        var edtText: EditText = itemView.findViewById(R.id.edtText)
    }
}
