/*
 * Runs user-visible downloads through a shared ThinDownloadManager and shows each download's state
 * in a notification keyed by the hash of its id. A client binds to get the DownloadBinder, can
 * register an OnDownloadListener, then calls startDownLoad. The request's status callbacks update
 * that notification, tell the listener, and on failure delete the partial file. Each start puts
 * the service in the foreground, and it leaves the foreground once the shared runningDownloads
 * counter falls to zero. getNotification builds every notification and picks the tap target from
 * the file type of savePath.
 */
package com.norlalia.palmfactory.service

import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.app.Service
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Binder
import android.os.Build
import android.os.IBinder
import android.support.v4.app.NotificationCompat

import com.norlalia.palmfactory.R
import com.norlalia.palmfactory.module.tbs.activities.SinglePictureActivity
import com.norlalia.palmfactory.module.tbs.activities.SingleVideoActivity
import com.norlalia.palmfactory.module.tbs.activities.TbsReaderActivity
import com.norlalia.palmfactory.utils.FileTools
import com.thin.downloadmanager.DefaultRetryPolicy
import com.thin.downloadmanager.DownloadRequest
import com.thin.downloadmanager.DownloadStatusListenerV1
import com.thin.downloadmanager.ThinDownloadManager

import java.io.File

/**
 * @ClassName DownloadService
 * @Description 基于 ThinDownloadManager 的，提供用户可视下载功能的服务
 */
class DownloadService : Service() {

    private val binder = DownloadBinder()

    /**
     * One manager serves every request from this binder, so pauseDownLoad and cancelDownLoad act
     * on all downloads at once, not on a single id.
     */
    private val downloadManager = ThinDownloadManager(4)

    /**
     * Counts requests added but not yet completed or failed. Each end callback decrements it, and
     * stopForeground runs only at zero, so one finished download does not drop the foreground
     * state while others are still running.
     */
    private var runningDownloads = 0

    override fun onBind(intent: Intent): IBinder {
        return binder
    }

    inner class DownloadBinder : Binder() {

        /**
         * Optional; while it is null the callbacks still update notifications but nobody else
         * hears about the result.
         */
        internal var listener: OnDownloadListener? = null

        fun setDownloadListener(listener: OnDownloadListener) {
            this.listener = listener
        }

        /**
         * Queues one download and tracks it under id.hashCode(), so calling again with the same id
         * replaces that notification instead of adding a new one.
         */
        fun startDownLoad(id: String, name: String, url: String, savePath: String) {
            // This is a substring test. A rejected url gets a status notification at progress 0
            // and a failure callback, but it never changes runningDownloads or the foreground
            // state.
            if (!url.contains("http")) {//不是一个http地址
                notificationManager.notify(
                    id.hashCode(),
                    getNotification(id, name, "\u5730\u5740\u9519\u8bef", savePath, 0)
                )
                listener?.onDownloadFailed(id, name)
                return
            }
            val downloadUri = Uri.parse(url)
            val destinationUri = Uri.parse(savePath)
            val request: DownloadRequest = DownloadRequest(downloadUri)
                .setRetryPolicy(DefaultRetryPolicy())
                .setDestinationURI(destinationUri)
                .setPriority(DownloadRequest.Priority.HIGH)
                .setDownloadContext(name)
                .setStatusListener(object : DownloadStatusListenerV1 {
                    override fun onDownloadComplete(downloadRequest: DownloadRequest) {
                        notificationManager.notify(
                            id.hashCode(),
                            getNotification(id, name, "\u4e0b\u8f7d\u5b8c\u6210", savePath, 100)
                        )
                        listener?.onDownloadComplete(id, name, savePath)
                        // Passing false leaves the final notification showing after the service
                        // leaves the foreground.
                        if (--runningDownloads <= 0) stopForeground(false)
                    }

                    override fun onDownloadFailed(
                        downloadRequest: DownloadRequest,
                        errorCode: Int,
                        errorMessage: String
                    ) {
                        notificationManager.notify(
                            id.hashCode(),
                            getNotification(id, name, "\u4e0b\u8f7d\u5931\u8d25", savePath, 100)
                        )
                        listener?.onDownloadFailed(id, name)
                        //删除已下载的文件
                        val file = File(savePath)
                        if (file.exists()) {
                            // Removes the partial output, so no incomplete file is left at
                            // savePath.
                            file.delete()
                        }
                        if (--runningDownloads <= 0) stopForeground(false)
                    }

                    override fun onProgress(
                        downloadRequest: DownloadRequest,
                        totalBytes: Long,
                        downloadedBytes: Long,
                        progress: Int
                    ) {
                        // The percentage is worked out from bytes with Long arithmetic, so large
                        // files do not overflow. For example, 250 of 1000 bytes gives 25. A total
                        // of 0 or less gives 0 and avoids a division by zero.
                        notificationManager.notify(
                            id.hashCode(),
                            getNotification(
                                id, name, "\u6b63\u5728\u4e0b\u8f7d", savePath,
                                if (totalBytes > 0) (100 * downloadedBytes / totalBytes).toInt() else 0
                            )
                        )
                    }
                })
            downloadManager.add(request)
            // The counter is raised only after the request is queued. startForeground then uses
            // the same id hash that later notify calls use, so those calls update this foreground
            // notification.
            runningDownloads++
            startForeground(
                id.hashCode(),
                getNotification(id, name, "\u6b63\u5728\u4e0b\u8f7d", savePath, 0)
            )
        }

        fun pauseDownLoad() {
            downloadManager.pauseAll()
        }

        fun cancelDownLoad() {
            downloadManager.cancelAll()
        }

    }

