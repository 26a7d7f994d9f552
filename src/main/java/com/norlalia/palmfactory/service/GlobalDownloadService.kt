/*
 * Downloads a batch of files in the background without notifications or callbacks. Callers use
 * start to send an ArrayList of FileBean under the "files" extra. onStartCommand queues every
 * entry whose savePath does not exist yet on one shared ThinDownloadManager. A failed download has
 * its partial file deleted, and a finished one is left in place. onDestroy cancels everything
 * still queued.
 */
package com.norlalia.palmfactory.service

import android.app.Service
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.IBinder

import com.blankj.utilcode.util.FileUtils
import com.norlalia.palmfactory.service.bean.FileBean
import com.thin.downloadmanager.DefaultRetryPolicy
import com.thin.downloadmanager.DownloadRequest
import com.thin.downloadmanager.DownloadStatusListenerV1
import com.thin.downloadmanager.ThinDownloadManager

import java.io.File
import java.util.ArrayList

/**
 * 后台异步下载，不发通知
 */
class GlobalDownloadService : Service() {

    /**
     * Each non-null start replaces this with a new instance. All instances share downloadManager,
     * so cancelling through whichever one is held affects every request.
     */
    private var downloadBinder: DownloadBinder? = null

    private val downloadManager = ThinDownloadManager(5)

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        if (intent != null) {
            downloadBinder = DownloadBinder()
            val files: ArrayList<FileBean> = intent.getSerializableExtra("files")
                    as ArrayList<FileBean>
            for (file in files) {
                // Files already present at savePath are not downloaded again, so sending the same
                // list twice only fetches what is missing.
                if (!FileUtils.isFileExists(file.savePath)) {
                    downloadBinder?.startDownLoad(file.name, file.url, file.savePath)
                }
            }
        }
        // If the process is killed, the system starts the service again with the last intent, and
        // the existence check above stops files that are already present from being fetched again.
        return START_REDELIVER_INTENT
    }

    override fun onBind(intent: Intent?): IBinder? {
        // This service is started only, never bound.
        return null;
    }

    override fun onDestroy() {
        if (downloadBinder != null){
            // cancelAll clears the shared manager, so downloads queued by every earlier start are
            // stopped.
            downloadBinder?.cancelDownLoad()
        }
        super.onDestroy()
    }

    inner class DownloadBinder {

        fun startDownLoad(name: String, url: String, savePath: String) {
            // Entries whose url lacks "http" are dropped without any signal.
            if (!url.contains("http")) {//不是一个http地址
                return
            }
            val downloadUri = Uri.parse(url)
            val destinationUri = Uri.parse(savePath)
            val request: DownloadRequest = DownloadRequest(downloadUri)
                .setRetryPolicy(DefaultRetryPolicy())
                .setDestinationURI(destinationUri)
                .setPriority(DownloadRequest.Priority.HIGH)
                .setDownloadContext(name)    //设置下载名称
                .setStatusListener(object : DownloadStatusListenerV1 {
                    override fun onDownloadComplete(downloadRequest: DownloadRequest) {

                    }

                    override fun onDownloadFailed(
                        downloadRequest: DownloadRequest,
                        errorCode: Int,
                        errorMessage: String
                    ) {
                        //删除已下载的文件
                        val file = File(savePath)
                        if (file.exists()) {
                            file.delete()
                        }
                    }

                    override fun onProgress(
                        downloadRequest: DownloadRequest,
                        totalBytes: Long,
                        downloadedBytes: Long,
                        progress: Int
                    ) {
                    }

                })
            downloadManager.add(request)
        }

        fun cancelDownLoad() {
            downloadManager.cancelAll()
        }
    }

    companion object {
        /**
         * The list travels as a Serializable extra, so FileBean must be Serializable to survive
         * the intent.
         */
        fun start(context: Context, files: ArrayList<FileBean>) {
            context.startService(
                Intent(
                    context,
                    GlobalDownloadService::class.java
                ).putExtra("files", files)
            )
        }
    }
}
