package com.norlalia.palmfactory.module.tbs.activities

import android.os.Bundle
import android.widget.MediaController
import android.widget.VideoView
import com.norlalia.palmfactory.R
import com.norlalia.palmfactory.module.base.activities.BaseActivity
import com.qmuiteam.qmui.widget.QMUITopBar

/**
 * Plays the local video named by the "path" extra, with playback controls, under its "title".
 */
class SingleVideoActivity : BaseActivity() {
    override fun layoutId(): Int {
        return R.layout.activity_single_video
    }

    override fun initView() {
        findViewById<QMUITopBar>(R.id.topBar).addLeftBackImageButton().setOnClickListener { finish() }
    }

    override fun initData(state: Bundle?) {
        findViewById<QMUITopBar>(R.id.topBar).setTitle(intent.getStringExtra("title") ?: "")
        val videoView = findViewById<VideoView>(R.id.videoView)
        videoView.setMediaController(MediaController(this))
        videoView.setVideoPath(intent.getStringExtra("path"))
        videoView.start()
    }
}
