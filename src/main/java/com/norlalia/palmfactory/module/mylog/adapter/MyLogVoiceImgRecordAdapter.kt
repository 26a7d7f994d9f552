/*
 * Shows a mixed list of voice and image records in a RecyclerView. Voice rows play audio through
 * MediaPlayerHelper, from a cached file or else streamed from the URL, and animate a play icon.
 * The shared currentAnimView and voiceAnimation fields make sure only one row animates at a time.
 * When edit mode is on, a voice row's text can be edited, and a changed text goes to VoiceCallback
 * when the field loses focus. Image rows load through Glide and open the gallery on tap, and
 * setDataSource replaces the whole list.
 */
package com.norlalia.palmfactory.module.mylog.adapter

import android.graphics.drawable.AnimationDrawable
import android.graphics.drawable.Drawable
import android.media.MediaPlayer
import android.support.v7.widget.RecyclerView
import android.support.v7.widget.RecyclerView.ViewHolder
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
import com.bumptech.glide.Glide
import com.norlalia.palmfactory.R
import com.norlalia.palmfactory.module.mylog.bean.MyLogRecordBean.VcListBean
import com.norlalia.palmfactory.utils.FileTools
import com.norlalia.palmfactory.utils.MediaPlayerHelper
import com.qmuiteam.qmui.util.QMUIDisplayHelper

import java.io.File

class MyLogVoiceImgRecordAdapter : RecyclerView.Adapter<ViewHolder>() {
    //区分条目类型
    private val VOICE_TYPE = 1
    private val IMG_TYPE = 2

    /**
     * Shared by all rows: the icon and animation of the row playing now, or null when nothing has
     * been started.
     */
    var currentAnimView: ImageView? = null
    var voiceAnimation: AnimationDrawable? = null
    val list = ArrayList<VcListBean>()
    private var callback: MyLogVoiceImgRecordAdapter.VoiceCallback? = null
    /**
     * Read only while binding; setEdit does not notify, so only rows bound afterwards change
     * between editable and read-only.
     */
    private var isEdit = false

    /**
     * onDownloadVoice fires only for voices with no cached file, while playback streams from the
     * same URL.
     */
    interface VoiceCallback {
        fun onDownloadVoice(url: String)
        fun onUpdateVoiceText(jourvoiceid: String, ckinvoiceid: String, text: String)
        fun onStartGallery(selUrl: String)
    }

    fun setVoiceCallback(callback: VoiceCallback) {
        this.callback = callback
    }

    fun setEdit(isEdit: Boolean) {
        this.isEdit = isEdit
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val holder: ViewHolder
        if (viewType == VOICE_TYPE) {
            val view =
                LayoutInflater.from(parent.context)
                    .inflate(R.layout.item_clock_voice_record, parent, false)
            holder = MyLogVoiceViewHolder(view)
        } else {
            val view =
                LayoutInflater.from(parent.context)
                    .inflate(R.layout.item_clock_card_record, parent, false)
            holder = MyLogImgViewHolder(view)
        }
        return holder
    }

    override fun getItemViewType(position: Int): Int {
        // A vctype of 1 means voice; any other value, including 0, is drawn as an image row.
        return if (list[position].vctype == 1) VOICE_TYPE else IMG_TYPE
    }

