/*
 * A one-screen player: initView wires the top bar's back button to finish, and initData sets the
 * title from the extra, attaches playback controls and starts the video.
 */
package com.norlalia.palmfactory.module.tbs.activities

import android.os.Bundle
import android.widget.MediaController
import com.norlalia.palmfactory.R
import com.norlalia.palmfactory.module.base.activities.BaseActivity
import kotlinx.android.synthetic.main.activity_single_video.*

/**
 * Plays the local video named by the "path" extra, with playback controls, under its "title".
 */
class SingleVideoActivity : BaseActivity() {
    override fun layoutId(): Int {
        return R.layout.activity_single_video
    }

    override fun initView() {
        topBar.addLeftBackImageButton().setOnClickListener { finish() }
    }

    override fun initData(state: Bundle?) {
        // A missing title extra shows an empty title instead of passing null.
        topBar.setTitle(intent.getStringExtra("title") ?: "")
        videoView.setMediaController(MediaController(this))
        videoView.setVideoPath(intent.getStringExtra("path"))
        videoView.start()
    }
}
