/*
 * Runs downloads like DownloadService but shows no notifications and does not enter the
 * foreground. A client binds to get the LoadBinder and registers an OnLoadListener. startDownLoad
 * then queues a request whose completion or failure reaches that listener with the caller's id and
 * name. A failed download has its partial file deleted. onDestroy clears the listener and then
 * releases the download manager.
 */
package com.norlalia.palmfactory.service

import android.app.Service
import android.content.Intent
import android.net.Uri
import android.os.Binder
import android.os.IBinder

import com.thin.downloadmanager.DefaultRetryPolicy
import com.thin.downloadmanager.DownloadRequest
import com.thin.downloadmanager.DownloadStatusListenerV1
import com.thin.downloadmanager.ThinDownloadManager

import java.io.File

/**
 * @ClassName LoadService
 * @Description 基于 ThinDownloadManager 的下载服务，不发通知
 */
class LoadService : Service() {

    private val binder = LoadBinder()

    private val downloadManager = ThinDownloadManager(4)

    override fun onBind(intent: Intent): IBinder {
        return binder
    }

    override fun onDestroy() {
        // The listener is cleared before release, so any callback that fires during teardown hits
        // a null listener and is dropped.
        binder.listener = null
        downloadManager.release()
        super.onDestroy()
    }

    inner class LoadBinder : Binder() {

        /**
         * It is held by the binder and read when each callback fires, so replacing it redirects
         * results of downloads already queued.
         */
        internal var listener: OnLoadListener? = null

        fun setLoadListener(listener: OnLoadListener) {
            this.listener = listener
        }

        fun startDownLoad(id: String, name: String, url: String, savePath: String) {
            // A rejected url is reported at once and never reaches the manager.
            if (!url.contains("http")) {//不是一个http地址
                listener?.onLoadFailed(id, name)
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
                        listener?.onLoadComplete(id, name, savePath)
                    }

                    override fun onDownloadFailed(
                        downloadRequest: DownloadRequest,
                        errorCode: Int,
                        errorMessage: String
                    ) {
                        listener?.onLoadFailed(id, name)
                        //删除已下载的文件
                        val file = File(savePath)
                        // Only the file at savePath is removed; the caller still gets the failure
                        // through onLoadFailed.
                        if (file.exists()) {
                            file.delete()
                        }
                    }

                    // Progress is ignored; callers learn only the outcome.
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

        /**
         * This pauses every queued request, since all of them share one manager.
         */
        fun pauseDownLoad() {
            downloadManager.pauseAll()
        }

        fun cancelDownLoad() {
            downloadManager.cancelAll()
        }

    }

    /**
     * Both methods carry the id passed to startDownLoad, so a caller with several downloads can
     * tell which one finished.
     */
    interface OnLoadListener {
        fun onLoadComplete(id: String, name: String, savePath: String)
        fun onLoadFailed(id: String, name: String)
    }
}