    override fun getItemCount(): Int {
        return list.size
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        if (holder is MyLogVoiceViewHolder) {
            val holder = holder
            val edt = holder.edtText
            holder.imgVoice.setOnClickListener { v ->
                if (currentAnimView != null && currentAnimView == holder.imgVoiceIcon && MediaPlayerHelper.isPlaying()) {
                    MediaPlayerHelper.release()
                    stopAnimation()
                    return@setOnClickListener
                }

                // Before switching rows, the previous animation is stopped and its icon reset, so
                // two rows never animate together.
                if (voiceAnimation != null && voiceAnimation!!.isRunning) {
                    stopAnimation()
                    voiceAnimation = null
                }

                if (currentAnimView != null) {
                    currentAnimView!!.setImageResource(R.drawable.play_anim)
                    currentAnimView = null
                }

                currentAnimView = holder.imgVoiceIcon
                // Setting the resource again gives the icon a fresh drawable, and the cast below
                // expects play_anim to be an AnimationDrawable.
                currentAnimView!!.setImageResource(R.drawable.play_anim)

                voiceAnimation = holder.imgVoiceIcon.drawable as AnimationDrawable
                // The cache path comes from the file name of the voice URL, so two URLs ending in
                // the same name share one cache file.
                val savePath =
                    FileTools.getVoiceFileCachePath(FileUtils.getFileName(list[position].voice))
                val file = File(savePath)
                if (FileUtils.isFileExists(file.absolutePath)) {
                    MediaPlayerHelper.play(file.absolutePath, MediaPlayer.OnPreparedListener {
                        startAnimation()
                        it.start()
                    }, MediaPlayer.OnCompletionListener {
                        MediaPlayerHelper.release()
                        stopAnimation()
                    })
                } else {
                    // With no cache and no network the tap ends here; the icon is already switched
                    // but no animation starts.
                    if (!NetworkUtils.isConnected()) {
                        return@setOnClickListener
                    }
                    // The download is requested while the URL is streamed, so a later tap can find
                    // the cached file.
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

            // For example, voicetime 5 shows as 5''.
            holder.tvTime.text = list[position].voicetime.toString() + "''"

            // The appended space is the last character, which the edit icon's ImageSpan covers;
            // trim() removes it again wherever the text is compared or shown plain.
            val oldText = list[position].voicetext + " "
            edt.isEnabled = isEdit

            val drawable =
                if (isEdit) holder.itemView.resources.getDrawable(R.drawable.ic_edit_voice_text) else null

            edt.setText(spannableString(drawable, oldText))
            // position and oldText are captured at bind time. Gaining focus shows the plain text
            // without the icon. Losing focus sends the trimmed text together with vcid and
            // sourceid, but only if it differs from the trimmed original.
            edt.setOnFocusChangeListener(View.OnFocusChangeListener { v, hasFocus ->
                if (hasFocus) {
                    edt.setText(spannableString(null, oldText.trim()))
                } else {
                    val newText = edt.text.toString().trim()
                    if (callback != null && oldText.trim() != newText) {
                        callback!!.onUpdateVoiceText(
                            list[position].vcid,
                            list[position].sourceid,
                            newText
                        )
                    }
                }
            })
        } else {
            (holder as MyLogImgViewHolder).run {
                Glide.with(holder.itemView.context).load(list[position].card).into(imgCard)
                holder.imgCard.setOnClickListener { v ->
                    if (callback != null) {
                        callback!!.onStartGallery(list[position].card)
                    }
                }
            }
        }
    }

    fun startAnimation() {
        voiceAnimation?.start()
    }

    /**
     * Selecting frame 0 before stopping leaves the icon on its resting first frame instead of
     * wherever the animation was.
     */
    fun stopAnimation() {
        voiceAnimation?.selectDrawable(0)
        voiceAnimation?.stop()
    }


    /**
     * Puts a 13 dp drawable over the last character. With a drawable, text must have at least one
     * character, which the trailing space from onBindViewHolder guarantees.
     */
    private fun spannableString(drawable: Drawable?, text: String): SpannableString {
        val ss = SpannableString(text)
        if (drawable != null) {
            drawable.setBounds(
                0, 0,
                QMUIDisplayHelper.dpToPx(13),
                QMUIDisplayHelper.dpToPx(13)
            )
            ss.setSpan(
                ImageSpan(drawable),
                text.length - 1, text.length,
                1
            )
        }
        return ss
    }

    /**
     * A null argument leaves the current list as it is. Otherwise the list contents are replaced
     * and every row is rebound.
     */
    fun setDataSource(dataSource: List<VcListBean>?) {
        if (dataSource != null) {
            list.clear()
            list.addAll(dataSource)
            notifyDataSetChanged()
        }
    }

    inner class MyLogVoiceViewHolder(itemView: View) : ViewHolder(itemView) {
        var imgVoice: ImageView = itemView.findViewById(com.emfg.dddsales.R.id.imgVoice)
        var imgVoiceIcon: ImageView = itemView.findViewById(R.id.imgVoiceIcon)
        var tvTime: TextView = itemView.findViewById(com.emfg.dddsales.R.id.tvTime)
        var edtText: EditText = itemView.findViewById(R.id.edtText)
    }

    inner class MyLogImgViewHolder(itemView: View) : ViewHolder(itemView) {
        var imgCard: ImageView = itemView.findViewById(com.emfg.dddsales.R.id.imgCard)
    }

}