    /**
     * Callers get only end results here; progress is shown in the notification alone.
     */
    interface OnDownloadListener {
        fun onDownloadComplete(id: String, name: String, savePath: String)
        fun onDownloadFailed(id: String, name: String)
    }

    /**
     * The system service is looked up again each time this is read.
     */
    private val notificationManager: NotificationManager
        get() = getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager

    /**
     * progress is meant as a 0–100 percentage. statusString becomes the notification text, and
     * name becomes the title and, on newer platforms, the channel label.
     */
    internal fun getNotification(
        id: String,
        name: String,
        statusString: String,
        savePath: String,
        progress: Int
    ): Notification {
        val startIntent: Intent
        var builder = NotificationCompat.Builder(this)
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // On API 26 and above, each download gets its own low-importance channel whose id is
            // the download id. This runs on every call, and creating a channel whose id already
            // exists does not fail.
            val channel = NotificationChannel(
                id,
                name,
                NotificationManager.IMPORTANCE_LOW
            ) // 消息不干扰，没声音
            notificationManager.createNotificationChannel(channel);
            builder = NotificationCompat.Builder(this, id)
        }
        //构建通知的点击跳转
        if (FileTools.isOfficeType(savePath)) {
            //转入读取器的界面
            startIntent = Intent(this@DownloadService, TbsReaderActivity::class.java)
            startIntent.putExtra("path", savePath)
            // The request code comes from the download id, so each download's notification keeps
            // its own PendingIntent and extras.
            val pi = PendingIntent.getActivity(this, id.hashCode(), startIntent, PendingIntent.FLAG_UPDATE_CURRENT)
            builder.setContentIntent(pi)
        } else if (FileTools.isImgType(savePath)) {
            //转入图片查看器的界面
            startIntent = Intent(this@DownloadService, SinglePictureActivity::class.java)
            startIntent.putExtra("path", savePath)
            val pi = PendingIntent.getActivity(this, id.hashCode(), startIntent, PendingIntent.FLAG_UPDATE_CURRENT)
            builder.setContentIntent(pi)
        } else if (FileTools.isVideoType(savePath)) {
            //转入视频查看器的界面
            startIntent = Intent(this@DownloadService, SingleVideoActivity::class.java)
            startIntent.putExtra("path", savePath)
            startIntent.putExtra("title", name)
            val pi = PendingIntent.getActivity(this, id.hashCode(), startIntent, PendingIntent.FLAG_UPDATE_CURRENT)
            builder.setContentIntent(pi)
        }
        // If savePath matches none of the office, image or video checks, no content intent is set.
        builder.setSmallIcon(R.mipmap.ic_launcher)
            .setContentTitle(name)
            .setContentText(statusString)
            .setAutoCancel(true)
        // A negative value would leave out the progress bar; the calls in this class pass values
        // from 0 to 100.
        if (progress >= 0) {
            builder.setProgress(100, progress, false)
        }
        return builder.build()
    }

}
